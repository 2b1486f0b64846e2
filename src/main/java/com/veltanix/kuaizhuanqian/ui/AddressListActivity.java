/*
 * Inflates its layout and wires a single listener, which makes the back view finish the activity.
 * Nothing is loaded beyond what the layout itself holds, and no result is returned to the caller.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veltanix.ixiakan.R;

/**
 * 收货地址: a plain screen under its title.
 */
public class AddressListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list_activity);
		findViewById(R.id.address_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
