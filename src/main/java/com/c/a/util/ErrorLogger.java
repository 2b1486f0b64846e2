package com.c.a.util;

import android.util.Log;

/**
 * Writes caught exceptions to the log instead of dropping them.
 */
public final class ErrorLogger {
	private static final String TAG = "ImageLoader";

	private ErrorLogger() {
	}

	public static void log(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}
}
