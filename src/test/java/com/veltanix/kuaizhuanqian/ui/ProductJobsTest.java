/*
 * Robolectric tests for the product page VideoDetailActivity, which open() starts with only a spid
 * extra, plus the web page's share button and the video list on TodayHotListActivity. Tests log
 * in, keep the uid in a field for per-user server checks such as scjz(), and compare what the page
 * shows with the server's own replies from call(...). Some tests reach into the server's seed data
 * or into activity fields by reflection through field(). One test changes a seed product and
 * restores it in a finally block.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.jcvideoplayer.lib.JCVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The product page opened as the home lists open it, and the video view. */
public class ProductJobsTest extends AppTestBase {
	/**
	 * Set by the tests that query per-user server state; tests that only log in leave it unset.
	 */
	private String uid;

	private ActivityController<VideoDetailActivity> open(String spid) {
		ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class,
				new Intent(app, VideoDetailActivity.class).putExtra("spid", spid)).setup();
		View root = c.get().getWindow().getDecorView();
		// The wait ends once the title is filled or any toast has appeared, so error cases such as
		// an unknown spid also return.
		await(() -> !text(root, R.id.video_title).isEmpty() || ShadowToast.getLatestToast() != null);
		return c;
	}

	/**
	 * Gives the server's collection state for this user and product: 1 when collected and 0 when
	 * not.
	 */
	private String scjz(String spid) {
		return call("function=SCJZ&uid=" + uid + "&spid=" + spid).get("Types").getAsString();
	}

	/**
	 * The resource id the collect button's current drawable was created from, as Robolectric
	 * records it.
	 */
	private int icon(View root) {
		return shadowOf(((ImageView) root.findViewById(R.id.collect_btn)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailFillsViewsAndRecordsTheView() {
		uid = login();
		View root = open("101").get().getWindow().getDecorView();
		JsonObject sp = call("function=ViewSP&spid=101");
		assertEquals("新鲜水果礼盒", text(root, R.id.video_title));
		assertEquals("产地直发", text(root, R.id.subtitle));
		assertEquals("适合人群:所有人", text(root, R.id.suitable_person));
		assertEquals("500虾", text(root, R.id.price));
		assertEquals("100", text(root, R.id.zcs));
		// The remaining count is 100 in total less ViewSP's bgkcs; for example, a bgkcs of 3 would
		// show 97.
		assertEquals("" + (100 - sp.get("bgkcs").getAsInt()), text(root, R.id.sycs));
		assertEquals(sp.get("spjj").getAsString(), shadowOf((android.webkit.WebView) root.findViewById(R.id.webview))
				.getLastLoadDataWithBaseURL().data);
		await(() -> root.findViewById(R.id.receivebtn).getVisibility() == View.VISIBLE);
		// Child 4 is the player's progress bar, which is hidden on the detail page.
		assertEquals(View.GONE, ((JCVideoPlayer) root.findViewById(R.id.videoplayer)).getChildAt(4).getVisibility());
		assertNull(ShadowToast.getLatestToast());
		// UpdateLL: the view is listed and its 虾 earned
		assertEquals("500", call("function=GetJFXJ&uid=" + uid).get("XJ").getAsString());
		assertEquals("101", call("function=LLList&uid=" + uid).getAsJsonArray("date").get(0).getAsJsonObject()
				.get("spid").getAsString());
	}

	@Test
	public void usedUpProductWithoutMp4HidesReceiveAndCouponsAndToasts() throws Exception {
		login();
		Object product = null;
		// Finds seed product 109 inside the server through reflection.
		for (Object p : (List<?>) field(field(server, "seed"), "products"))
			if ((int) field(p, "spid") == 109)
				product = p;
		Field video = product.getClass().getDeclaredField("video");
		video.setAccessible(true);
		// An address that is not mp4 makes the page toast an address error and hide both the
		// coupon button and the receive button.
		video.set(product, "clip.webm");
		try {
			View root = open("109").get().getWindow().getDecorView();
			awaitToast("视频地址错误！");
			await(() -> root.findViewById(R.id.coupons_btn).getVisibility() == View.GONE);
			assertEquals(View.GONE, root.findViewById(R.id.receivebtn).getVisibility());
		} finally {
			// Restores the seed so that later opens of 109 see an mp4 again.
			video.set(product, "clip.mp4");
		}
		// An unknown spid ends the wait in open() through its failure toast.
		open("999");
		awaitToast("获取数据失败！");
	}

	@Test
	public void collectThenUncollectAfterConfirm() throws Exception {
		uid = login();
		// Collecting 104 first leaves exactly one collection once 102 is removed, which the list
		// check at the end relies on.
		open("104").get().findViewById(R.id.collect_btn).performClick();
		await(() -> scjz("104").equals("1"));
		View root = open("102").get().getWindow().getDecorView();
		assertEquals(R.drawable.wsc_icon, icon(root));
		root.findViewById(R.id.collect_btn).performClick();
		// The icon flips as soon as it is clicked, before the server confirms; scjz then shows the
		// server's state.
		assertEquals(R.drawable.ysc_icon, icon(root));
		await(() -> scjz("102").equals("1"));
		// a new visit reads the state back through SCJZ
		View again = open("102").get().getWindow().getDecorView();
		await(() -> icon(again) == R.drawable.ysc_icon);
		again.findViewById(R.id.collect_btn).performClick();
		// Clicking an already collected product asks for confirmation; idling the main looper lets
		// the dialog's click handling run before the icon is checked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ysc_icon, icon(again));
		// The positive button removes the collection, as both the icon and the server show.
		again.findViewById(R.id.collect_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wsc_icon, icon(again));
		await(() -> scjz("102").equals("0"));
		// 收藏 lists exactly what is still collected, and a row opens it
		Activity collections = PersonalJobsTest.row(PersonalJobsTest.personalTab(), R.id.colleciton_layout);
		ListView rows = PersonalJobsTest.awaitRows(collections, 1);
		assertEquals("春季新款外套", PersonalJobsTest.cell(rows, 0, R.id.name));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals("104", awaitStarted(collections).getStringExtra("spid"));
	}

	@Test
	public void couponPopupClaimsAndRefreshes() {
		// the one 限量大额券 goes to someone else first
		login();
		// A Login with a fresh phone number gives the other uid, which claims coupon 2 of product
		// 101.
		call("function=UpdateMyYHJ&uid=" + call("function=Login&uname=" + newPhone() + "&pwd=").get("uid").getAsString()
				+ "&spid=101&yhjid=2");
		uid = login();
		VideoDetailActivity activity = open("101").get();
		// Waits, through the activity's coupons field, until both coupons of 101 are held before
		// the popup opens.
		await(() -> ((List<?>) field(activity, "coupons")).size() == 2);
		activity.findViewById(R.id.coupons_btn).performClick();
		// The popup is the most recently added window, so its list is taken from the last window
		// view.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView list = windows.get(windows.size() - 1).findViewById(R.id.listview);
		await(() -> list.getChildCount() == 2 && text(list.getChildAt(1), R.id.receive_btn).equals("点击领取"));
		View first = list.getChildAt(0);
		assertEquals("水果满减券", text(first, R.id.yhqmc));
		assertEquals("满100使用", text(first, R.id.coupon_rule));
		assertEquals("2026-12-01至2027-12-31", text(first, R.id.time));
		assertEquals("点击领取", text(first, R.id.receive_btn));
		// A successful claim relabels the row as claimed, drops its click listener and shows state
		// 1 on the server.
		first.findViewById(R.id.receive_btn).performClick();
		awaitToast("优惠券领取成功！");
		await(() -> text(list.getChildAt(0), R.id.receive_btn).equals("已领取"));
		assertFalse(list.getChildAt(0).findViewById(R.id.receive_btn).hasOnClickListeners());
		assertEquals("1", call("function=GetMyYhjZt&uid=" + uid + "&spid=101&yhjid=1").get("Types").getAsString());
		// Coupon 2 is already taken, so this claim fails and the label stays as it was.
		list.getChildAt(1).findViewById(R.id.receive_btn).performClick();
		awaitToast("优惠券领取失败！");
		assertEquals("点击领取", text(list.getChildAt(1), R.id.receive_btn));
	}

	@Test
	public void shareWithoutWeChatToasts() {
		uid = login();
		// Robolectric's package manager has no client installed for sharing, so the share toasts
		// that the client is missing.
		open("103").get().getWindow().getDecorView().findViewById(R.id.share_btn).performClick();
		awaitToast("您还未安装微信客户端");
		// The reset means the next awaitToast can match only a toast from the web page.
		ShadowToast.reset();
		String url = call("function=JDTJlist&lb=1").getAsJsonArray("date").get(0).getAsJsonObject().get("url").getAsString();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("title", "经典推荐").putExtra("url", url)).setup().get();
		View share = web.findViewById(R.id.share_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		awaitToast("您还未安装微信客户端");
	}

	@Test
	public void reservationDialogAndBuyNow() {
		uid = login();
		VideoDetailActivity activity = open("104").get();
		// The reservation button shows an AppointmentDialog; confirming it toasts success and
		// dismisses it.
		activity.findViewById(R.id.yuyue).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppointmentDialog && dialog.isShowing());
		dialog.findViewById(R.id.appointment_sure).performClick();
		awaitToast("预约成功！");
		assertFalse(dialog.isShowing());
		// Buy now opens WebViewActivity with the product-info title and the product url from
		// ViewSP.
		activity.findViewById(R.id.buy_now).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("商品信息", web.getStringExtra("title"));
		assertEquals(call("function=ViewSP&spid=104").get("url").getAsString(), web.getStringExtra("url"));
		ShadowToast.reset();
		// Clearing the login preferences makes the same confirmation fail.
		app.getSharedPreferences("UserInfo", 0).edit().clear().commit();
		activity.findViewById(R.id.yuyue).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.appointment_sure).performClick();
		awaitToast("预约失败！");
		ShadowToast.reset();
		// Cancelling dismisses the dialog without any toast.
		Dialog cancelled = new AppointmentDialog(activity, "104");
		cancelled.show();
		cancelled.findViewById(R.id.appointment_cancel).performClick();
		assertFalse(cancelled.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoTabPlaysOneAtATimeAndStopsOnPause() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each player's shadow in creation order, so index 0 is the first player started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		String url = call("function=JDTJlist&lb=2").getAsJsonArray("date").get(0).getAsJsonObject().get("url").getAsString();
		// The first row's url is given 5000 ms of media with a 100 ms preparation delay, so idling
		// 300 ms lets it prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
		ActivityController<TodayHotListActivity> c = Robolectric.buildActivity(TodayHotListActivity.class).setup();
		ListView list = c.get().findViewById(R.id.listview);
		await(() -> list.getChildCount() == 2);
		// the player's children: surface, thumbnail, title, start button, progress bar
		JCVideoPlayer first = list.getChildAt(0).findViewById(R.id.videoplayer);
		JCVideoPlayer second = list.getChildAt(1).findViewById(R.id.videoplayer);
		assertEquals(View.VISIBLE, first.getChildAt(4).getVisibility());
		first.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());
		assertEquals(State.STARTED, players.get(0).getState());
		assertEquals("暂停", ((TextView) first.getChildAt(3)).getText().toString());
		// Starting the second player releases the first, which ends, and starts the second.
		second.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(State.END, players.get(0).getState());
		assertEquals(State.STARTED, players.get(1).getState());
		// Pausing the activity releases the playing player and resets its button label to play.
		c.pause();
		assertEquals(State.END, players.get(1).getState());
		assertEquals("播放", ((TextView) second.getChildAt(3)).getText().toString());
	}
}
