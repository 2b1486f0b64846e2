/*
 * A button that shows a date as yyyy-MM-dd and opens a date-picker dialog to change it. The public
 * calendar holds the current date. showDialog seeds the picker from it, the picker listener and
 * the confirm button write back into it, and refreshText formats it onto this button and onto a
 * bound button when one was given. The constructor that takes a Button skips init, so that
 * instance registers no click listener of its own.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.veltanix.ixiakan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 点击弹出日期选择框的自定义button
 */
public class DateButton extends Button {
	/**
	 * One formatter is shared by all instances and used by refreshText, getDateString and setDate,
	 * so displayed text and parsed input follow the same pattern.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public Calendar calendar =  Calendar.getInstance(Locale.CHINA);
	private AlertDialog dialog;
	private DatePicker datePicker;
	private Button boundButton;

	public DateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateButton(Context context) {
		super(context);
		init();
	}

	public DateButton(Context context, Button button){
		super(context);
		boundButton = button;
	}
	
	/**
	 * 显示日期选择框，点击button自动显示日期选择框
	 * @return 日期选择框
	 */
	public AlertDialog showDialog(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.date_time_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.DatePicker);
		// With no bound button, init runs again here, reapplying left gravity, black text and the
		// click listener.
		if(boundButton == null){
			init();
		}
		
		DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};

		// DatePicker and Calendar both count months from 0, so values pass through unchanged;
		// month 0 is formatted by "MM" as 01.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), listener);

		dialog = new AlertDialog.Builder(getContext()).setTitle("设置日期时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus makes the picker commit a value still being typed before
						// the fields are read back.
						datePicker.clearFocus();
						calendar.set(Calendar.YEAR, datePicker.getYear());
						calendar.set(Calendar.MONTH, datePicker.getMonth());
						calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
						refreshText();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		return dialog;
	}

	// 初始化函数
	private void init(){
		this.setGravity(Gravity.LEFT);
		this.setTextColor(Color.BLACK);
		OnClickListener clickListener =  new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		};
		this.setOnClickListener(clickListener);
	}

	// 刷新显示
	public void refreshText(){
		if(boundButton != null){
			boundButton.setText(dateFormat.format(calendar.getTime()));
		}
		setText(dateFormat.format(calendar.getTime()));
	}


	//获取string时间
	public String getDateString(){
		return dateFormat.format(calendar.getTime());
	}
	
	//设置时间
	public void setDate(String date){
		try {
			calendar.setTime(dateFormat.parse(date));
			refreshText();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	}
}
