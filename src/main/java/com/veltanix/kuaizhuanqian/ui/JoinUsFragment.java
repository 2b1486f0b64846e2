/*
 * Shows two buttons that open the ad booking screen (PushAdActivity) and the join screen
 * (JoinActivity). Both buttons share one listener that tells them apart by reference, and the
 * intents use the context set in onCreateView.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

public class JoinUsFragment extends Fragment {
	private Context context;
	private TextView adButton,joinButton;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them. context,
	 * which the intents below use, is set to the hosting activity in onCreateView.
	 */
	public JoinUsFragment() {
	}
	public JoinUsFragment(Context context) {
		this.context=context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Overwrites any context from the constructor with the hosting activity before the
		// listeners can run.
		context=getActivity();
		View view=inflater.inflate(R.layout.join_us_fragment,container,false);
		initViews(view);
		return view;
	}
	
	public void initViews(View v){
		adButton=(TextView) v.findViewById(R.id.ad_yuyue_btn);
		joinButton=(TextView) v.findViewById(R.id.join_yuyue_btn);
		
		adButton.setOnClickListener(clickListener);
		joinButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks are matched by reference against the two views found in initViews, so
			// initViews must have run before any click arrives.
			if(v==adButton){
				Intent intent=new Intent(context,PushAdActivity.class);
				startActivity(intent);
			}else if(v==joinButton){
				Intent intent=new Intent(context,JoinActivity.class);
				startActivity(intent);
			}
		}
	};
}
