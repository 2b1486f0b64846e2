/*
 * Walks the app's start-up with storage permissions granted: after 3 seconds of main-looper time
 * LoadingActivity starts AdvertisementActivity and finishes, and the advertisement then starts
 * MainActivity, which opens on the home fragment. Each activity is built from the intent the
 * previous one started. No login() is made, so the home screen shows the login/register label.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.veltanix.ixiakan.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Test
	public void startGrantedOpensAdvertisementThenMainWithHomeTab() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		// Advancing the looper by 3000 ms fires the page's delayed start, which is then read back
		// as the next started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent ad = shadowOf(loading).getNextStartedActivity();
		assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		AdvertisementActivity advertisement = Robolectric.buildActivity(AdvertisementActivity.class, ad).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent main = shadowOf(advertisement).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof HomeFragment);
		assertEquals("登录/注册", text(activity.getWindow().getDecorView(), R.id.login_or_reg));
	}
}
