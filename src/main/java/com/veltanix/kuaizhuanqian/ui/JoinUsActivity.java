/*
 * Menu screen with two buttons: one opens PushAdActivity and the other opens JoinActivity. Both
 * buttons share one click listener, which works out which button was pressed by comparing the
 * clicked view to each button.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

/**
 * 联系我们
 */

public class JoinUsActivity extends Activity {


	private TextView adButton, joinButton;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_us_activity);
		initViews();
	}

    /** 
     * 初始化控件
     */
	public void initViews() {
		context = this;
		adButton = (TextView) findViewById(R.id.ad_yuyue_btn);
		joinButton = (TextView) findViewById(R.id.join_yuyue_btn);

		adButton.setOnClickListener(clickListener);
		joinButton.setOnClickListener(clickListener);
	}

    /**
     * 监听事件
     */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Compares by identity against the views found in initViews, so it relies on initViews
			// having run before any click.
			if (v == adButton) {
				Intent intent = new Intent(context, PushAdActivity.class);
				startActivity(intent);
			} else if (v == joinButton) {
				Intent intent = new Intent(context, JoinActivity.class);
				startActivity(intent);
			}
		}
	};


}
