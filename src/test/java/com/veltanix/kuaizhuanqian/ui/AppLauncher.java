/*
 * Drives the app's startup chain under Robolectric: the loading screen first, then the
 * advertisement screen, then MainActivity. Each screen is built from the intent the previous one
 * started after three seconds of main-looper time. Once the home tab's banner, newest gallery, hot
 * grid, VIP and limited-time views all hold the server's data, it prints their texts to standard
 * output and asserts nothing about them.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app the way a user does, hosted by Robolectric against the stand-in, and prints what
 * the home tab shows. Not part of the test run: `mvn test -Dtest=AppLauncher` (see README).
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() {
		// Both storage permissions are granted before any screen is created, so the chain runs as
		// it would for a user who has already allowed them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity loading = Robolectric.setupActivity(LoadingActivity.class);
		Activity ad = next(loading, AdvertisementActivity.class);
		MainActivity main = (MainActivity) next(ad, MainActivity.class);
		View home = main.getWindow().getDecorView();
		ViewPager banner = home.findViewById(R.id.ad);
		LinearLayout gallery = home.findViewById(R.id.mygallery);
		GridView hot = home.findViewById(R.id.zrgg_gridview);
		// Waits until every section printed below has content; printing earlier could show empty
		// rows or hit a banner adapter that is still null.
		await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0
				&& gallery.getChildCount() > 0 && hot.getCount() > 0
				&& !text(home, R.id.zggg_title1).isEmpty() && !text(home, R.id.xsqk_title).isEmpty());
		System.out.println("== home tab (stand-in at 127.0.0.1:" + server.port() + ")");
		System.out.println("banner ads: " + banner.getAdapter().getCount());
		StringBuilder newest = new StringBuilder();
		for (int i = 0; i < gallery.getChildCount(); i++) {
			newest.append(((TextView) gallery.getChildAt(i).findViewById(R.id.zxsx_title)).getText()).append(" | ");
		}
		System.out.println("newest: " + newest);
		StringBuilder grid = new StringBuilder();
		// Goes over the grid's child views rather than its adapter count, so only the cells
		// actually laid out are printed.
		for (int i = 0; i < hot.getChildCount(); i++) {
			grid.append(((TextView) hot.getChildAt(i).findViewById(R.id.zrgg_title)).getText()).append(" | ");
		}
		System.out.println("hot: " + grid);
		System.out.println("VIP: " + text(home, R.id.zggg_title1) + " | " + text(home, R.id.zggg_title2));
		System.out.println("limited-time: " + text(home, R.id.xsqk_title) + " (" + text(home, R.id.day) + "d "
				+ text(home, R.id.hour) + ":" + text(home, R.id.min) + ":" + text(home, R.id.sec) + ")");
	}

	private static Activity next(Activity from, Class<? extends Activity> expected) {
		// Three seconds of looper time lets delayed posts run, so the screen's timed hand-off has
		// fired before the started intent is read; if nothing was started, intent is null and the
		// next line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent intent = shadowOf(from).getNextStartedActivity();
		System.out.println(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
		// The next screen is built from the captured intent itself, so it receives the extras
		// exactly as the previous screen passed them.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
