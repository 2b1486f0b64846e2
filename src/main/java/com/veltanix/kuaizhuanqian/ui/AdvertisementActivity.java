/*
 * The activity itself is stored as context for the posted runnable to use when the delay expires.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.veltanix.ixiakan.R;

/**
 * Start-up ad: shows the full-screen ad picture, then opens MainActivity after 3000 ms and
 * finishes, as LoadingActivity does.
 */
public class AdvertisementActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_activity);
		context = this;

		// Created on the main thread in onCreate, so the runnable also runs there and can start an
		// activity.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				// Finishing removes the ad screen from the back stack, so back from MainActivity
				// doesn't return here.
				finish();
			}
		}, 3000);
	}
}
