/*
 * Base for tests of MainActivity's home and classify tabs. answer starts a local HttpServer that
 * replies to chosen raw query strings with fixed bodies and relays every other request to the
 * StandInServer. It also points AppConstants.appUrl at itself, and useStandIn stops it and
 * restores the URL. Every activity built through open is recorded, so closeScreens can destroy it
 * after the test; other helpers read started intents, view texts and background resources.
 */
package com.veltanix.kuaizhuanqian.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.AppConstants;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Screens of the home and classify tabs; chosen requests can be answered with test data. */
public abstract class HomeTestBase extends AppTestBase {
	/**
	 * Null whenever appUrl points at the StandInServer.
	 */
	private HttpServer fake;
	protected final List<ActivityController<?>> opened = new ArrayList<>();

	/** Destroys the screens opened, so that no timer of theirs runs on into the next test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// The controller is paused and stopped before it is destroyed, following the lifecycle
			// order.
			c.pause().stop().destroy();
		}
		useStandIn();
	}

	protected void useStandIn() {
		if (fake != null) {
			fake.stop(0);
			fake = null;
			// appUrl is rebuilt from websiteUrl only when a local server was running; otherwise it
			// is left unchanged.
			AppConstants.appUrl = AppConstants.websiteUrl + "/app/app.aspx?";
		}
	}

	/** Answers each query named (query, body, query, body...) with its body, the others from the stand-in. */
	protected void answer(String... pairs) throws IOException {
		Map<String, String> replies = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs are read two at a time: an odd count throws ArrayIndexOutOfBoundsException,
			// and a repeated query keeps its last body.
			replies.put(pairs[i], pairs[i + 1]);
		}
		// Port 0 lets the system choose a free port, which is read back when appUrl is set.
		fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fake.createContext("/", ex -> {
			// Matching uses the exact raw query, so parameter order and encoding must equal the
			// app's request string.
			String body = replies.get(ex.getRequestURI().getRawQuery());
			byte[] b = body != null ? body.getBytes(UTF_8)
					: new URL("http://127.0.0.1:" + server.port() + ex.getRequestURI()).openStream().readAllBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fake.start();
		AppConstants.appUrl = "http://127.0.0.1:" + fake.getAddress().getPort() + "/app/app.aspx?";
	}

	/** MainActivity on its home tab, or on the classify tab through its tab button. */
	protected MainActivity main(boolean classify) {
		MainActivity main = open(MainActivity.class, null);
		if (classify) {
			root(main).findViewById(R.id.tiyandian_btn).performClick();
			// The classify tab counts as shown once its addview_layout exists in the window.
			await(() -> root(main).findViewById(R.id.addview_layout) != null);
		}
		return main;
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	protected static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The next screen started: its class name, and the extra named if any. */
	protected static String started(Activity from, String extra) {
		Intent intent = awaitStarted(from);
		// Strips the package, so "a.b.VideoDetailActivity" with extra spid 104 gives
		// "VideoDetailActivity 104".
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
				+ (extra == null ? "" : " " + intent.getStringExtra(extra));
	}

	/** The texts a view shows, each followed by "|". */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String all = "";
		// Depth-first; views that are neither text views nor groups add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += texts(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	protected static String row(AdapterView<?> list, int position) {
		// Builds a new row view from the adapter with no recycled view, so the row's texts are
		// read even when it is off screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	protected static int background(View v) {
		// Returns the resource id the background drawable was created from, for comparison with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
