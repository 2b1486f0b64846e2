/*
 * Shows a title-less dialog with a phone number and, when the confirm button is pressed, starts a
 * call to that number through the context given to the constructor; the cancel button only closes
 * the dialog. The number is stored by the constructor but written into the view only in onCreate,
 * once the layout exists, and both buttons share one listener that tells them apart by reference.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

public class CallDialog extends Dialog {
	private Context context;
	private TextView numberView;
	private Button sureButton,cancelButton;
	private String phoneNumber;
	
	public CallDialog(Context context,String phoneNumber) {
		super(context);
		this.context=context;
		this.phoneNumber=phoneNumber;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.call_dialog);
		numberView=(TextView) findViewById(R.id.number);
		sureButton=(Button) findViewById(R.id.sure);
		cancelButton=(Button) findViewById(R.id.cancel);
		
		// append adds the number after any text the layout already puts in this view instead of
		// replacing it.
		numberView.append(phoneNumber);
		sureButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==sureButton){
				// ACTION_CALL with a tel: URI places the call directly instead of opening the
				// dialer; the dialog is dismissed only after startActivity returns.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				context.startActivity(intent);
				dismiss();
			}else if(v==cancelButton){
				dismiss();
			}
			
		}
	};
}
