/*
 * Collects an ad placement request (contact, phone, ad text and a date shown on a DateButton) and
 * sends it to the server as a WYTF call once every field is non-blank. The send button's listener
 * checks the fields in order, and submitAd builds the query with the stored UserID and starts an
 * ObjectRequestTask. The task's parsed BaseDto arrives on messageHandler: a types value of "1"
 * closes the screen, and anything else leaves the form filled for another try.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

public class PushAdActivity extends Activity {

	private Context context;

	private EditText contactInput;
	private EditText phoneInput;
	private EditText adContentInput;
	private DateButton dateButton;
	private TextView sendButton;

	/**
	 * A single Toast, built in initViews, is passed to every AppUtils.showToast call on this
	 * screen.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_ad_activity);
		initViews();
	}

	public void initViews() {
		context = this;
		contactInput = (EditText) findViewById(R.id.contact);
		phoneInput = (EditText) findViewById(R.id.phone);
		adContentInput = (EditText) findViewById(R.id.adcontent);
		dateButton = (DateButton) findViewById(R.id.date);
		sendButton = (TextView) findViewById(R.id.send_btn);

		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run top to bottom and stop at the first blank field, which then gets
				// focus; e.g. with the contact filled and the phone holding only spaces, the phone
				// prompt shows and submitAd is not reached.
				if (contactInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入联系人！");
					contactInput.requestFocus();
				} else if (phoneInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入联系电话！");
					phoneInput.requestFocus();
				} else if (adContentInput.getText().toString().trim()
						.equals("")) {
					AppUtils.showToast(toast, context, "请输入广告内容！");
					adContentInput.requestFocus();
				} else if (dateButton.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请选择投放日期！");
					dateButton.requestFocus();
				} else {
					submitAd();
				}
			}
		});
	}

	public void submitAd() {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(
				context, BaseDto.class, messageHandler);
		// The three text fields go through JoinActivity.encodeParam, while the date is appended
		// exactly as the DateButton displays it, after trimming.
		task.execute(AppConstants.appUrl
				+ "function=WYTF&uid="
				+ AppUtils.getPrefString(context, "UserID")
				+ "&lxr="
				+ JoinActivity.encodeParam(contactInput.getText().toString().trim())
				+ "&lxdh="
				+ JoinActivity.encodeParam(phoneInput.getText().toString().trim())
				+ "&ggnr="
				+ JoinActivity.encodeParam(adContentInput.getText().toString().trim())
				+ "&yjtfrq="
				+ dateButton.getText().toString().trim());
	}

	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The request task must post its parsed BaseDto as msg.obj; on success, finish()
			// closes this screen and returns to whatever started it.
			BaseDto baseDto = (BaseDto) msg.obj;
			if (baseDto.getTypes().equals("1")) {
				AppUtils.showToast(toast, context, "操作成功！");
				finish();
			} else {
				AppUtils.showToast(toast, context, "操作失败！");
			}
		}
	};
}
