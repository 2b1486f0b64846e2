/*
 * Fetches the signed-in user's coupons and lists them, and each row opens CouponDetailActivity.
 * onCreate attaches an empty CouponAdapter before loadCoupons starts the request, so the list
 * stays blank until dataHandler receives the result and passes the coupon list to setCoupons. The
 * adapter holds the list and rebuilds rows through a ViewHolder cached in each view's tag. Each
 * row's button packs that coupon's fields into intent extras under the keys the detail screen
 * reads.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.veltanix.kuaizhuanqian.dto.CouponsListDataDto;
import com.veltanix.kuaizhuanqian.dto.CouponsListDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

import java.util.ArrayList;
import java.util.List;

//优惠券领取列表页
public class CouponListActivity extends Activity {
	 private Context context;
	 private ListView listView;
	 private CouponAdapter adapter;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_activity);
		context = this;
		listView = (ListView)findViewById(R.id.listview);
		adapter = new CouponAdapter(context);
		listView.setAdapter(adapter);
		
		//加载列表
		loadCoupons();
	}
	
	
	//加载列表数据
	public void loadCoupons(){
		// The task delivers its parsed CouponsListDto to dataHandler as msg.obj; the id in the
		// query comes from the "UserID" preference.
		DtoRequestTask<CouponsListDto> task = new DtoRequestTask<CouponsListDto>(context, CouponsListDto.class, dataHandler);
		//获取我的优惠券
				
		task.execute(new String[]{AppConstants.appUrl+"function=GetMyYHJ&id="+AppUtils.getPrefString(context, "UserID")});
	}
	 
	 //加载数据
	private Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CouponsListDto dto = (CouponsListDto)msg.obj;
			// A success flag with a null or empty list counts as a failure and shows the same
			// toast, and the adapter keeps whatever it already held.
			if(dto.getTypes().equals("1") && dto.getDate() != null && dto.getDate().size() > 0){
				adapter.setCoupons(dto.getDate());
			}else{
				Toast.makeText(context, "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
		}
	 };
	
	 //优惠券列表
	 class CouponAdapter extends BaseAdapter{
		 /**
		  * The list starts empty, so getCount returns 0 before any data arrives. setCoupons later
		  * swaps in the list from the DTO itself.
		  */
		 private List<CouponsListDataDto>coupons;
		 private Context context;
		 
		 public CouponAdapter(Context context){
			 coupons = new ArrayList<CouponsListDataDto>();
			 this.context = context;
		 }
		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return getCoupon(position);
		}

		public CouponsListDataDto getCoupon(int position){
			return coupons.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, so ids shift whenever setCoupons replaces
			// the list.
			return position;
		}

		public void setCoupons(List<CouponsListDataDto> coupons){
			this.coupons = coupons;
			// This makes the ListView call getCount and getView again for the new list.
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final CouponsListDataDto coupon = coupons.get(position);
			ViewHolder holder = null;
			// A null view means there is nothing to recycle, so a row is inflated and its views
			// are cached in a ViewHolder tag. Otherwise the holder comes from the recycled view,
			// so findViewById runs only once per row view.
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
				holder = new ViewHolder();
				holder.amountView = (TextView) view.findViewById(R.id.yhqje);
				holder.nameView = (TextView) view.findViewById(R.id.yhqmc);
				holder.ruleView = (TextView) view.findViewById(R.id.coupon_rule);
				holder.timeView = (TextView) view.findViewById(R.id.time);
				holder.useButton = (TextView) view.findViewById(R.id.use_btn);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			
			holder.amountView.setText(coupon.getYhjje());
			holder.nameView.setText(coupon.getYhjmc());
			// The rule and period strings are built here as "满{mjje}使用" and "{qssj}至{gqsj}". The
			// click handler builds the same strings for the detail screen, so both screens show
			// identical text.
			holder.ruleView.setText("满"+coupon.getMjje()+"使用");
			holder.timeView.setText(coupon.getQssj()+"至"+coupon.getGqsj());
			
			// Only sfsy "0" gets the use styling; null or any other value gets the received
			// styling. Either way the button opens the detail screen, which checks the same flag
			// before allowing redemption.
			if(coupon.getSfsy() != null && coupon.getSfsy().equals("0")){
				holder.useButton.setText("点击使用");
				holder.useButton.setTextColor(Color.WHITE);
				holder.useButton.setBackgroundColor(0xFFD83671);
			}else{
				holder.useButton.setText("  已领取  ");
				holder.useButton.setTextColor(Color.WHITE);//已领取
				holder.useButton.setBackgroundColor(0xFF9D9D9D);
			}
			
			// A new listener is set on every bind. A recycled view still holds the previous row's
			// listener and would otherwise open the wrong coupon.
			holder.useButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CouponDetailActivity.class);
					intent.putExtra("yhqje", coupon.getYhjje());
					// "qhqmc" is the key CouponDetailActivity reads, so both sides must change
					// together.
					intent.putExtra("qhqmc", coupon.getYhjmc());
					intent.putExtra("rule", "满"+coupon.getMjje()+"使用");
					intent.putExtra("time", coupon.getQssj()+"至"+coupon.getGqsj());
					intent.putExtra("sfsy", coupon.getSfsy());
					intent.putExtra("spid", coupon.getSpid());
					intent.putExtra("yhjid", coupon.getId());
					startActivity(intent);
				}
			});
			
			return view;
		}
		
		class ViewHolder{
			private TextView amountView;//优惠券金额
			private TextView nameView;//优惠券名称
			private TextView ruleView;//使用规则
			private TextView timeView;//有效期
			private TextView useButton;//是否已经使用
		}
	 }
}
