/*
 * Shows a static layout and nothing else. initViews only stores the activity as context, and
 * nothing else in the class reads it.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.veltanix.ixiakan.R;

public class IndustryActivity extends Activity {
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industry_activity);
		initViews();
	}

	public void initViews(){
		context = this;
	}
}
