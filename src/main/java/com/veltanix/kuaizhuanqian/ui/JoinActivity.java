/*
 * Franchise-application form: contact, phone, company, address and agent region. Tapping the
 * region opens ShowRegionActivity for a result, and onActivityResult writes the chosen address
 * into areaView. The send button checks that every field is filled, then submitJoin sends them
 * URL-encoded with the stored UserID. responseHandler closes the screen on success.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 加盟代理
 */

public class JoinActivity extends Activity {

	private EditText contactInput, phoneInput;
	private EditText companyInput, addressInput;
	private TextView areaView;
	private TextView sendButton;

	private Toast toast;
	private Context context;
	/**
	 * Request code used for ShowRegionActivity; onActivityResult matches it together with result
	 * code 102.
	 */
	private int regionRequestCode = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_activity);
		initViews();
	}

    /** 
     * 初始化控件
     */
	public void initViews() {
		context = this;
		contactInput = (EditText) findViewById(R.id.contact);
		phoneInput = (EditText) findViewById(R.id.phone);
		companyInput = (EditText) findViewById(R.id.company);
		addressInput = (EditText) findViewById(R.id.adress);
		areaView = (TextView) findViewById(R.id.area);
		sendButton = (TextView) findViewById(R.id.send_btn);
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

		areaView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowRegionActivity.class);
				startActivityForResult(intent, regionRequestCode);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Fields are checked from top to bottom. The first empty one gets a toast and
				// focus, and nothing is sent until all five are filled.
				if (contactInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入联系人！");
					contactInput.requestFocus();
				} else if (phoneInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入联系电话！");
					phoneInput.requestFocus();
				} else if (companyInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入公司名称！");
					companyInput.requestFocus();
				} else if (addressInput.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入公司地址！");
					addressInput.requestFocus();
				} else if (areaView.getText().toString().trim().equals("")) {
					AppUtils.showToast(toast, context, "请输入代理区域！");
					areaView.requestFocus();
				} else {
					submitJoin();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 102 for this request updates the region; any other result, such as the
		// user backing out, leaves the current text as it was.
		if (requestCode == regionRequestCode && resultCode == 102) {
			areaView.setText(data.getStringExtra("address"));
		}
	}

	/**
	 * 提交加盟代理
	 */
	public void submitJoin() {
		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(context, BaseDto.class, responseHandler);
		// Each value is trimmed and then URL-encoded, so spaces and non-ASCII text in the names
		// and addresses cannot break the query string.
		task.execute(AppConstants.appUrl + "function=WYJM&uid=" + AppUtils.getPrefString(context, "UserID")
				+ "&lxr=" + encodeParam(contactInput.getText().toString().trim()) + "&lxdh=" + encodeParam(phoneInput.getText().toString().trim())
				+ "&gsmc=" + encodeParam(companyInput.getText().toString().trim()) + "&gsdz=" + encodeParam(addressInput.getText().toString().trim())
				+ "&dlqy=" + encodeParam(areaView.getText().toString().trim()));
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is turned into
	 * an unchecked one instead of being declared. Example: "a b&c" becomes "a+b%26c".
	 */
	static String encodeParam(String value) {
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
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto baseDto = (BaseDto) msg.obj;
			// Success closes the form; on failure the form stays open with its input so the user
			// can try again.
			if (baseDto.getTypes().equals("1")) {
				AppUtils.showToast(toast, context, "操作成功！");
				finish();
			} else {
				AppUtils.showToast(toast, context, "操作失败！");
			}
		}
	};

}
