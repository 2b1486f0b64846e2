/*
 * Inflates the settings screen, shows the service phone string, and routes the four clickable
 * views through one listener that compares the clicked view by identity. Calling is delegated to
 * CallPhonePermissionHelper, and every permission reply is forwarded to it. showDialog and the two
 * toast methods are package-private, so that helper can reach them from the same package.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.AppUtils;

/**
 * Settings: customer-service call, feedback and log out.
 */
public class SetActivity extends Activity {
	private Context context;
	private View backView, phoneLayout, feedbackLayout, logoutLayout;
	private String servicePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		context = this;
		// Read once, so the number shown and the number handed to the call helper are the same
		// string.
		servicePhone = getString(R.string.service_phone);
		backView = findViewById(R.id.set_back);
		phoneLayout = findViewById(R.id.service_phone_layout);
		feedbackLayout = findViewById(R.id.feedback_layout);
		logoutLayout = findViewById(R.id.logout_layout);
		((TextView) findViewById(R.id.service_phone_text)).setText(servicePhone);

		backView.setOnClickListener(clickListener);
		phoneLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		logoutLayout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backView) {
				finish();
			} else if (v == phoneLayout) {
				CallPhonePermissionHelper.callPhone(SetActivity.this, servicePhone);
			} else if (v == feedbackLayout) {
				startActivity(new Intent(context, FeedbackActivity.class));
			} else if (v == logoutLayout) {
				// Clears the stored preferences, then starts MainActivity in a fresh task.
				// CLEAR_TASK drops every activity below it, so back can't return to a screen from
				// the logged-in session.
				AppUtils.clearPrefs(context);
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}
	};

	void showDialog(String phoneNumber) {
		new CallDialog(context, phoneNumber).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every reply goes to the helper along with this activity, whatever the request code.
		CallPhonePermissionHelper.handleCallPermissionResult(this, requestCode, grantResults);
	}

	void showCallDeniedToast() {
		Toast.makeText(context, "拒绝授权将无法拨打电话！", Toast.LENGTH_SHORT).show();
	}

	void showCallSettingsToast() {
		Toast.makeText(context, "请到设置中放开权限，否则无法拨打电话！", Toast.LENGTH_SHORT).show();
	}
}
