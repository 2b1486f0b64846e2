/*
 * Collects feedback text and a phone number and submits them in one request. The send button's
 * listener checks the fields in order and only then calls submitFeedback. That method builds the
 * query and starts an ObjectRequestTask, which hands its BaseDto to resultHandler. The handler
 * closes the screen on success and otherwise keeps it open for another try.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

// 意见反馈
public class FeedbackActivity extends Activity {
	private Context context;
	private EditText contentEdit;
	private EditText phoneEdit;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);

		initViews();
	}

	public void initViews() {
		context = this;
		contentEdit = (EditText) findViewById(R.id.content);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		sendButton = (Button) findViewById(R.id.send_btn);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks stop at the first failure: empty content, then empty phone, then a
				// trimmed phone length other than 11. The length check counts characters and does
				// not require digits; for example, "1380013800a" passes.
				if (contentEdit.getText().toString().trim().equals("")) {
					Toast.makeText(context, "反馈内容不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else if (phoneEdit.getText().toString().trim().equals("")) {
					Toast.makeText(context, "手机号码不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else if (phoneEdit.getText().toString().trim().length() != 11) {
					Toast.makeText(context, "手机号码为11位！", Toast.LENGTH_SHORT)
							.show();
				} else {
					submitFeedback();
				}
			}
		});
	}

	// 提交反馈
	public void submitFeedback() {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(
				context, BaseDto.class, resultHandler);
		// Both inputs are trimmed and passed through JoinActivity.encodeParam before being joined
		// into the URL. The xm parameter is always sent empty.
		String url = AppConstants.appUrl + "function=YJFK&fknr="
				+ JoinActivity.encodeParam(contentEdit.getText().toString().trim())
				+ "&xm=&lxdh="
				+ JoinActivity.encodeParam(phoneEdit.getText().toString().trim());
		task.execute(new String[] { url });
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto dto = (BaseDto) msg.obj;
			// Only types "1" counts as success. Any other value leaves the entered text in place,
			// so the user can resend without retyping.
			if (dto.getTypes().equals("1")) {
				Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
