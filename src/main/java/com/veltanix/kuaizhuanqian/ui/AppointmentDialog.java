/*
 * The dialog is built with the product id. onCreate inflates the two-button layout and gives both
 * buttons one listener, which branches on the clicked view's id. The sure button starts an
 * ObjectRequestTask for BaseDto with resultHandler, and the dialog stays open until that handler
 * receives the parsed reply.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.BaseDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.ObjectRequestTask;

/**
 * Asks whether to reserve the product: 确定 sends YYGM and closes on its answer, 取消 only closes.
 */
public class AppointmentDialog extends Dialog {
	private Context context;
	private String productId;
	private Button sureButton, cancelButton;

	public AppointmentDialog(Context context, String productId) {
		super(context);
		this.context = context;
		this.productId = productId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_dialog);
		sureButton = (Button) findViewById(R.id.appointment_sure);
		cancelButton = (Button) findViewById(R.id.appointment_cancel);
		sureButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.appointment_sure) {
				// The request sends the stored "UserID" preference as uid and this dialog's
				// product id as spid; the reply is parsed into a BaseDto and delivered to
				// resultHandler.
				new ObjectRequestTask<BaseDto>(context, BaseDto.class, resultHandler).execute(AppConstants.appUrl
						+ "function=YYGM&uid=" + AppUtils.getPrefString(context, "UserID") + "&spid=" + productId);
			} else {
				dismiss();
			}
		}
	};

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseDto baseDto = (BaseDto) msg.obj;
			// Types "1" counts as success and any other value as failure; the dialog closes after
			// either toast.
			Toast.makeText(context, baseDto.getTypes().equals("1") ? "预约成功！" : "预约失败！", Toast.LENGTH_SHORT).show();
			dismiss();
		}
	};
}
