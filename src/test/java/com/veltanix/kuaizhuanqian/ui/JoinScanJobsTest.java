/*
 * Drives the join tab's ad booking and agent forms and the QR scanner screen through Robolectric,
 * after a login from the shared test base. Each form test clicks send through checkEmptyFields
 * until every required field is filled, then finishes the one picker step left and expects the
 * success toast and a finishing screen. The scanner tests build a camera frame with frame, pass it
 * to the preview callback of the camera the activity opened in scanner, and check the outcome: a
 * web page for a link, a toast for plain text, and a released camera either way.
 */
package com.veltanix.kuaizhuanqian.ui;

import static com.veltanix.kuaizhuanqian.ui.PersonalJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltanix.ixiakan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

public class JoinScanJobsTest extends AppTestBase {

	/** Clicks send with each field filled in turn, expecting the toast of the next empty one. */
	static void checkEmptyFields(Activity form, int[] fields, String[] values, String[] toasts) {
		// Toasts run one past the fields. With three fields and four toasts, each of the first
		// three clicks meets the toast for the field that is still empty and then fills it. The
		// fourth click, with every field filled, meets the toast for the step no text field
		// covers. The order of fields and toasts must therefore match the order the form checks
		// them in.
		for (int i = 0; i < toasts.length; i++) {
			form.findViewById(R.id.send_btn).performClick();
			awaitToast(toasts[i]);
			if (i < fields.length) {
				((EditText) form.findViewById(fields[i])).setText(values[i]);
			}
		}
	}

	@Test
	public void pushAdFromJoinTabChecksEachFieldPicksDateAndSends() throws Exception {
		login();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.registration_btn).performClick();
		// The join tab's content appears only after the tab switch, so the test waits for the
		// booking button to exist before clicking it.
		await(() -> main.findViewById(R.id.ad_yuyue_btn) != null);
		main.findViewById(R.id.ad_yuyue_btn).performClick();
		PushAdActivity ad = next(main);
		checkEmptyFields(ad, new int[] {R.id.contact, R.id.phone, R.id.adcontent},
				new String[] {"张三", "13800000000", "夏季 新品推广"},
				new String[] {"请输入联系人！", "请输入联系电话！", "请输入广告内容！", "请选择投放日期！"});
		DateButton date = ad.findViewById(R.id.date);
		date.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(2027, 2, 9);
		// Cancelling must leave the button's text empty. The main looper is idled so any posted
		// dialog work has run before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", date.getText().toString());
		date.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(2027, 2, 9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-03-09", date.getText().toString());
		ad.findViewById(R.id.send_btn).performClick();
		awaitToast("操作成功！");
		assertTrue(ad.isFinishing());
	}

	@Test
	public void joinAsAgentChecksEachFieldPicksRegionAndSends() throws Exception {
		login();
		Activity joinUs = PersonalJobsTest.row(PersonalJobsTest.personalTab(), R.id.tgtc_layout);
		joinUs.findViewById(R.id.join_yuyue_btn).performClick();
		JoinActivity join = next(joinUs);
		checkEmptyFields(join, new int[] {R.id.contact, R.id.phone, R.id.company, R.id.adress},
				new String[] {"李四", "13900000000", "星光 & 传媒", "人民路 1 号"},
				new String[] {"请输入联系人！", "请输入联系电话！", "请输入公司名称！", "请输入公司地址！", "请输入代理区域！"});
		join.findViewById(R.id.area).performClick();
		// The region field opens its picker for a result with request code 101. The test builds
		// that picker from the same intent and clicks its third row, which finishes it with result
		// code 102.
		IntentForResult pick = shadowOf(join).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		ShowRegionActivity regions = Robolectric.buildActivity(ShowRegionActivity.class, pick.intent).setup().get();
		ListView list = regions.findViewById(R.id.region_listview);
		list.performItemClick(null, 2, 2);
		assertTrue(regions.isFinishing());
		assertEquals(102, shadowOf(regions).getResultCode());
		// The picker's own result is delivered back to the form, so the area field shows the
		// chosen province. A cancelled result with no data afterwards must leave that text as it
		// was.
		shadowOf(join).receiveResult(pick.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
		assertEquals("广东省", text(join.getWindow().getDecorView(), R.id.area));
		shadowOf(join).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("广东省", text(join.getWindow().getDecorView(), R.id.area));
		join.findViewById(R.id.send_btn).performClick();
		awaitToast("操作成功！");
		assertTrue(join.isFinishing());
	}

	/** An NV21 preview frame of the camera's preview size whose luminance holds a QR code of text. */
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a luminance plane of width*height bytes followed by an interleaved chroma
		// plane half that size, hence 3/2. For a 640x480 preview that is 307200 + 153600 = 460800
		// bytes. Filling with 255 starts every pixel white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// The code is encoded at half the preview height on each side. It is drawn a quarter
			// of the height down and a quarter of the width across, so in a 640x480 preview it is
			// 240 pixels square at rows 120 to 359 and columns 160 to 399, inside the frame. A
			// null text leaves the frame blank.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2,
					Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
					}
				}
			}
		}
		// Sets the chroma plane, which the first fill made 255, to the neutral 128, so the frame
		// has no colour and only luminance carries the code.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		return frame;
	}

	static CaptureActivity scanner(ActivityController<CaptureActivity> controller) {
		CaptureActivity capture = controller.setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// Robolectric's fake surface never reports its creation on its own, so each registered
		// callback is told the surface exists. The tests rely on this to get the activity's camera
		// previewing.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	@Test
	public void scanButtonOpensScannerThatOpensAScannedLink() throws Exception {
		login();
		app.getSharedPreferences("UserInfo", 0).edit().putString("yqm", "2468").commit();
		// Granting the camera permission up front lets the scan button start the scanner at once
		// instead of asking first.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.scan_btn).performClick();
		CaptureActivity capture = scanner(Robolectric.buildActivity(CaptureActivity.class, awaitStarted(main)));
		// The activity keeps its camera in a private field named camera. Reading it by reflection
		// lets the shadow feed frames and report preview and release state.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// A link in the code opens the web screen with the scan title and the decoded text as its
		// url. The scanner then finishes and releases the camera.
		shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.cn/promo?id=7"));
		Intent web = shadowOf(capture).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("扫一扫", web.getStringExtra("title"));
		assertEquals("https://example.cn/promo?id=7", web.getStringExtra("url"));
		assertTrue(capture.isFinishing() && shadowOf(camera).isReleased());
	}

	@Test
	public void scannerKeepsLookingUntilACodeThenToastsPlainTextAndReleasesOnPause() throws Exception {
		ActivityController<CaptureActivity> paused = Robolectric.buildActivity(CaptureActivity.class);
		Camera first = ReflectionHelpers.getField(scanner(paused), "camera");
		// Pausing a scanner whose surface was created must release the camera it opened.
		paused.pause();
		assertTrue(shadowOf(first).isReleased());
		CaptureActivity capture = scanner(Robolectric.buildActivity(CaptureActivity.class));
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A blank frame decodes to nothing, so the scanner stays open and keeps previewing.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertTrue(!capture.isFinishing() && shadowOf(camera).isPreviewing());
		// Plain text that is not a link is shown as a toast and opens no screen, yet still ends
		// the scan.
		shadowOf(camera).invokePreviewCallback(frame(camera, "会员码 8848"));
		assertEquals("会员码 8848", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(capture).getNextStartedActivity());
		assertTrue(capture.isFinishing() && shadowOf(camera).isReleased());
	}
}
