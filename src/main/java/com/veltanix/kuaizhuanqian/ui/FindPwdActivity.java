/*
 * Resets a password after checking a six-digit code sent by SMS. Tapping the code button checks
 * the phone number, generates the code on the device, and starts a 120-second ResendTimer that
 * locks the button. It then stores the phone in codePhone and sends the code through the SMS URL.
 * Tapping submit compares the typed code and phone with generatedCode and codePhone, checks that
 * the two passwords match, and calls resetPassword, whose response reaches resetHandler. One Toast
 * instance is reused for every message through AppUtils.showToast.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.HttpStringTask;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.security.SecureRandom;

public class FindPwdActivity extends Activity {
	private Context context;

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private TextView codeButton;

	private TextView submitButton;
	private ResendTimer countDownTimer;

	/**
	 * This stays empty until a code is requested. Submit rejects an empty typed code first, so
	 * without a request any typed code fails the comparison.
	 */
	private String generatedCode = "";

	// the phone number the code was sent to
	private String codePhone = "";

	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_activity);

		initViews();
	}

	public void initViews() {
		context = this;
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		codeEdit = (EditText) findViewById(R.id.yanzhengma);
		passwordEdit = (EditText) findViewById(R.id.password);
		confirmPasswordEdit = (EditText) findViewById(R.id.password_aggin);

		codeButton = (TextView) findViewById(R.id.yzmbtn);
		submitButton = (TextView) findViewById(R.id.register_btn);
		// 120000 ms with a 1000 ms interval gives about two minutes of countdown, with onTick
		// firing once a second.
		countDownTimer = new ResendTimer(1000 * 120, 1000);

		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		codeButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == codeButton) {
				if (phoneEdit.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入手机号码！");
					phoneEdit.requestFocus();
				} else if (phoneEdit.getText().toString().trim().length() != 11) {
					AppUtils.showToast(toast, context, "手机号码长度为11位！");
					phoneEdit.requestFocus();
				} else {
					// 生成六位数字验证码
					generatedCode = generateCode();
					// 执行短信API
					if (!generatedCode.equals("")) {
						// The timer starts before the request is sent and runs whatever the
						// outcome, since sendSms attaches no handler.
						countDownTimer.start();
						// Storing the phone here ties the code to that number. If the phone field
						// is edited afterwards, submit reports a wrong code.
						codePhone = phoneEdit.getText().toString().trim();
						sendSms(codePhone);
					}
				}
			} else if (v == submitButton) {
				if (phoneEdit.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入手机号码！");
					phoneEdit.requestFocus();
				} else if (phoneEdit.getText().toString().trim().length() != 11) {
					AppUtils.showToast(toast, context, "手机号码长度为11位！");
					phoneEdit.requestFocus();
				} else if (codeEdit.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入验证码！");
					codeEdit.requestFocus();
				} else if (!codeEdit.getText().toString().trim()
						.equals(generatedCode)
						|| !phoneEdit.getText().toString().trim().equals(codePhone)) {
					AppUtils.showToast(toast, context, "验证码错误！");
					codeEdit.requestFocus();
				} else if (passwordEdit.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入密码！");
					passwordEdit.requestFocus();
				} else if (!passwordEdit.getText().toString().trim()
						.equals(confirmPasswordEdit.getText().toString().trim())) {
					// This check shows a message but moves focus nowhere, unlike the checks above
					// it.
					AppUtils.showToast(toast, context, "两次密码不一致！");
				} else {
					// 提交找回密码
					resetPassword();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls from touching codeButton after the
		// activity is gone.
		countDownTimer.cancel();
	}

	// 生成随机验证码
	public String generateCode() {
		SecureRandom r = new SecureRandom();

		// nextInt(899999) returns 0 to 899998, so the code ranges from 100000 to 999998 and always
		// has six digits.
		return "" + (r.nextInt(899999) + 100000);
	}

	// 发送短信
	private void sendSms(String phoneNum) {
		HttpStringTask sendTask = new HttpStringTask(context);
		// The phone number and the code text are appended directly to the SMS API URL.
		String url = AppConstants.smsApiUrl + "&mobile=" + phoneNum + "&msg="
				+ "您的验证码是：" + generatedCode;
		sendTask.execute(new String[] { url });
	}

	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			BaseDto dto = (BaseDto) msg.obj;
			// Only types "1" closes the screen; otherwise every field stays filled so the user can
			// retry.
			if (dto.getTypes().equals("1")) {
				AppUtils.showToast(toast, context, "操作成功，请重新登录！");
				finish();
			} else {
				AppUtils.showToast(toast, context, "操作失败！");
			}
		}
	};

	// 忘记密码
	public void resetPassword() {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(
				context, BaseDto.class, resetHandler);
		// The trimmed phone and password go through JoinActivity.encodeParam, and opwd is always
		// sent empty.
		String url = AppConstants.appUrl + "function=ZHMM&username="
				+ JoinActivity.encodeParam(phoneEdit.getText().toString().trim()) + "&pwd="
				+ JoinActivity.encodeParam(passwordEdit.getText().toString().trim()) + "&opwd=";
		task.execute(new String[] { url });
	}

	class ResendTimer extends CountDownTimer { // 计时类
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setText("重新获取");
			codeButton.setBackgroundResource(R.color.LightMainColor);
			codeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			codeButton.setBackgroundResource(R.color.Gray);
			// millisUntilFinished is cut to whole seconds, so 119500 ms shows as "119秒". The
			// button stays unclickable and gray until onFinish restores it.
			codeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
