/*
 * Shows the user's fund details: the header shows the "xj" value from the preferences, and the
 * list shows the entries returned for the stored UserID. initViews must run before loadData,
 * because loadData reads context. The reply reaches messageHandler, which either sets a new
 * ZjmxAdapter or shows a toast for no data or a failed request.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.ZjmxDataDto;
import com.veltanix.kuaizhuanqian.dto.ZjmxDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.util.ArrayList;
import java.util.List;

public class ZJMXActivity extends Activity {
	private Context context;
	private TextView titleView;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjmx_activity);
		initViews();
		loadData();
	}

	private void initViews(){
		context=this;
		listView=(ListView) findViewById(R.id.listview);
		titleView=(TextView) findViewById(R.id.zijin);
		// Shows whatever is saved under "xj" when the screen opens; the header is not updated when
		// the reply arrives.
		titleView.setText(AppUtils.getPrefString(context, "xj"));
	}
	
	public void loadData(){
		// The user ID is added to the URL as stored, with no encoding.
		String url=AppConstants.appUrl+"function=JJList&uid="+AppUtils.getPrefString(context, "UserID");
		ObjectRequestTask<ZjmxDto> task=new ObjectRequestTask<ZjmxDto>(context, ZjmxDto.class,messageHandler);
		task.execute(url);
	}
	
	private Handler messageHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ZjmxDto dto=(ZjmxDto) msg.obj;
			// Only types "1" counts as success; any other value shows the failure toast. Each
			// response sets a new adapter.
			if(dto.getTypes().equals("1")){
				// An empty but successful reply keeps any adapter already set and only shows the
				// no-data toast.
				if(dto.getDate().size()>0){
					ZjmxAdapter adapter=new ZjmxAdapter(context, dto.getDate());
					listView.setAdapter(adapter);
				}else{
					Toast.makeText(context, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	class ZjmxAdapter extends BaseAdapter{
		/**
		 * The empty list is always replaced by the constructor's argument.
		 */
		private List<ZjmxDataDto> items=new ArrayList<ZjmxDataDto>();
		private Context context;
		
		public ZjmxAdapter(Context context,List<ZjmxDataDto> items){
			this.context=context;
			this.items=items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getDataItem(position);
		}
		
		public ZjmxDataDto getDataItem(int position){
			if(items!=null){
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZjmxViewHolder holder;
			ZjmxDataDto item=items.get(position);
			if(convertView==null){
			    convertView=LayoutInflater.from(context).inflate(R.layout.zj_list_item, null);
				holder=new ZjmxViewHolder();
				holder.titleView=(TextView) convertView.findViewById(R.id.title);
				holder.dateView=(TextView) convertView.findViewById(R.id.date);
				holder.numView=(TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			}else{
			    holder=(ZjmxViewHolder) convertView.getTag();
			}
			holder.titleView.setText(item.getLx());
			holder.dateView.setText(item.getAddtime());
			// Any "-" in the amount means it is shown as is, so "-5.00" stays "-5.00", while
			// "5.00" is shown as "+5.00".
			if(item.getJj().contains("-")){
				holder.numView.setText(item.getJj());
			}else{
				holder.numView.setText("+"+item.getJj());
			}
			return convertView;
		}
		
		/**
		 * Cached in the row's tag so that recycled rows reuse these three views.
		 */
		class ZjmxViewHolder{
			private TextView 
			titleView,dateView,numView;
		}
	}
}
