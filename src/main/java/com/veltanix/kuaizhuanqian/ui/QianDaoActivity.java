/*
 * Shows a sign-in reward screen built from two Intent extras, "ts" (days signed in a row) and "jb"
 * (coins earned), and marks one of five day slots for each signed day. initViews reads the extras
 * and gathers the day icons and labels into two lists in day order. It fills the reward texts,
 * colours the signed days, then calls updateSignIn. That call sends an UpdateQianDao request
 * carrying the stored UserID and the same coin value.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.QiandaoDto;
import com.veltanix.kuaizhuanqian.net.AppConstants;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.DtoRequestTask;

import java.util.ArrayList;
import java.util.List;

public class QianDaoActivity extends Activity {

	public Context context;

	public ImageView oneDayIcon;
	public ImageView twoDayIcon;
	public ImageView threeDayIcon;
	public ImageView fourDayIcon;
	public ImageView fiveDayIcon;

	public TextView oneDayText;
	public TextView twoDayText;
	public TextView threeDayText;
	public TextView fourDayText;
	public TextView fiveDayText;

	public TextView incomeText;
	public TextView signInAmountText;
	public TextView dayCountText;
	public TextView summaryText;

	/**
	 * These lists run in parallel: index 0 is day one in both, so the highlight loop pairs each
	 * icon with its label by position.
	 */
	private List<ImageView> iconViews;
	private List<TextView> textViews;

	/**
	 * Both are kept as raw strings: coinReward is shown as-is in three labels and is also sent
	 * back in updateSignIn.
	 */
	private String signInDays;
	private String coinReward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_activity);
		initViews();
	}

	public void initViews() {
		context = this;

		Intent intent = getIntent();
		signInDays = intent.getStringExtra("ts");
		coinReward = intent.getStringExtra("jb");

		iconViews = new ArrayList<ImageView>();
		textViews = new ArrayList<TextView>();

		oneDayIcon = (ImageView) findViewById(R.id.one_day_icon);
		twoDayIcon = (ImageView) findViewById(R.id.two_day_icon);
		threeDayIcon = (ImageView) findViewById(R.id.three_day_icon);
		fourDayIcon = (ImageView) findViewById(R.id.four_day_icon);
		fiveDayIcon = (ImageView) findViewById(R.id.five_day_icon);

		oneDayText = (TextView) findViewById(R.id.one_day_str);
		twoDayText = (TextView) findViewById(R.id.two_day_str);
		threeDayText = (TextView) findViewById(R.id.three_day_str);
		fourDayText = (TextView) findViewById(R.id.four_day_str);
		fiveDayText = (TextView) findViewById(R.id.five_day_str);

		incomeText = (TextView) findViewById(R.id.sy);
		signInAmountText = (TextView) findViewById(R.id.qdsyje);
		dayCountText = (TextView) findViewById(R.id.qiandao_number);
		summaryText = (TextView) findViewById(R.id.qiandao_show);

		iconViews.add(oneDayIcon);
		iconViews.add(twoDayIcon);
		iconViews.add(threeDayIcon);
		iconViews.add(fourDayIcon);
		iconViews.add(fiveDayIcon);

		textViews.add(oneDayText);
		textViews.add(twoDayText);
		textViews.add(threeDayText);
		textViews.add(fourDayText);
		textViews.add(fiveDayText);

		incomeText.setText("+" + coinReward);
		signInAmountText.setText(coinReward + "金币");
		dayCountText.setText(signInDays);
		summaryText.setText("连续签到" + signInDays + "天获得" + coinReward + "金币");

		// Highlight the days already signed in
		for (int i = 0; i < Integer.parseInt(signInDays); i++) {
			// The loop count is parsed from ts, so ts must be an integer from 0 to 5; e.g. ts "3"
			// swaps in the coin icon and yellow text for indices 0, 1 and 2 and leaves days four
			// and five unchanged.
			iconViews.get(i).setImageDrawable(
					getResources().getDrawable(R.drawable.jb_icon));
			textViews.get(i).setTextColor(
					getResources().getColor(R.color.Yellow));
		}

		updateSignIn();
	}

	public void updateSignIn() {
		// This runs every time the screen is created, after the labels are filled, and uses the jb
		// extra as the coin amount.
		DtoRequestTask<QiandaoDto> task = new DtoRequestTask<QiandaoDto>(
				context, QiandaoDto.class, new Handler());
		task.execute(AppConstants.appUrl
				+ "function=UpdateQianDao&uid="
				+ AppUtils.getPrefString(context, "UserID")
				+ "&jb="
				+ coinReward);
	}
}
