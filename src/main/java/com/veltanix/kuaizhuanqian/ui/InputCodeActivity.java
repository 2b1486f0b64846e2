/*
 * Collects a four-digit invitation code in four one-character boxes and sends it to the server
 * with the user's stored UserID. initViews builds the boxes, which move focus forward as digits
 * are typed and back on delete. The submit button joins the boxes into invitationCode and calls
 * submitCode. responseHandler saves that same code under "yqm" in the "UserInfo" preferences when
 * the reply succeeds. On the next launch a saved code is shown and the submit button is hidden;
 * otherwise a "code" extra from the starting intent is filled in.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 输入邀请码
 */

public class InputCodeActivity extends Activity {


	private Context context;
	/**
	 * Set by the submit click just before submitCode, and read back by responseHandler, so the
	 * value saved on success is the one that was sent.
	 */
	private String invitationCode;
	private LinearLayout codeLayout;
	private TextView submitButton;
	/**
	 * Order matches the on-screen order, and the listeners use each box's index here to find its
	 * neighbours.
	 */
	private List<EditText> codeInputs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_code_activity);
		initViews();

		Intent intent = getIntent();
		// A previously saved code takes precedence over the intent extra and hides the submit
		// button, so a saved code cannot be sent again from this screen.
		if (!AppUtils.getPrefString(context, "yqm").equals("")) {
			submitButton.setVisibility(View.GONE);
			fillCode(AppUtils.getPrefString(context, "yqm"));
		} else if (intent.getStringExtra("code") != null) {
			fillCode(intent.getStringExtra("code"));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		context = this;
		codeLayout = (LinearLayout) findViewById(R.id.code_layout);
		submitButton = (TextView) findViewById(R.id.submit_btn);
		codeInputs = new ArrayList<EditText>();

		for (int i = 0; i < 4; i++) {
			final EditText editText = new EditText(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// This replaces the zero width passed to the constructor: on a 1080-pixel-wide screen
			// each box is 1080 / 11 = 98 pixels wide, plus 10-pixel margins on each side.
			params.width = AppUtils.getScreenWidth(context) / 11;
			params.leftMargin = 10;
			params.rightMargin = 10;
			editText.setLayoutParams(params);
			editText.setPadding(10, 20, 10, 20);
			editText.setBackgroundResource(R.color.White);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Limits each box to a single digit, so a full code is always four characters.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			editText.setSingleLine();
			editText.setTextColor(getResources().getColor(R.color.Black));
			editText.setTextSize(30.0f);
			editText.setGravity(Gravity.CENTER);
			editText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void afterTextChanged(Editable s) {
					// Once a box holds a digit, focus jumps to the next box, except from the last
					// box (index 3), which keeps focus.
					if (editText.getText().toString().length() > 0 && codeInputs.indexOf(editText) < codeInputs.size() - 1) {
						codeInputs.get(codeInputs.indexOf(editText) + 1).requestFocus();
					}
				}
			});
			editText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Delete pressed in an empty box other than the first clears the previous box
					// and focuses it. Returning false lets normal key handling run as well.
					if (v.equals(editText) && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						if (codeInputs.indexOf(editText) > 0 && editText.getText().toString().length() == 0) {
							codeInputs.get(codeInputs.indexOf(editText) - 1).setText("");
							codeInputs.get(codeInputs.indexOf(editText) - 1).requestFocus();
						}
					}
					return false;
				}
			});
			codeLayout.addView(editText);
			codeInputs.add(editText);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = "";
				for (EditText editText : codeInputs) {
					// Any blank box stops the submission with a toast, so no request is sent.
					if (editText.getText().toString().trim().equals("")) {
						Toast.makeText(context, "请输入完整邀请码！", Toast.LENGTH_SHORT).show();
						return;
					}
					code = code + editText.getText().toString().trim();
				}
				invitationCode = code;
				submitCode(invitationCode);
			}
		});
	}

	/**
	 * Box i takes character i of the code, so the code needs at least four characters; characters
	 * past the fourth are not shown.
	 */
	private void fillCode(String code) {
		char[] chars = code.toCharArray();
		for (EditText editText : codeInputs) {
			editText.setText(String.valueOf(chars[codeInputs.indexOf(editText)]));
		}
	}

	/**
	 * 提交邀请码
	 */
	private void submitCode(String code) {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(context, BaseDto.class, responseHandler);
		// Reuses the profile-update request with the other profile fields left empty, so only yqm
		// and uid carry values.
		task.execute(AppConstants.appUrl + "function=XGZZ&uid=" + AppUtils.getPrefString(context, "UserID")
				+ "&xb=&xm=&szd=&sfz=&yqm=" + code);
	}

	/**
	 * 处理返回数据
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto baseDto = (BaseDto) msg.obj;
			// A types value of "1" counts as success; only then is the code saved, which hides the
			// submit button on later visits.
			if (baseDto.getTypes().equals("1")) {
				Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
				SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
				editor.putString("yqm", invitationCode);
				editor.commit();
			} else {
				Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
			}
		}

	};


}
