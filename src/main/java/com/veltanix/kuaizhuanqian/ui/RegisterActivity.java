/*
 * Registers an account by phone number and password, then logs straight in. A six-digit code is
 * generated on the device and sent by SMS through an HttpStringTask, and the phone it went to is
 * stored with it. Register only proceeds when the typed code and current phone match those, both
 * passwords agree and the agreement box is ticked. registerHandler chains a Login request on
 * success, and loginHandler saves the account to UserInfo preferences and restarts MainActivity as
 * a fresh task. A two-minute countdown blocks repeat code requests.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.dto.LoginDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.HttpStringTask;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RegisterActivity extends Activity {

	private Context context;

	private TextView backView;
	private TextView loginView;
	private TextView agreementView;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private TextView codeButton;
	private TextView registerButton;
	private TextView copyrightText;
	private CheckBox agreeCheckBox;

	private Toast toast;

	/**
	 * Started each time a code is sent and cancelled in onDestroy.
	 */
	private SmsCountDownTimer codeTimer;

	private String verifyCode = "";

	// the phone number the code was sent to
	private String codePhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initViews();
	}

	public void initViews() {
		context = this;

		backView = (TextView) findViewById(R.id.back);
		loginView = (TextView) findViewById(R.id.login_btn);
		agreementView = (TextView) findViewById(R.id.agreement);
		phoneInput = (EditText) findViewById(R.id.phone_number);
		codeInput = (EditText) findViewById(R.id.yanzhengma);
		passwordInput = (EditText) findViewById(R.id.password);
		passwordAgainInput = (EditText) findViewById(R.id.password_aggin);
		codeButton = (TextView) findViewById(R.id.yzmbtn);
		registerButton = (TextView) findViewById(R.id.register_btn);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree);

		// 120000 ms in total with 1000 ms ticks, so the code button stays disabled for about two
		// minutes while it shows the seconds left.
		codeTimer = new SmsCountDownTimer(120000, 1000);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		copyrightText = (TextView) findViewById(R.id.copyright_tv);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy");
		// The end year comes from the device clock each time the screen is built.
		copyrightText.setText("Copyright © 2013-" + myFmt.format(new Date())
				+ " appsite.example 版权所有");

		backView.setOnClickListener(clickListener);
		loginView.setOnClickListener(clickListener);
		agreementView.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves all five clickable views and tells them apart by comparing identity with
	 * the fields set in initViews.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backView) {
				Intent intent = new Intent(context, MainActivity.class);
				// NEW_TASK together with CLEAR_TASK throws away the current task, this screen
				// included, so MainActivity becomes the only activity on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (view == loginView) {
				Intent intent = new Intent(context, NewLoginActivity.class);
				startActivity(intent);
				finish();
			} else if (view == agreementView) {
				Intent intent = new Intent(context, AgreementActivity.class);
				startActivity(intent);
			} else if (view == codeButton) {
				// The phone must be non-blank and exactly 11 characters after trimming before a
				// code is made; e.g. a 10-digit entry shows the length prompt and no SMS is sent.
				if (phoneInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入手机号码！");
					phoneInput.requestFocus();
				} else if (phoneInput.getText().toString().trim().length() != 11) {
					AppUtils.showToast(toast, context, "手机号码长度为11位！");
					phoneInput.requestFocus();
				} else {
					verifyCode = generateCode();
					if (!verifyCode.equals("")) {
						codeTimer.start();
						// The trimmed phone is recorded at send time, which ties the code to that
						// number.
						codePhone = phoneInput.getText().toString().trim();
						sendSmsCode(codePhone);
					}
				}
			} else if (view == registerButton) {
				if (phoneInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入手机号码！");
					phoneInput.requestFocus();
				} else if (phoneInput.getText().toString().trim().length() != 11) {
					AppUtils.showToast(toast, context, "手机号码长度为11位！");
					phoneInput.requestFocus();
				} else if (codeInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入验证码！");
					codeInput.requestFocus();
				} else if (!codeInput.getText().toString().trim()
						.equals(verifyCode)
						|| !phoneInput.getText().toString().trim().equals(codePhone)) {
					// This branch is reached when either value differs: even a correct code fails
					// if the phone field was changed after the request, because codePhone still
					// holds the number the code went to.
					AppUtils.showToast(toast, context, "验证码错误！");
					codeInput.requestFocus();
				} else if (passwordInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入密码！");
					passwordInput.requestFocus();
				} else if (!passwordInput.getText().toString().trim()
						.equals(passwordAgainInput.getText().toString().trim())) {
					// Both entries are trimmed before they are compared, and the trimmed password
					// is the value that register() sends.
					AppUtils.showToast(toast, context, "两次密码不一致！");
					passwordAgainInput.requestFocus();
				} else {
					// The agreement box is checked only after every field check passes, and its
					// prompt moves focus back to the phone field.
					if (!agreeCheckBox.isChecked()) {
						AppUtils.showToast(toast, context, "请勾选使用协议！");
						phoneInput.requestFocus();
					} else {
						register();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the countdown here keeps its callbacks from touching codeButton after the
		// activity is gone.
		codeTimer.cancel();
	}

	class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button once the full interval has run, so a new code can be requested
			// for the same or another phone.
			codeButton.setText("重新获取");
			codeButton.setBackgroundResource(R.color.LightMainColor);
			codeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds come from integer division; e.g. 119500 ms left reads as 119秒.
			codeButton.setClickable(false);
			codeButton.setBackgroundResource(R.color.Gray);
			codeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	// Six-digit verification code
	public String generateCode() {
		Random r = new SecureRandom();
		// nextInt(899999) yields 0 to 899998, so the result is 100000 to 999998 and always has six
		// digits.
		int value = r.nextInt(999999 - 100000) + 100000;
		return value + "";
	}

	private void sendSmsCode(String phoneNumber) {
		HttpStringTask task = new HttpStringTask(context);
		// The SMS text carries verifyCode, so that field must be set before this call, as the code
		// button handler does.
		task.execute(AppConstants.smsApiUrl + "&mobile=" + phoneNumber
				+ "&msg=您的验证码是：" + verifyCode);
	}

	public void register() {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(
				context, BaseDto.class, registerHandler);
		task.execute(AppConstants.appUrl
				+ "function=Register&username="
				+ JoinActivity.encodeParam(phoneInput.getText().toString().trim()) + "&pwd="
				+ JoinActivity.encodeParam(passwordInput.getText().toString().trim()));
	}

	private Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BaseDto baseDto = (BaseDto) msg.obj;
			// "1" means the account was created and "-1" means the name is taken. The automatic
			// login reads the fields again, so it uses the registered values unless they were
			// edited while the request ran.
			if (baseDto.getTypes().equals("1")) {
				AppUtils.showToast(toast, context, "注册成功！");
				login(phoneInput.getText().toString().trim(), passwordInput
						.getText().toString().trim());
			} else if (baseDto.getTypes().equals("-1")) {
				AppUtils.showToast(toast, context, "该账号已注册！");
			} else {
				AppUtils.showToast(toast, context, "注册失败！");
			}
		}
	};

	private void login(String account, String password) {
		ObjectRequestTask<LoginDto> task = new ObjectRequestTask<LoginDto>(
				context, LoginDto.class, loginHandler);
		task.execute(AppConstants.appUrl + "function=Login&uname=" + JoinActivity.encodeParam(account)
				+ "&pwd=" + JoinActivity.encodeParam(password));
	}

	private Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			LoginDto loginDto = (LoginDto) msg.obj;
			if (loginDto.getTypes().equals("1")) {
				// commit() writes before returning, so the account fields and the isLogin flag are
				// stored before MainActivity launches; UserID is the key other screens pass to
				// AppUtils.getPrefString.
				SharedPreferences preferences = context.getSharedPreferences(
						"UserInfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("UserName", loginDto.getUname());
				editor.putString("UserID", loginDto.getUid());
				editor.putString("jf", loginDto.getJF());
				editor.putString("xj", loginDto.getXJ());
				editor.putBoolean("isLogin", true);
				editor.commit();
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				AppUtils.showToast(toast, context, "登录失败！");
			}
		}
	};
}
