/*
 * Login screen that checks the username and password fields and sends them URL-encoded to the
 * server. The one click listener sends each of the four buttons to its own action. After a
 * successful login the user's name, ID, points, cash and real name go into the "UserInfo"
 * preferences that other screens read, such as UserID for their requests and jf for the coin
 * balance. MainActivity then starts in a fresh task.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.LoginDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录页面
 */

public class LoginActivity extends Activity {


	/**
	 * A single Toast is reused for every message through AppUtils.showToast.
	 */
	private Toast toast;
	private EditText usernameInput, passwordInput;
	private TextView backButton;
	private TextView registerButton;
	private TextView findPwdButton;
	private Button loginButton;
	private TextView copyrightText;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		context = this;
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		backButton = (TextView) findViewById(R.id.back);
		registerButton = (TextView) findViewById(R.id.register_btn);
		findPwdButton = (TextView) findViewById(R.id.find_pwd);
		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login_btn);
		copyrightText = (TextView) findViewById(R.id.copyright_tv);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		// The end year is the device's current year, so the notice stays up to date without code
		// changes.
		copyrightText.setText("Copyright © 2013-" + formatter.format(new Date()) + " appsite.example 版权所有");

		backButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		findPwdButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}

	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// NEW_TASK together with CLEAR_TASK starts MainActivity in a new task and removes the
			// screens behind it, so Back cannot return to the login screen.
			if (v == backButton) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (v == registerButton) {
				// The login screen closes when registration opens.
				Intent intent = new Intent(context, RegisterActivity.class);
				startActivity(intent);
				finish();
			} else if (v == findPwdButton) {
				Intent intent = new Intent(context, FindPwdActivity.class);
				startActivity(intent);
			} else if (v == loginButton) {
				// The checks use trimmed text, but login receives the untrimmed text, so any
				// surrounding spaces are sent.
				if (usernameInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入用户名！");
					usernameInput.requestFocus();
				} else if (passwordInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入密码！");
					passwordInput.requestFocus();
				} else {
					// Without a network connection only a toast is shown and no request is made.
					if (AppUtils.isNetworkAvailable(context)) {
						login(usernameInput.getText().toString(), passwordInput.getText().toString());
					} else {
						AppUtils.showToast(toast, context, "请检查网络连接！");
					}
				}
			}

		}
	};

	/**
	 * 登录
	 */
	private void login(String username, String password) {
		ObjectRequestTask<LoginDto> task = new ObjectRequestTask<LoginDto>(context, LoginDto.class, responseHandler);
		task.execute(AppConstants.appUrl + "function=Login&uname=" + encodeParam(username) + "&pwd=" + encodeParam(password));
	}

	/**
	 * Turns the checked encoding exception into an unchecked one; UTF-8 is always available, so
	 * this never fails in practice. For example, "p@ss" becomes "p%40ss".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 处理返回数据
	 */
	private Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginDto loginDto = (LoginDto) msg.obj;
			// On success every field is written under one editor; commit writes synchronously, so
			// the values are stored before MainActivity starts and reads them.
			if (loginDto.getTypes().equals("1")) {
				SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
				editor.putString("UserName", loginDto.getUname());
				editor.putString("UserID", loginDto.getUid());
				editor.putString("jf", loginDto.getJF());
				editor.putString("xj", loginDto.getXJ());
				editor.putString("xm", loginDto.getXm());
				// Sets the flag that marks the user as logged in.
				editor.putBoolean("isLogin", true);
				editor.commit();
				Intent intent = new Intent(context, MainActivity.class);
				// Clears the task, so Back does not lead back to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else {
				AppUtils.showToast(toast, context, "登录失败！");
			}
		}
	};

}
