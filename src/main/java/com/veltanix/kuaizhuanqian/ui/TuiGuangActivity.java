/*
 * Shows a static screen: it inflates tuiguang_activity and adds no listeners or requests.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.os.Bundle;

import com.veltanix.ixiakan.R;

public class TuiGuangActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang_activity);
	}
}
