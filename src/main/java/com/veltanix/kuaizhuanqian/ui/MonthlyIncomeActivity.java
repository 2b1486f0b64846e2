/*
 * Shows the monthly_income_activity layout and keeps itself as its context, without loading data
 * or wiring views.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veltanix.ixiakan.R;

public class MonthlyIncomeActivity extends Activity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_income_activity);
		initViews();
	}

	public void initViews() {
		context = this;
	}

}
