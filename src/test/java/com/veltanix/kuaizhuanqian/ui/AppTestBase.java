/*
 * Shared base for the screen tests: it starts one StandInServer for the whole run, on the port
 * from the standin.port system property, and gives each test the Robolectric application. Helpers
 * poll the main looper until a condition holds, read private fields by reflection, and read view
 * texts and the next started intent. They also call the server directly over HTTP, for example to
 * register and log in a fresh user and write the same UserInfo preferences the login screens
 * write.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltanix.standin.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Starts the stand-in once on the port the AppConstants settings name, and waits on replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so the server outlives each test instance and is started only by the first test to
	 * run.
	 */
	protected static StandInServer server;
	/**
	 * Seeded from the clock modulo 10^8 so phone numbers differ between runs, and incremented
	 * atomically on each call.
	 */
	private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 100000000L);
	protected Application app;

	@Before
	public void startStandIn() {
		if (server == null) {
			// Integer.getInteger returns null when the property is unset, and start then receives
			// that null.
			server = StandInServer.start(Integer.getInteger("standin.port"));
		}
		app = RuntimeEnvironment.getApplication();
	}

	/** A private field of the app or the stand-in, read as the screens leave it. */
	protected static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the exact runtime class, so a field declared in a
			// superclass throws NoSuchFieldException, wrapped below.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until cond holds; the requests answer on background threads. */
	protected static void await(BooleanSupplier cond) {
		// Fifteen-second deadline; fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs everything queued on the main looper, delivering results that background
			// threads have posted, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				// The short sleep gives background request threads time to progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent awaitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// Each poll stores its intent in the array so the one that ended the wait can be returned;
		// polling consumes started intents, so each is seen only once.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A reply of the stand-in as the app's DtoRequestTask sees it, the brackets stripped. */
	protected static JsonObject call(String query) {
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/app/app.aspx?" + query).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			// Drops the first and last characters, the surrounding brackets, and parses the single
			// object between them; a reply holding two objects fails to parse here.
			return JsonParser.parseString(body.substring(1, body.length() - 1)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static String newPhone() {
		// Example: a counter of 123 gives "139" + "00000123"; the modulo keeps the suffix at eight
		// digits.
		return "139" + String.format("%08d", phones.incrementAndGet() % 100000000L);
	}

	/** Registers a new user on the stand-in and leaves the prefs as the login screens do. */
	protected String login() {
		String phone = newPhone();
		// The Register reply is not checked; only the Login reply fills the preferences.
		call("function=Register&username=" + phone + "&pwd=pw123");
		JsonObject user = call("function=Login&uname=" + phone + "&pwd=pw123");
		SharedPreferences.Editor editor = app.getSharedPreferences("UserInfo", 0).edit();
		editor.putString("UserName", phone);
		editor.putString("UserID", user.get("uid").getAsString());
		editor.putString("jf", user.get("JF").getAsString());
		editor.putString("xj", user.get("XJ").getAsString());
		editor.putString("xm", user.get("xm").getAsString());
		editor.putBoolean("isLogin", true);
		// commit writes synchronously, so screens created right after see a logged-in user.
		editor.commit();
		return user.get("uid").getAsString();
	}
}
