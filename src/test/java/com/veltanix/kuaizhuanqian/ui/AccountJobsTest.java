/*
 * Robolectric tests that drive the account screens end to end: registration, SMS and password
 * login, password reset, the invitation code, the agreement and FAQ pages, the settings call flow,
 * feedback and log out. Each test types into fields, clicks, and checks the toast, the next
 * started activity or the "UserInfo" preferences. Server replies arrive asynchronously, so results
 * are awaited, and a fresh phone number keeps each test's account apart.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountJobsTest extends AppTestBase {

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks and returns the toast that the click showed, or null. */
	private static String click(Activity a, int id) {
		// Toast history is reset first, so a click that shows no toast returns null rather than an
		// older message.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code of the next SMS to phone after the message before (a new message is a new object). */
	private static String smsCode(String phone, String before) {
		// Waits until there is a message for the phone that is a different object from before;
		// passing null accepts any message.
		await(() -> server.lastSms(phone) != null && server.lastSms(phone) != before);
		// Takes the first run of digits, so a message such as "验证码1234" yields "1234".
		Matcher m = Pattern.compile("\\d+").matcher(server.lastSms(phone));
		m.find();
		return m.group();
	}

	private SharedPreferences prefs() {
		// Mode 0 is the private mode; this is the file whose keys the assertions read after login.
		return app.getSharedPreferences("UserInfo", 0);
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		// Compares by class name taken from the intent's component.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void registerChecksInOrderThenLogsInAndExistingPhoneIsRefused() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// Validation stops at the first failure; even the SMS button needs a phone number first.
		assertEquals("请输入手机号码！", click(reg, R.id.yzmbtn));
		type(reg, R.id.phone_number, "1391234");
		// A 7-digit number fails the length check before the empty code field is looked at, so
		// length is checked first.
		assertEquals("手机号码长度为11位！", click(reg, R.id.register_btn));
		String phone = newPhone();
		type(reg, R.id.phone_number, phone);
		click(reg, R.id.yzmbtn);
		String code = smsCode(phone, null);
		assertEquals("请输入验证码！", click(reg, R.id.register_btn));
		// Picks whichever of two fixed values differs from the sent code, so the typed code is
		// certainly wrong.
		type(reg, R.id.yanzhengma, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误！", click(reg, R.id.register_btn));
		type(reg, R.id.yanzhengma, code);
		// the code holds only for the phone it was sent to
		type(reg, R.id.phone_number, newPhone());
		assertEquals("验证码错误！", click(reg, R.id.register_btn));
		type(reg, R.id.phone_number, phone);
		// The password checks come only after the code matches this phone.
		assertEquals("请输入密码！", click(reg, R.id.register_btn));
		type(reg, R.id.password, "Sky#2024");
		type(reg, R.id.password_aggin, "Sky#2025");
		assertEquals("两次密码不一致！", click(reg, R.id.register_btn));
		// On a mismatch, focus moves to the confirm box.
		assertTrue(reg.findViewById(R.id.password_aggin).isFocused());
		type(reg, R.id.password_aggin, "Sky#2024");
		// The agreement check comes last; performClick on the box ticks it.
		assertEquals("请勾选使用协议！", click(reg, R.id.register_btn));
		reg.findViewById(R.id.agree).performClick();
		click(reg, R.id.register_btn);
		// Registration logs in directly: MainActivity starts and the login prefs are stored
		// without a separate login.
		assertStarted(MainActivity.class, awaitStarted(reg));
		assertEquals(phone, prefs().getString("UserName", ""));
		assertTrue(prefs().getBoolean("isLogin", false));
		// The password chosen at registration also works on the password login screen.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.username, phone);
		type(login, R.id.password, "Sky#2024");
		click(login, R.id.login_btn);
		assertStarted(MainActivity.class, awaitStarted(login));

		RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
		type(again, R.id.phone_number, phone);
		// Remembering the current SMS object lets smsCode wait for a fresh one instead of reusing
		// the first registration's code.
		String sent = server.lastSms(phone);
		click(again, R.id.yzmbtn);
		type(again, R.id.yanzhengma, smsCode(phone, sent));
		type(again, R.id.password, "xyz");
		type(again, R.id.password_aggin, "xyz");
		again.findViewById(R.id.agree).performClick();
		click(again, R.id.register_btn);
		// With a fresh valid code and matching passwords, only the server's answer for an already
		// registered phone refuses this attempt.
		awaitToast("该账号已注册！");
	}

	@Test
	public void smsLoginStoresPrefsAndWrongCodeIsRefused() {
		String phone = newPhone();
		// The account and its profile are created directly through the server calls, bypassing the
		// UI. XGZZ sets xm and yqm, which the SMS login must then copy into prefs.
		call("function=Register&username=" + phone + "&pwd=pw1");
		call("function=XGZZ&uid=" + call("function=Login&uname=" + phone + "&pwd=pw1").get("uid").getAsString()
				+ "&xb=&xm=Zhao&szd=&sfz=&yqm=5678");
		NewLoginActivity login = Robolectric.setupActivity(NewLoginActivity.class);
		type(login, R.id.phone_number, phone);
		assertEquals("请输入验证码！", click(login, R.id.login_btn));
		click(login, R.id.yzmbtn);
		String code = smsCode(phone, null);
		// Appending a digit makes a code that can't match.
		type(login, R.id.yanzhengma, code + "1");
		assertEquals("验证码错误！", click(login, R.id.login_btn));
		type(login, R.id.yanzhengma, code);
		// The right code typed with a different phone is refused, so a code is bound to its
		// number.
		type(login, R.id.phone_number, newPhone());
		assertEquals("验证码错误！", click(login, R.id.login_btn));
		type(login, R.id.phone_number, phone);
		click(login, R.id.login_btn);
		assertStarted(MainActivity.class, awaitStarted(login));
		assertEquals("Zhao", prefs().getString("xm", ""));
		assertEquals("5678", prefs().getString("yqm", ""));
		// sh comes back as "0" for an account whose setup never set it.
		assertEquals("0", prefs().getString("sh", ""));
		assertEquals(phone, prefs().getString("UserName", ""));
	}

	@Test
	public void passwordLoginChecksAndWrongPasswordFails() {
		String phone = newPhone();
		call("function=Register&username=" + phone + "&pwd=right1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// An empty username is reported before the password is checked.
		assertEquals("请输入用户名！", click(login, R.id.login_btn));
		type(login, R.id.username, phone);
		assertEquals("请输入密码！", click(login, R.id.login_btn));
		type(login, R.id.password, "wrong1");
		click(login, R.id.login_btn);
		awaitToast("登录失败！");
		// A failed login stores nothing, and the same screen accepts a retry with the right
		// password.
		assertFalse(prefs().getBoolean("isLogin", false));
		type(login, R.id.password, "right1");
		click(login, R.id.login_btn);
		assertStarted(MainActivity.class, awaitStarted(login));
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals(phone, prefs().getString("UserName", ""));
	}

	@Test
	public void findPasswordSetsTheNewOne() {
		String phone = newPhone();
		call("function=Register&username=" + phone + "&pwd=old111");
		NewLoginActivity login = Robolectric.setupActivity(NewLoginActivity.class);
		login.findViewById(R.id.find_pwd).performClick();
		// The reset screen is built from the intent the find_pwd click actually started, so it
		// gets whatever extras that click put in.
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(find, R.id.phone_number, phone);
		click(find, R.id.yzmbtn);
		type(find, R.id.yanzhengma, smsCode(phone, null));
		type(find, R.id.phone_number, newPhone());
		assertEquals("验证码错误！", click(find, R.id.register_btn));
		type(find, R.id.phone_number, phone);
		type(find, R.id.password, "new#22");
		type(find, R.id.password_aggin, "new#23");
		assertEquals("两次密码不一致！", click(find, R.id.register_btn));
		type(find, R.id.password_aggin, "new#22");
		click(find, R.id.register_btn);
		awaitToast("操作成功，请重新登录！");
		assertTrue(find.isFinishing());
		// # is sent as %23 because an unencoded # would end the query string there; Types "1" is a
		// successful login and "0" a failed one.
		assertEquals("1", call("function=Login&uname=" + phone + "&pwd=new%2322").get("Types").getAsString());
		// The old password no longer works, so the reset replaced it.
		assertEquals("0", call("function=Login&uname=" + phone + "&pwd=old111").get("Types").getAsString());
	}

	@Test
	public void invitationCodeBoxesSubmitAndSavedCodeShows() {
		login();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.yqm_btn).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class, open).setup().get();
		ViewGroup boxes = input.findViewById(R.id.code_layout);
		// The invitation code is typed into four separate boxes.
		assertEquals(4, boxes.getChildCount());
		boxes.getChildAt(0).requestFocus();
		((EditText) boxes.getChildAt(0)).setText("7");
		// Typing into a box moves focus on to the next one.
		assertTrue(boxes.getChildAt(1).isFocused());
		((EditText) boxes.getChildAt(1)).setText("3");
		((EditText) boxes.getChildAt(2)).setText("1");
		assertEquals("请输入完整邀请码！", click(input, R.id.submit_btn));
		// DEL in the empty last box clears the previous box, which held "1", and moves focus
		// there.
		boxes.getChildAt(3).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("", ((EditText) boxes.getChildAt(2)).getText().toString());
		assertTrue(boxes.getChildAt(2).isFocused());
		((EditText) boxes.getChildAt(2)).setText("9");
		((EditText) boxes.getChildAt(3)).setText("05");
		assertEquals("0", ((EditText) boxes.getChildAt(3)).getText().toString());
		click(input, R.id.submit_btn);
		awaitToast("发送成功！");
		assertEquals("7390", prefs().getString("yqm", ""));
		// Logging in again shows the server stored the same YQM, not just the local prefs.
		assertEquals("7390", call("function=Login&uname=" + prefs().getString("UserName", "") + "&pwd=pw123").get("YQM").getAsString());

		MainActivity back = Robolectric.setupActivity(MainActivity.class);
		// Once a code is saved, MainActivity hides the code button and shows the scan button.
		assertEquals(View.GONE, back.findViewById(R.id.yqm_btn).getVisibility());
		assertEquals(View.VISIBLE, back.findViewById(R.id.scan_btn).getVisibility());
		InputCodeActivity again = Robolectric.setupActivity(InputCodeActivity.class);
		ViewGroup saved = again.findViewById(R.id.code_layout);
		// Reopening shows the saved code in the boxes and hides submit, so a code can be sent only
		// once.
		assertEquals("9", ((EditText) saved.getChildAt(2)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.submit_btn).getVisibility());
	}

	@Test
	public void agreementFromRegisterAndFaqFromPersonalTab() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		reg.findViewById(R.id.agreement).performClick();
		// Register's agreement link sends no src, so the fallback page and title are used.
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.agreement_title));
		assertEquals("file:///android_asset/user_agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl());

		login();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personal_btn).performClick();
		// Idling the main looper lets the tab switch finish before the personal tab's views are
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.problem_layout).performClick();
		AgreementActivity faq = Robolectric.buildActivity(AgreementActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The FAQ entry passes its own title and src, which take the place of the fallback.
		assertEquals("常见问题", text(faq.getWindow().getDecorView(), R.id.agreement_title));
		assertEquals("file:///android_asset/problems.htm", shadowOf((WebView) faq.findViewById(R.id.agreement_webview)).getLastLoadedUrl());
	}

	@Test
	public void settingsCallNeedsPermissionAndConfirmDials() {
		login();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personal_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.set_layout).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String number = set.getString(R.string.service_phone);
		String[] call = {Manifest.permission.CALL_PHONE};
		int denied = PackageManager.PERMISSION_DENIED;
		set.findViewById(R.id.service_phone_layout).performClick();
		// Without the permission, the click requests CALL_PHONE with request code 3 instead of
		// showing the dialog.
		assertEquals(3, shadowOf(set).getLastRequestedPermission().requestCode);
		MainJobsTest.answer(set, denied);
		// With no rationale to show, a denial is treated as final and the toast points to the
		// settings.
		assertEquals("请到设置中放开权限，否则无法拨打电话！", ShadowToast.getTextOfLatestToast());
		// With a rationale available, the same denial gets the plain refusal toast instead.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(call[0], true);
		set.findViewById(R.id.service_phone_layout).performClick();
		MainJobsTest.answer(set, denied);
		assertEquals("拒绝授权将无法拨打电话！", ShadowToast.getTextOfLatestToast());
		// the refused number is dropped: a late grant dials nothing
		set.onRequestPermissionsResult(3, call, new int[] {0});
		assertFalse(ShadowDialog.getLatestDialog() instanceof CallDialog);
		set.findViewById(R.id.service_phone_layout).performClick();
		// A grant under another request code is ignored; only the reply to the pending code 3
		// request opens the dialog.
		set.onRequestPermissionsResult(2, call, new int[] {0});
		assertFalse(ShadowDialog.getLatestDialog() instanceof CallDialog);
		MainJobsTest.answer(set, PackageManager.PERMISSION_GRANTED);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.number)).getText().toString().endsWith(number));
		// Cancelling closes the dialog without dialing.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());

		// Once the permission is held, a click shows a new dialog at once, without asking.
		shadowOf(app).grantPermissions(call);
		set.findViewById(R.id.service_phone_layout).performClick();
		Dialog granted = ShadowDialog.getLatestDialog();
		assertTrue(granted != dialog && granted.isShowing());
		// Earlier started intents are cleared, so the next one read is the dial from the sure
		// button.
		shadowOf(set).clearNextStartedActivities();
		granted.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(set).getNextStartedActivity();
		// Confirming dials directly with ACTION_CALL on a tel: uri and closes the dialog.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
		assertFalse(granted.isShowing());
	}

	@Test
	public void feedbackChecksAndSendsThenLogOutClearsPrefs() {
		login();
		SetActivity set = Robolectric.setupActivity(SetActivity.class);
		set.findViewById(R.id.feedback_layout).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Content is checked before the phone, and the phone must have 11 digits.
		assertEquals("反馈内容不能为空！", click(feedback, R.id.send_btn));
		type(feedback, R.id.content, "App 很好用");
		assertEquals("手机号码不能为空！", click(feedback, R.id.send_btn));
		type(feedback, R.id.phone_number, "1390000");
		assertEquals("手机号码为11位！", click(feedback, R.id.send_btn));
		type(feedback, R.id.phone_number, newPhone());
		click(feedback, R.id.send_btn);
		awaitToast("操作成功！");
		assertTrue(feedback.isFinishing());
		// Reads the server's submissions list by reflection; the last entry is this send, with its
		// content under fknr.
		List<?> stored = (List<?>) field(server, "submissions");
		assertEquals("App 很好用", ((Map<?, ?>) stored.get(stored.size() - 1)).get("fknr"));

		set.findViewById(R.id.logout_layout).performClick();
		assertStarted(MainActivity.class, shadowOf(set).getNextStartedActivity());
		// Log out empties the whole UserInfo file, not just the login flag.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(set.isFinishing());
	}
}
