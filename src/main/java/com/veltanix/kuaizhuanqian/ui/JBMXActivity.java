/*
 * Shows the user's coin balance and a list of their coin records. The balance comes from the "jf"
 * preference that was saved at login. loadList requests the record list for the stored UserID.
 * responseHandler passes the returned entries to a RecordAdapter, which shows each record's type,
 * time and signed amount.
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
import com.veltanix.kuaizhuanqian.dto.JbmxDataDto;
import com.veltanix.kuaizhuanqian.dto.JbmxDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币明细
 */

public class JBMXActivity extends Activity {

	private TextView coinsText;
	private ListView listView;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbmx_activity);
		initViews();
		loadList();
	}

	/**
	 * 加载控件
	 */
	private void initViews() {
		context = this;
		listView = (ListView) findViewById(R.id.listview);
		coinsText = (TextView) findViewById(R.id.jinbi);
		// Read from preferences only; the list request does not update this number.
		coinsText.setText(AppUtils.getPrefString(context, "jf"));
	}

	/**
	 * 加载列表数据
	 */
	public void loadList() {
		ObjectRequestTask<JbmxDto> task = new ObjectRequestTask<JbmxDto>(context, JbmxDto.class, responseHandler);
		task.execute(AppConstants.appUrl + "function=JBList&uid=" + AppUtils.getPrefString(context, "UserID"));
	}

	/**
	 * 处理返回数据
	 */
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JbmxDto jbmxDto = (JbmxDto) msg.obj;
			if (jbmxDto.getTypes().equals("1")) {
				// An empty result shows a toast and sets no adapter, so the list stays blank.
				if (jbmxDto.getDate().size() > 0) {
					listView.setAdapter(new RecordAdapter(context, jbmxDto.getDate()));
				} else {
					Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}

	};

	class RecordAdapter extends BaseAdapter {
		/**
		 * The empty list is replaced by the constructor argument, so the adapter shows the
		 * caller's list as is.
		 */
		private List<JbmxDataDto> records = new ArrayList<JbmxDataDto>();
		private Context context;

		public RecordAdapter(Context context, List<JbmxDataDto> records) {
			super();
			this.context = context;
			this.records = records;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * getItem goes through this method; a null list gives null here, while getCount and
		 * getView would still read the list directly.
		 */
		public JbmxDataDto getRecord(int position) {
			if (records != null) {
				return records.get(position);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			JbmxDataDto record = records.get(position);

			// Rows are inflated once and then recycled; the ViewHolder kept in the row's tag
			// avoids repeating findViewById for reused rows.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.jb_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.titleView.setText(record.getLx());
			viewHolder.dateView.setText(record.getAddtime());
			// An amount that already contains "-" is shown unchanged; any other amount gets a "+"
			// prefix, so "50" shows as "+50" and "-20" stays "-20".
			if (record.getJb().contains("-")) {
				viewHolder.numView.setText(record.getJb());
			} else {
				viewHolder.numView.setText("+" + record.getJb());
			}

			return convertView;
		}

		class ViewHolder {
			private TextView titleView;
			private TextView dateView;
			private TextView numView;
		}
	}
}
