/*
 * Lets the user pick one of three fixed withdrawal amounts, enter an account and a payee name, and
 * send the request to the server. The balance stored under the preference key "xj" is read in two
 * places. initView reads it to show it, and every submit reads it again to check that it covers
 * the chosen amount plus 2. The click listener keeps selectedAmount and the highlighted option in
 * step, and submitWithdraw sends both along with the inputs. resultHandler closes the screen only
 * when the reply's types is "1".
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

public class TixianActivity extends Activity {

	private Context context;
	private EditText accountEdit, nameEdit;
	private TextView tenText, thirtyText, fiftyText, arrivalText, submitBtn,
			recordBtn, balanceText;
	/**
	 * Sent as sqje. The "8" default must match the option that initView highlights and the "8.00"
	 * it shows.
	 */
	private String selectedAmount = "8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_activity);
		initView();
	}

	public void initView() {
		context = this;
		accountEdit = (EditText) findViewById(R.id.zfb_username);
		nameEdit = (EditText) findViewById(R.id.name);
		tenText = (TextView) findViewById(R.id.ten);
		thirtyText = (TextView) findViewById(R.id.thirty);
		fiftyText = (TextView) findViewById(R.id.fifty);
		arrivalText = (TextView) findViewById(R.id.daozhangjine);
		submitBtn = (TextView) findViewById(R.id.tixian_btn);
		recordBtn = (TextView) findViewById(R.id.txjl_btn);
		balanceText = (TextView) findViewById(R.id.ktxje);

		tenText.setSelected(true);
		arrivalText.setText("8.00");
		String curBalance = AppUtils.getPrefString(context, "xj");
		// The preference holds hundredths, so "1234" becomes 12.34 and "1250" becomes 12.5.
		String balance = String.valueOf(Double.parseDouble(curBalance) / 100f);
		// keep at most two decimal places
		int pos = balance.indexOf(".");
		// This cuts the text rather than rounding it: "12.3456" gives "12.34", while "12.5" is
		// shorter than pos + 3 and stays whole.
		balance = balance.substring(0, Math.min(pos + 3, balance.length()));
		balanceText.setText("本月可提现金额：" + balance + "元");

		tenText.setOnClickListener(clickListener);
		thirtyText.setOnClickListener(clickListener);
		fiftyText.setOnClickListener(clickListener);
		submitBtn.setOnClickListener(clickListener);
		recordBtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Each option clears the other two, so exactly one stays selected and the amount shown
			// is the amount that will be submitted.
			if (view == tenText) {

				tenText.setSelected(true);
				thirtyText.setSelected(false);
				fiftyText.setSelected(false);
				arrivalText.setText("8.00");
				selectedAmount = "8";
			} else if (view == thirtyText) {

				tenText.setSelected(false);
				thirtyText.setSelected(true);
				fiftyText.setSelected(false);
				arrivalText.setText("28.00");
				selectedAmount = "28";
			} else if (view == fiftyText) {

				tenText.setSelected(false);
				thirtyText.setSelected(false);
				fiftyText.setSelected(true);
				arrivalText.setText("48.00");
				selectedAmount = "48";
			} else if (view == submitBtn) {

				// Inputs are trimmed, so a field holding only spaces counts as empty.
				if (accountEdit.getText().toString().trim().equals("")) {

					Toast.makeText(context, "支付宝账号不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (nameEdit.getText().toString().trim().equals("")) {

					Toast.makeText(context, "收款人姓名不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {

					// The balance is read again on every tap, not taken from the text shown.
					// Example: an "xj" of 999 is 9.99, which is below 8 + 2 = 10, so nothing is
					// sent.
					String amount = AppUtils.getPrefString(context, "xj");
					double totalAmount = Double.parseDouble(amount);
					// the balance must cover the amount plus a fee of 2
					if ((totalAmount / 100f) < (Double
							.parseDouble(selectedAmount) + 2)) {
						Toast.makeText(context, "余额不足！", Toast.LENGTH_SHORT)
								.show();
					} else {
						submitWithdraw();
					}
				}
			} else if (view == recordBtn) {

				Intent intent = new Intent(context, TxjlListActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Expects a BaseDto in message.obj. On types "1" the screen finishes; otherwise it stays open
	 * with the inputs kept, so the user can submit again.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			BaseDto dto = (BaseDto) message.obj;
			if (dto.getTypes().equals("1")) {
				Toast.makeText(context, "提现成功！", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(context, "提现失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void submitWithdraw() {

		ObjectRequestTask<BaseDto> task = new ObjectRequestTask<BaseDto>(
				context, BaseDto.class, resultHandler);
		// The account and name pass through JoinActivity.encodeParam before they are joined into
		// the query, while the amount and UserID are appended exactly as they are.
		task.execute(AppConstants.appUrl + "function=TXSQ&sqzh="
				+ JoinActivity.encodeParam(accountEdit.getText().toString().trim()) + "&zhm="
				+ JoinActivity.encodeParam(nameEdit.getText().toString().trim()) + "&sqje="
				+ selectedAmount + "&uid="
				+ AppUtils.getPrefString(context, "UserID"));
	}
}
