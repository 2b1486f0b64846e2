package com.veltanix.kuaizhuanqian.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.veltanix.ixiakan.R;

/**
 * Asks whether to reserve the product; either button closes it.
 */
public class AppointmentDialog extends Dialog {
	private String productId;
	private Button sureButton, cancelButton;

	public AppointmentDialog(Context context, String productId) {
		super(context);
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
			dismiss();
		}
	};
}
