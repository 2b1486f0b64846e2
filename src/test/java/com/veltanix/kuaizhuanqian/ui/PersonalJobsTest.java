/*
 * Robolectric tests that drive the personal tab of MainActivity and the pages it opens: cash and
 * coin details, withdrawal, view records, coupons, the avatar from camera or album, person info,
 * collections and the promotion page. Most tests log in, set up server state with call(...)
 * requests, open the tab with personalTab(), and follow a row with row(). row() clicks a view and
 * then builds, through next(), whatever activity that click started. Lists are read with
 * awaitRows() and cell(), which render fresh row views from the adapter, so the checks do not
 * depend on which rows are on screen. The helpers are static so ProductJobsTest can reuse them.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.dto.JbmxDataDto;
import com.veltanix.kuaizhuanqian.dto.TxjlDataDto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class PersonalJobsTest extends AppTestBase {

	/** The started activity of the next intent the given one started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = awaitStarted(from);
		// The class comes from the intent's component name, so T is unchecked: a caller that
		// assigns the result to the wrong activity type fails with ClassCastException at its own
		// assignment, not here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() creates, starts and resumes the activity with the captured intent, so extras
		// such as spid reach it as they would on a device.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Passing a null convert view makes the adapter inflate a new row, so any row can be read
	 * whether or not the ListView has laid it out.
	 */
	static String cell(ListView list, int row, int id) {
		return text(list.getAdapter().getView(row, null, list), id);
	}

	/**
	 * The wait needs an adapter and exactly count items, so a list that grows past count never
	 * meets the condition.
	 */
	static ListView awaitRows(Activity activity, int count) {
		ListView list = activity.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** MainActivity on the personal tab, chosen with its tab button. */
	static ActivityController<MainActivity> personalTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.personal_btn).performClick();
		// The tab's views appear only after the click has switched fragments, so callers wait for
		// the cash field before they look anything up.
		await(() -> main.get().findViewById(R.id.xianjin) != null);
		return main;
	}

	/**
	 * Clicks the view with the given id on the tab, then returns the activity that the click
	 * started.
	 */
	static Activity row(ActivityController<MainActivity> main, int id) throws Exception {
		main.get().findViewById(id).performClick();
		return next(main.get());
	}

	@Test
	public void personalTabShowsPrefsThenGetJFXJOnResume() {
		String uid = login();
		ActivityController<MainActivity> main = personalTab();
		View root = main.get().getWindow().getDecorView();
		// The username is read straight from the UserInfo preferences, before any server reply.
		assertEquals(app.getSharedPreferences("UserInfo", 0).getString("UserName", null), text(root, R.id.username));
		await(() -> text(root, R.id.xianjin).equals("0") && text(root, R.id.jinbi).equals("0"));
		// Viewing product 101 earns 500 cash and the sign-in adds 10 coins, but the tab on screen
		// keeps its old totals until it resumes.
		call("function=UpdateLL&uid=" + uid + "&spid=101");
		call("function=UpdateQianDao&uid=" + uid + "&jb=10");
		// Pausing and resuming refetches the totals, and the new cash total is also written back
		// to the xj preference.
		main.pause().resume();
		await(() -> text(root, R.id.xianjin).equals("500") && text(root, R.id.jinbi).equals("10"));
		assertEquals("500", app.getSharedPreferences("UserInfo", 0).getString("xj", null));
	}

	@Test
	public void cashAndCoinDetailsSignTheirRows() throws Exception {
		String uid = login();
		// Two views give 1000 cash and the withdrawal of 8 then takes all 1000, so the tab shows 0
		// while the cash detail lists three rows.
		call("function=UpdateLL&uid=" + uid + "&spid=101");
		call("function=UpdateLL&uid=" + uid + "&spid=102");
		call("function=TXSQ&sqzh=a@b.cn&zhm=Li&sqje=8&uid=" + uid);
		call("function=UpdateQianDao&uid=" + uid + "&jb=10");
		ActivityController<MainActivity> main = personalTab();
		View root = main.get().getWindow().getDecorView();
		await(() -> text(root, R.id.xianjin).equals("0"));
		Activity cash = row(main, R.id.xj_layout);
		assertEquals("0", text(cash.getWindow().getDecorView(), R.id.zijin));
		// Rows run newest first: the withdrawal as -1000, then +500 for product 102, then the row
		// for 101, titled with that product's name.
		ListView rows = awaitRows(cash, 3);
		assertEquals("-1000", cell(rows, 0, R.id.num));
		assertEquals("+500", cell(rows, 1, R.id.num));
		assertEquals("观看广告：新鲜水果礼盒", cell(rows, 2, R.id.title));
		// The same tab controller then opens the coin detail, where earned coins carry a plus
		// sign.
		Activity coins = row(main, R.id.jb_layout);
		assertEquals("10", text(coins.getWindow().getDecorView(), R.id.jinbi));
		assertEquals("+10", cell(awaitRows(coins, 1), 0, R.id.num));
	}

	@Test
	public void withdrawChecksFieldsAndBalanceThenListsTheRecord() throws Exception {
		String uid = login();
		// Views of 101 and 103 give 1000 cash, which the page shows as 10.0 yuan available, at 100
		// cash per yuan.
		call("function=UpdateLL&uid=" + uid + "&spid=101");
		call("function=UpdateLL&uid=" + uid + "&spid=103");
		ActivityController<MainActivity> main = personalTab();
		View root = main.get().getWindow().getDecorView();
		await(() -> text(root, R.id.xianjin).equals("1000"));
		TixianActivity tixian = (TixianActivity) row(main, R.id.txgl_layout);
		View screen = tixian.getWindow().getDecorView();
		assertEquals("本月可提现金额：10.0元", text(screen, R.id.ktxje));
		// Ten is the default choice and arrives as 8.00, two less than the amount; fifty and
		// thirty arrive as 48.00 and 28.00 by the same rule.
		assertEquals("8.00", text(screen, R.id.daozhangjine));
		View submit = tixian.findViewById(R.id.tixian_btn);
		// Empty fields are checked in order, the account first and then the payee name, each with
		// its own toast.
		submit.performClick();
		awaitToast("支付宝账号不能为空！");
		((EditText) tixian.findViewById(R.id.zfb_username)).setText("reader.fan@163.com");
		submit.performClick();
		awaitToast("收款人姓名不能为空！");
		((EditText) tixian.findViewById(R.id.name)).setText("Li Na");
		tixian.findViewById(R.id.fifty).performClick();
		assertEquals("48.00", text(screen, R.id.daozhangjine));
		tixian.findViewById(R.id.thirty).performClick();
		assertEquals("28.00", text(screen, R.id.daozhangjine));
		// The amount choices exclude each other: picking thirty clears the selection on ten.
		assertTrue(tixian.findViewById(R.id.thirty).isSelected() && !tixian.findViewById(R.id.ten).isSelected());
		// Thirty exceeds the 10 available, so the request is refused for balance.
		submit.performClick();
		awaitToast("余额不足！");
		tixian.findViewById(R.id.ten).performClick();
		// Ten fits, so the request is accepted, the page finishes and the server's cash balance
		// drops to 0.
		submit.performClick();
		awaitToast("提现成功！");
		assertTrue(tixian.isFinishing());
		assertEquals("0", call("function=GetJFXJ&uid=" + uid).get("XJ").getAsString());

		// The record list still opens from the finishing page; its one row shows the account, the
		// after-fee amount 8 and the pending review state.
		tixian.findViewById(R.id.txjl_btn).performClick();
		TxjlListActivity records = next(tixian);
		ListView rows = awaitRows(records, 1);
		assertEquals("reader.fan@163.com", cell(rows, 0, R.id.sqzh));
		// The payee name is checked in the server's TXList reply rather than on the row.
		assertEquals("Li Na", call("function=TXList&uid=" + uid).getAsJsonArray("date").get(0).getAsJsonObject().get("zhm").getAsString());
		assertEquals("8虾", cell(rows, 0, R.id.sqje));
		assertEquals("待审核", cell(rows, 0, R.id.shzt));
	}

	@Test
	public void recordRowsNameEachReviewStateAndSignSpentCoins() {
		// The list is built without server data and gets a RecordAdapter over hand-made rows, so
		// only the adapter's formatting is checked.
		TxjlListActivity records = Robolectric.buildActivity(TxjlListActivity.class).setup().get();
		TxjlDataDto[] items = new TxjlDataDto[3];
		for (int i = 0; i < 3; i++) {
			items[i] = new TxjlDataDto();
			items[i].setSqzh("acc");
			items[i].setSqje("28");
			// Review states 0, 1 and 2 map to pending, rejected and approved, in that order.
			items[i].setShzt("" + i);
		}
		ListView list = records.findViewById(R.id.listview);
		list.setAdapter(records.new RecordAdapter(records, Arrays.asList(items)));
		assertEquals("待审核", cell(list, 0, R.id.shzt));
		assertEquals("审核不通过", cell(list, 1, R.id.shzt));
		assertEquals("审核通过", cell(list, 2, R.id.shzt));
		JBMXActivity coins = Robolectric.buildActivity(JBMXActivity.class).setup().get();
		JbmxDataDto spent = new JbmxDataDto();
		// A spent-coin row keeps its own minus sign; it shows "-20" and does not get a plus sign
		// added in front.
		spent.setLx("兑换");
		spent.setJb("-20");
		list = coins.findViewById(R.id.listview);
		list.setAdapter(coins.new RecordAdapter(coins, Arrays.asList(spent)));
		assertEquals("-20", cell(list, 0, R.id.num));
	}

	@Test
	public void viewRecordsListViewedProductsAndOpenTheProduct() throws Exception {
		String uid = login();
		ActivityController<MainActivity> main = personalTab();
		// With no views yet, the record page toasts that there is no data; it is finished before
		// the next open.
		Activity empty = row(main, R.id.lljl_layout);
		awaitToast("暂无数据！");
		empty.finish();
		call("function=UpdateLL&uid=" + uid + "&spid=101");
		call("function=UpdateLL&uid=" + uid + "&spid=102");
		// After views of 101 and then 102, rows run newest first: 102's name is on top and 101's
		// price of 500 is below it.
		Activity records = row(main, R.id.lljl_layout);
		ListView rows = awaitRows(records, 2);
		assertEquals("智能手表", cell(rows, 0, R.id.name));
		assertEquals("500虾", cell(rows, 1, R.id.price));
		// Clicking the second row opens the product page with that row's spid, 101.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent product = awaitStarted(records);
		assertEquals(VideoDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("101", product.getStringExtra("spid"));
	}

	@Test
	public void couponsListDetailAndUseOnce() throws Exception {
		String uid = login();
		ActivityController<MainActivity> main = personalTab();
		// With no coupons, the page toasts a fetch failure rather than the no-data message.
		row(main, R.id.wdkq_layout);
		awaitToast("获取数据失败！");
		// The user now holds coupon 1 for product 101 and coupon 3 for product 102.
		call("function=UpdateMyYHJ&uid=" + uid + "&spid=101&yhjid=1");
		call("function=UpdateMyYHJ&uid=" + uid + "&spid=102&yhjid=3");
		Activity coupons = row(main, R.id.wdkq_layout);
		ListView rows = awaitRows(coupons, 2);
		assertEquals("满100使用", cell(rows, 0, R.id.coupon_rule));
		assertEquals("点击使用", cell(rows, 0, R.id.use_btn));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.use_btn).performClick();
		CouponDetailActivity detail = next(coupons);
		View screen = detail.getWindow().getDecorView();
		assertEquals("水果满减券", text(screen, R.id.yhqmc));
		assertEquals("2026-12-01至2027-12-31", text(screen, R.id.time));
		assertEquals("立即使用", text(screen, R.id.use_btn));
		// Using the coupon changes its label to used and removes the click listener, so it can be
		// used only once.
		detail.findViewById(R.id.use_btn).performClick();
		awaitToast("优惠券使用成功！");
		assertEquals("已使用", text(screen, R.id.use_btn));
		assertFalse(detail.findViewById(R.id.use_btn).hasOnClickListeners());

		// A new list shows the first row as claimed, padded with spaces, and its detail opens
		// already used and without a listener.
		Activity again = row(main, R.id.wdkq_layout);
		rows = awaitRows(again, 2);
		assertEquals("  已领取  ", cell(rows, 0, R.id.use_btn));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.use_btn).performClick();
		CouponDetailActivity used = next(again);
		assertEquals("已使用", text(used.getWindow().getDecorView(), R.id.use_btn));
		assertTrue(!used.findViewById(R.id.use_btn).hasOnClickListeners());
	}

	/**
	 * Shared by the permission grants, the denials and the permission results fed in by hand.
	 */
	static final String[] CAMERA = {Manifest.permission.CAMERA};

	/**
	 * Writes a solid red JPEG of the given size at quality 90, creating missing parent folders;
	 * try-with-resources closes the stream even if compression throws.
	 */
	static void writePicture(File file, int width, int height) throws Exception {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Finds the PersonalFragment among the framework fragment manager's fragments, so tests can
	 * call its permission callback directly; the test fails if the tab is not attached.
	 */
	PersonalFragment fragment(MainActivity main) {
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PersonalFragment) {
				return (PersonalFragment) f;
			}
		}
		throw new AssertionError("no personal tab");
	}

	/**
	 * Clicking the avatar opens a popup, and the item is clicked in the latest popup window the
	 * application has shown.
	 */
	void tapPopup(MainActivity main, int id) {
		main.findViewById(R.id.touxiang_pic).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void avatarFromCameraIsClippedSavedAndShownOnResume() throws Exception {
		login();
		// The camera permission is already granted, so the take-photo item starts the capture
		// without asking.
		shadowOf(app).grantPermissions(CAMERA);
		ActivityController<MainActivity> main = personalTab();
		tapPopup(main.get(), R.id.take_photo);
		IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture is told to write to a fixed file under external storage; the test writes a
		// 900x600 picture there itself before returning RESULT_OK.
		File big = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ixiakan/touxiang/touxiang_big.jpg"), big);
		writePicture(big, 900, 600);
		shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		EditTouxiangActivity edit = next(main.get());
		// Confirming saves the clipped square as touxiang.jpg, deletes the big picture and
		// finishes the editor.
		edit.findViewById(R.id.sure_btn).performClick();
		assertTrue(edit.isFinishing());
		File saved = new File(Environment.getExternalStorageDirectory(), "ixiakan/touxiang/touxiang.jpg");
		assertTrue(saved.isFile() && !big.exists());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		View clip = edit.findViewById(R.id.id_clipImageLayout);
		// The frame is the clip layout's shorter side less 40dp, rounded to pixels: a 360x540
		// layout at density 2 gives 360 - 80 = 280, so the saved file must be 280x280.
		int frame = Math.min(clip.getWidth(), clip.getHeight()) - Math.round(40 * app.getResources().getDisplayMetrics().density);
		assertTrue(frame > 0 && bounds.outWidth == frame && bounds.outHeight == frame);
		// the 900x600 picture covers the whole frame, so the clip holds no band
		ImageView picture = (ImageView) ((ViewGroup) clip).getChildAt(0);
		RectF drawn = new RectF(picture.getDrawable().getBounds());
		picture.getImageMatrix().mapRect(drawn);
		// Integer division centres the frame and drops half a pixel when the difference is odd;
		// the half-pixel inset on each side absorbs that and float rounding.
		float left = (clip.getWidth() - frame) / 2, top = (clip.getHeight() - frame) / 2;
		assertTrue(drawn + " leaves part of the frame empty",
				drawn.contains(new RectF(left + .5f, top + .5f, left + frame - .5f, top + frame - .5f)));
		// After a resume the avatar must show a square bitmap whose width differs from the
		// placeholder's, which shows that the saved picture was loaded.
		RoundImageView avatar = main.get().findViewById(R.id.touxiang_pic);
		main.pause().resume();
		int placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.touxiang_icon).getWidth();
		await(() -> avatar.getDrawable() instanceof BitmapDrawable && shown(avatar).getWidth() == shown(avatar).getHeight()
				&& shown(avatar).getWidth() != placeholder);
	}

	static Bitmap shown(RoundImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void avatarCameraPermissionGrantedDeniedAndNeverAskAgain() {
		login();
		// With the camera denied, take-photo must request the permission, which Robolectric
		// records as a started request-permissions intent.
		shadowOf(app).denyPermissions(CAMERA);
		MainActivity main = personalTab().get();
		PersonalFragment personal = fragment(main);
		tapPopup(main, R.id.take_photo);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// A denial under request code 2 gives one toast while a rationale would still be shown,
		// and a go-to-settings toast once it would not, the never-ask-again case.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
		personal.onRequestPermissionsResult(2, CAMERA, denied);
		assertEquals("拒绝授权将无法拍照！", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], false);
		personal.onRequestPermissionsResult(2, CAMERA, denied);
		assertEquals("请到设置中放开权限，否则无法拍照！", ShadowToast.getTextOfLatestToast());
		// A grant under code 1 starts nothing, while the same grant under code 2 starts the camera
		// capture.
		personal.onRequestPermissionsResult(1, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		personal.onRequestPermissionsResult(2, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled capture toasts that the picture could not be got, as does the cancelled
		// album pick below.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("获取图片失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void avatarFromAlbumEditsThePickedFile() throws Exception {
		login();
		MainActivity main = personalTab().get();
		tapPopup(main, R.id.album);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("获取图片失败！", ShadowToast.getTextOfLatestToast());
		File picture = new File(app.getFilesDir(), "album.jpg");
		writePicture(picture, 300, 500);
		Uri picked = Uri.parse("content://gallery.example/images/7");
		// The picked content uri is resolved through the content resolver: this cursor has one
		// row, puts the DATA column at index 0, answers every string read with the file's path,
		// and does nothing on close.
		shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return picture.getPath();
			}

			@Override
			public void close() {
			}
		});
		// The editor must be started with that file path as its path extra.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent edit = awaitStarted(main);
		assertEquals(EditTouxiangActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(picture.getPath(), edit.getStringExtra("path"));
	}

	@Test
	public void personInfoOpensIndustryEducationAndIncomePages() throws Exception {
		login();
		Activity info = row(personalTab(), R.id.person_info_layout);
		assertEquals(PersonInfoActivity.class, info.getClass());
		// Rows and pages are paired by index, so reordering one array means reordering the other.
		int[] rows = {R.id.industry, R.id.education, R.id.monthly_income};
		Class<?>[] pages = {IndustryActivity.class, EducationActivity.class, MonthlyIncomeActivity.class};
		for (int i = 0; i < 3; i++) {
			info.findViewById(rows[i]).performClick();
			assertEquals(pages[i], next(info).getClass());
		}
	}

	@Test
	public void collectionRowWithNoCollectionsSaysNoData() throws Exception {
		login();
		// With nothing collected, the record page gets the collection title and a no-data toast.
		Activity collect = row(personalTab(), R.id.colleciton_layout);
		assertEquals("收藏", text(collect.getWindow().getDecorView(), R.id.record_list_title));
		awaitToast("暂无数据！");
	}

	@Test
	public void promotionPageOpensByItsIntent() {
		// Resolving the explicit intent checks that the activity is declared in the manifest
		// before it is built.
		Intent intent = new Intent(app, TuiGuangActivity.class);
		assertEquals(TuiGuangActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Activity page = Robolectric.buildActivity(TuiGuangActivity.class, intent).setup().get();
		assertTrue(shadowOf(page.getWindow().getDecorView()).innerText().contains("邀请好友注册并填写您的邀请码"));
	}
}
