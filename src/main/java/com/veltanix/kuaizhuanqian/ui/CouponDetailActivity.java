/*
 * Shows one coupon whose fields arrive as string extras on the launching intent, and lets the user
 * redeem it once. onCreate copies the extras into fields, then initViews puts them on the views
 * and picks the button state from the used flag. Only an unused coupon gets a click listener. That
 * listener calls submitUse, and a successful response switches the button to the used state and
 * drops the listener.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

// 优惠券详情页
public class CouponDetailActivity extends Activity {
	private Context context;
	private TextView amountView;//优惠券金额
	private TextView nameView;//优惠券名称
	private TextView ruleView;//使用规则
	private TextView timeView;//有效期
	private TextView useButton;//是否已经使用

	private String couponAmount;//优惠券金额
	private String couponName;//优惠券名称
	private String couponRule;//使用规则
	private String validTime;//有效期
	private String isUsed;//是否已经使用
	private String productId;//商品id
	private String couponId;//优惠券id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_activity);
		
		// The extra keys must match the ones CouponListActivity puts, including the spelling
		// "qhqmc"; a missing key leaves its field null.
		Intent intent = getIntent();
		couponAmount = intent.getStringExtra("yhqje");
		couponName = intent.getStringExtra("qhqmc");
		couponRule = intent.getStringExtra("rule");
		validTime = intent.getStringExtra("time");
		isUsed = intent.getStringExtra("sfsy");
		productId = intent.getStringExtra("spid");
		couponId = intent.getStringExtra("yhjid");
		
		initViews();
	}
	
	
	private void initViews(){
		context = this;
		amountView = (TextView) findViewById(R.id.yhqje);
		nameView = (TextView)findViewById(R.id.yhqmc);
		ruleView = (TextView)findViewById(R.id.coupon_rule);
		timeView = (TextView)findViewById(R.id.time);
		useButton = (TextView)findViewById(R.id.use_btn);
		
		try{
			amountView.setText(couponAmount);
			nameView.setText(couponName);
			ruleView.setText(couponRule);
			timeView.setText(validTime);
			//0=未使用，其他=已使用
			if("0".equals(isUsed)){
				useButton.setText("立即使用");
				useButton.setTextColor(Color.WHITE);
				useButton.setBackgroundColor(0xFFFAC105);
				
				useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//提交使用优惠券
						submitUse();
					}
				});
			}else{
				useButton.setText("已使用");
				useButton.setTextColor(Color.WHITE);
				useButton.setBackgroundColor(0xFF9D9D9D);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	//提交使用优惠券
	public void submitUse(){
		// Handler() binds to the calling thread's looper, here the UI thread, so handleMessage may
		// touch useButton directly. The query carries the user id read from the "UserID"
		// preference plus the product and coupon ids from the intent.
		DtoRequestTask<BaseDto> task = new DtoRequestTask<BaseDto>(context,BaseDto.class, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				BaseDto dto = (BaseDto)msg.obj;
				
				// Only types "1" counts as success. The button then gets the same text and colours
				// as the used branch of initViews, and removing the listener stops this screen
				// from submitting the coupon again. On failure the listener stays, so the user can
				// retry.
				if(dto.getTypes().equals("1")){
					Toast.makeText(context, "优惠券使用成功！", Toast.LENGTH_SHORT).show();
					useButton.setText("已使用");
					useButton.setTextColor(Color.WHITE);
					useButton.setBackgroundColor(0xFF9D9D9D);
					useButton.setOnClickListener(null);
				}else{
					Toast.makeText(context, "优惠券使用失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//提交使用优惠券
				
		task.execute(new String[]{
				AppConstants.appUrl+"function=UpdateSyYhj&uid="+AppUtils.getPrefString(context, "UserID")+"&spid="+productId+"&yhjid="+couponId});
	}
}
