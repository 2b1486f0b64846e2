/*
 * Loads the current user's withdrawal records from the server and lists them. onCreate binds the
 * list view, then sends one request with the stored UserID. The handler either attaches a new
 * RecordAdapter holding the reply's list, or shows a toast for an empty list or for a reply whose
 * types is not "1". RecordAdapter turns each record's shzt value into a status label as its row is
 * drawn.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.TxjlDataDto;
import com.veltanix.kuaizhuanqian.dto.TxjlDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.util.ArrayList;
import java.util.List;

public class TxjlListActivity extends Activity {

	private Context context;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txjl_list_activity);
		initViews();
		// Runs once per creation, so the list is not refreshed while the screen stays open.
		requestRecords();
	}

	private void initViews() {
		context = this;
		listView = (ListView) findViewById(R.id.listview);
	}

	public void requestRecords() {

		ObjectRequestTask<TxjlDto> task = new ObjectRequestTask<TxjlDto>(
				context, TxjlDto.class, handler);
		// UserID is appended exactly as stored.
		String url = AppConstants.appUrl + "function=TXList&uid="
				+ AppUtils.getPrefString(context, "UserID");
		task.execute(url);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			TxjlDto dto = (TxjlDto) message.obj;
			// There are two different toasts: one for a good reply with no rows, and one for any
			// reply whose types is not "1".
			if (dto.getTypes().equals("1")) {
				if (dto.getDate().size() > 0) {
					// Each reply gets a fresh adapter that wraps the reply's list directly.
					listView.setAdapter(new RecordAdapter(context, dto.getDate()));
				} else {
					Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "暂无提现记录！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class RecordAdapter extends BaseAdapter {

		/**
		 * The initial empty list is replaced in the constructor, so items is whatever list the
		 * handler passed in.
		 */
		private List<TxjlDataDto> items = new ArrayList<TxjlDataDto>();
		private Context context;

		public RecordAdapter(Context context, List<TxjlDataDto> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getDataItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids.
			return position;
		}

		public TxjlDataDto getDataItem(int position) {
			// Returns null only when the adapter was given no list.
			if (items != null) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TxjlDataDto item = items.get(position);
			RecordViewHolder holder = null;
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(R.layout.txjl_list_item, null);
				holder = new RecordViewHolder();
				holder.accountText = (TextView) convertView.findViewById(R.id.sqzh);
				holder.amountText = (TextView) convertView.findViewById(R.id.sqje);
				holder.statusText = (TextView) convertView.findViewById(R.id.shzt);
				holder.dateText = (TextView) convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
			} else {
				
				holder = (RecordViewHolder) convertView.getTag();
			}
			
			holder.accountText.setText(item.getSqzh());
			// The amount is shown as received, with a fixed unit suffix.
			holder.amountText.setText(item.getSqje() + "虾");
			// A status of "1" shows the rejected label and "2" the approved label. Any other
			// value, including an unexpected one, shows the pending label.
			if (item.getShzt().equals("1")) {
				holder.statusText.setText("审核不通过");
			} else if (item.getShzt().equals("2")) {
				holder.statusText.setText("审核通过");
			} else {
				holder.statusText.setText("待审核");
			}
			holder.dateText.setText(item.getSqrq());
			
			return convertView;
		}

		class RecordViewHolder {
			private TextView accountText, amountText, statusText, dateText;
		}
	}
}
