/*
 * Drives the app's entry and main screens. It covers the loading screen's permission request, the
 * scan permission, tab switching and restoration, balance and name refresh, the version check and
 * download, and the back-to-exit rule. Permission answers come from answer, which replies to the
 * system's own request intent. Some tests instead call onRequestPermissionsResult directly to
 * choose the request code and rationale state. Timed steps run through idle on the main looper,
 * except the back-key interval, which uses a real sleep.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.time.Duration;

public class MainJobsTest extends AppTestBase {
	/**
	 * Two refused results, used where two permissions are answered at once.
	 */
	static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

	private void idle(long ms) {
		// Runs the main looper's tasks that fall due within the given span, so delayed posts are
		// reached without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Answers the activity's pending permission request the way the system does. */
	static void answer(Activity a, int result) {
		// Activity.requestPermissions reaches the system as a started activity whose intent lists
		// the asked names under this extra prefix. Returning the names and their results in the
		// same extras makes the framework call onRequestPermissionsResult with the original
		// request code.
		String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
		Intent ask = shadowOf(a).getNextStartedActivity();
		String[] names = ask.getStringArrayExtra(extra + "NAMES");
		// Every asked permission gets the same result.
		int[] results = new int[names.length];
		Arrays.fill(results, result);
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", results));
	}

	private static Class<?> shown(MainActivity main) {
		Class<?> shown = null;
		// Asserts that at most one fragment is visible, and returns its class, or null when all
		// are hidden.
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull(shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	@Test
	public void startRefusedGivesDeniedThenSettingsToastAndGrantedResultMovesOn() {
		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		// The loading screen asks for its permissions at start with request code 0.
		assertEquals(0, shadowOf(loading).getLastRequestedPermission().requestCode);
		String[] asked = shadowOf(loading).getLastRequestedPermission().requestedPermissions;
		// With the rationale flag on, a denial toasts the plain refusal message. With it off, the
		// toast sends the user to the settings instead.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
		answer(loading, PackageManager.PERMISSION_DENIED);
		assertEquals("拒绝授权将影响APP使用！", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
		loading.onRequestPermissionsResult(0, asked, DENIED);
		assertEquals("请到设置中放开权限，否则将影响APP使用！", ShadowToast.getTextOfLatestToast());
		// A grant under request code 1 starts nothing even after 3000 ms. A grant under code 0
		// starts the advertisement screen within that time, so the move happens on a delayed post.
		loading.onRequestPermissionsResult(1, asked, new int[] {0, 0});
		idle(3000);
		assertNull(shadowOf(loading).getNextStartedActivity());
		loading.onRequestPermissionsResult(0, asked, new int[] {0, 0});
		idle(3000);
		assertEquals(AdvertisementActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanAsksCameraAndEachResultHasItsOutcome() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.scan_btn).performClick();
		// The scan button asks for the camera with request code 1. With no rationale flag set, the
		// first denial gives the settings message; with the flag set, it gives the refusal
		// message.
		assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
		String[] camera = {Manifest.permission.CAMERA};
		int[] denied = {PackageManager.PERMISSION_DENIED};
		answer(main, denied[0]);
		assertEquals("请到设置中放开权限，否则无法扫描二维码！", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
		main.onRequestPermissionsResult(1, camera, denied);
		assertEquals("拒绝授权将无法扫描二维码！", ShadowToast.getTextOfLatestToast());
		// A grant counts only under code 1, where it starts the scanner; under code 0 nothing
		// starts.
		main.onRequestPermissionsResult(0, camera, new int[] {0});
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onRequestPermissionsResult(1, camera, new int[] {0});
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsRestyleAndPersonalNeedsLogin() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View root = main.getWindow().getDecorView();
		main.findViewById(R.id.tiyandian_btn).performClick();
		// Each tab sets the shared title, and only the home tab shows the search bar. The selected
		// tab's label takes the pressed colour and the others lose it.
		assertEquals("分类", text(root, R.id.title));
		assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
		int pressed = main.getResources().getColor(R.color.BottomTextColorPressed);
		assertEquals(pressed, ((TextView) main.findViewById(R.id.tiyandian_text)).getCurrentTextColor());
		assertFalse(pressed == ((TextView) main.findViewById(R.id.home_btn_text)).getCurrentTextColor());
		main.findViewById(R.id.registration_btn).performClick();
		assertEquals("加入", text(root, R.id.title));
		main.findViewById(R.id.personal_btn).performClick();
		// Without a login, the personal tab starts the login screen instead of switching, and
		// login_or_reg starts it for a result with code 111.
		assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.login_or_reg).performClick();
		assertEquals(111, shadowOf(main).getNextStartedActivityForResult().requestCode);
		main.findViewById(R.id.home_btn).performClick();
		// Idling lets any posted part of the tab switch run before the visible fragment is
		// checked.
		idle(10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
		assertEquals(HomeFragment.class, shown(main));

		login();
		MainActivity tab = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("isRegistration", 3)).setup().get();
		assertEquals("加入", text(tab.getWindow().getDecorView(), R.id.title));
		assertEquals("已登录", text(tab.getWindow().getDecorView(), R.id.login_or_reg));
		tab.findViewById(R.id.personal_btn).performClick();
		idle(10);
		assertEquals(View.GONE, tab.findViewById(R.id.title_bar).getVisibility());
		assertEquals(PersonalFragment.class, shown(tab));
		assertFalse(tab.findViewById(R.id.login_or_reg).isClickable());
	}

	@Test
	public void balanceRefreshesOnResumeAndNameShows() {
		String uid = login();
		// Sets the user's name and adds ten coins on the server before the screen opens, so both
		// must arrive through the refresh the main screen runs.
		call("function=XGZZ&uid=" + uid + "&xb=&xm=Lin&szd=&sfz=&yqm=");
		call("function=UpdateQianDao&uid=" + uid + "&jb=10");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		await(() -> "Lin".equals(text(main.getWindow().getDecorView(), R.id.login_or_reg)));
		// The balance is stored in the UserInfo preferences as jf, and the personal tab shows it
		// in jinbi.
		assertEquals("10", app.getSharedPreferences("UserInfo", 0).getString("jf", ""));
		main.findViewById(R.id.personal_btn).performClick();
		idle(10);
		View root = main.getWindow().getDecorView();
		await(() -> text(root, R.id.jinbi).equals("10"));
		// After another ten coins and a new name on the server, opening a list screen is enough
		// for the stored xm to update, with no return to the main screen.
		call("function=UpdateQianDao&uid=" + uid + "&jb=10");
		call("function=XGZZ&uid=" + uid + "&xb=&xm=Lu&szd=&sfz=&yqm=");
		Robolectric.buildActivity(MoreAdvertisementActivity.class, new Intent().putExtra("titleStr", "全部").putExtra("type", "0")).setup();
		await(() -> "Lu".equals(app.getSharedPreferences("UserInfo", 0).getString("xm", "")));
	}

	@Test
	public void newerVersionOffersUpdateAndForeignApkIsRefusedAndDeleted() {
		// the same vid as installed offers nothing; the serial requests answer GetVersion before GetJFXJ
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// versionName is changed on the shadow's package info, so the app reads it as its
		// installed version. The 1.0 set below is older than the served one and brings up the
		// update dialog.
		installed.versionName = "2.0";
		call("function=XGZZ&uid=" + login() + "&xb=&xm=Wu&szd=&sfz=&yqm=");
		MainActivity same = Robolectric.setupActivity(MainActivity.class);
		await(() -> "Wu".equals(text(same.getWindow().getDecorView(), R.id.login_or_reg)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		installed.versionName = "1.0";
		// With external storage mounted, accepting the update writes under ixiakan/apk. The
		// package fails its check, so the file is deleted while the directory stays, and no
		// install screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("安装包校验失败");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ixiakan/apk/ixiakan.apk").exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ixiakan/apk").isDirectory());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesTheProgressAndSaysSo() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AppUpdater updater = new AppUpdater(main, new Handler(Looper.getMainLooper()), null);
		// The request to the test server for this path fails, so the updater must toast the
		// failure and close its progress dialog.
		updater.downloadApk("http://127.0.0.1:" + server.port() + "/files/none.apk");
		awaitToast("下载失败！");
		assertFalse(updater.progressDialog.isShowing());
	}

	@Test
	public void tabsComeBackWhenTheScreenIsRecreated() {
		login();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("isRegistration", 3)).setup();
		// Visits every tab, so each fragment has been created and added before the activity is
		// recreated.
		for (int tab : new int[] {R.id.home_btn, R.id.tiyandian_btn, R.id.personal_btn, R.id.registration_btn}) {
			c.get().findViewById(tab).performClick();
			idle(10);
		}
		// After recreation the fragment manager holds the fragments the system rebuilt. The join
		// fragment that is not the one in registrationFragment is such a rebuilt copy, and its
		// button must still start the join screen.
		c.recreate();
		MainActivity again = c.get();
		// the tabs the system made again through their no-argument constructors still work
		for (android.app.Fragment f : again.getFragmentManager().getFragments()) {
			if (f instanceof JoinUsFragment && f != field(again, "registrationFragment") && f.getView() != null) {
				f.getView().findViewById(R.id.join_yuyue_btn).performClick();
			}
		}
		assertEquals(JoinActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms, past the two-second window, makes the second press count as a first
		// press again. It shows a second toast and does not finish.
		Thread.sleep(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// the app ends the process on exit: refuse that here and see the screen finished
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The third press comes within two seconds of the second, so it exits with status 0.
			// The screen is already finishing when the exception reaches the test, so finish runs
			// before the exit.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally stops later tests from having their exits refused.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}
}
