/*
 * Builds a centred progress dialog with the mydialog_style theme and the mydialog_layout content,
 * which a touch outside the dialog does not close. All setup happens in the constructor, so the
 * caller only needs to call show and dismiss.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.veltanix.ixiakan.R;

public class LoadingDialog extends Dialog {
	ProgressBar progressBar;

	public LoadingDialog(Context context) {
		// The style passed to the superclass sets the window's look, such as its background and
		// dimming, before any content is set.
		super(context, R.style.mydialog_style);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mydialog_layout, null);
		progressBar = (ProgressBar) view.findViewById(R.id.roundProgressBar);

		setContentView(view);

		// Only touches outside the dialog are blocked; setCancelable is left at its default, so
		// the back key can still cancel it.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		getDensity(context);
		// Centres the window on screen; the other attributes stay as the theme set them.
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}

	private float getDensity(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.density;
	}
}
