/*
 * Checks MainActivity's home tab against the server's data and against per-test replies set with
 * answer. It covers the banner's pages and dots, the three ad pictures, the limited-time
 * countdown, and the newest, hot and VIP product sections. Clicks are judged by the next started
 * intent: NewLoginActivity before login and VideoDetailActivity with the product's spid after.
 * Some tests set private HomeFragment counters and call its countdownHandler by reflection to
 * drive one tick directly.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veltanix.ixiakan.R;
import com.veltanix.kuaizhuanqian.net.AppUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The home tab's banner, ad pictures, limited-time card and product sections. */
public class HomeJobsTest extends HomeTestBase {

	@Test
	public void bannerBuildsPagesAndDotsAdvancesAndWrapsAndOpensTheAd() {
		MainActivity main = main(false);
		View root = root(main);
		ViewPager pager = root.findViewById(R.id.ad);
		await(() -> pager.getAdapter() != null);
		// The server's banner data gives three pages; dot2 being visible while dot3 is gone shows
		// there is one dot per page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, root.findViewById(R.id.ad_dot2).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.ad_dot3).getVisibility());
		// After this lifecycle cycle the banner must still advance by itself, which the wait for
		// page 0 below depends on.
		opened.get(0).pause().stop().restart().resume();
		pager.setCurrentItem(2);
		assertEquals(R.drawable.dot_focused, background(root.findViewById(R.id.ad_dot2)));
		// From page 2, the last, the automatic advance wraps to page 0 and moves the focused dot
		// back to dot0.
		await(() -> pager.getCurrentItem() == 0);
		assertEquals(R.drawable.dot_focused, background(root.findViewById(R.id.ad_dot0)));
		assertEquals(R.drawable.dot_normal, background(root.findViewById(R.id.ad_dot2)));
		String urls = "";
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			urls += started(main, "url");
		}
		// The string holds one entry per page clicked; the regex requires each to open
		// WebViewActivity on ad page 1, 2 or 3, and ad 1 must be among them.
		assertTrue(urls, urls.matches("(WebViewActivity http://127.0.0.1:\\d+/page/ad/[123])+") && urls.contains("/ad/1"));
	}

	@Test
	public void threeAdPicturesFillTheirSlotsAndOpenTheirAds() {
		MainActivity main = main(false);
		View root = root(main);
		int[] slots = {R.id.ad_pic1, R.id.ad_pic2, R.id.ad_pic3};
		for (int i = 0; i < 3; i++) {
			View pic = root.findViewById(slots[i]);
			await(pic::hasOnClickListeners);
			pic.performClick();
			// Slot i opens ad page 4 + i, so the three pictures open pages 4, 5 and 6.
			assertTrue(awaitStarted(main).getStringExtra("url").endsWith("/page/ad/" + (4 + i)));
		}
	}

	@Test
	public void limitedTimeCardCountsDownAndOpensTheProductOrLogin() {
		MainActivity main = main(false);
		View root = root(main);
		await(() -> text(root, R.id.xsqk_title).equals("空气炸锅限时抢"));
		assertEquals("限时五折", text(root, R.id.xsqk_fbt));
		assertEquals("800虾", text(root, R.id.xsqk_price));
		// The day count is shown with two digits.
		assertEquals("01", text(root, R.id.day));
		String sec = text(root, R.id.sec);
		// The seconds text changing shows that the countdown ticks on its own.
		await(() -> !text(root, R.id.sec).equals(sec));
		root.findViewById(R.id.xsqk_pic).performClick();
		// Before login, the card opens the login screen instead of the product.
		assertEquals("NewLoginActivity", started(main, null));
		login();
		root.findViewById(R.id.xsqk_pic).performClick();
		assertEquals("VideoDetailActivity 108", started(main, "spid"));
	}

	@Test
	public void newestHotAndVipItemsOpenTheirProductsOrLogin() {
		MainActivity main = main(false);
		View root = root(main);
		ViewGroup gallery = root.findViewById(R.id.mygallery);
		GridView grid = root.findViewById(R.id.zrgg_gridview);
		await(() -> gallery.getChildCount() == 7 && grid.getChildCount() == 4 && text(root, R.id.zggg_title2).length() > 0);
		assertEquals("便携咖啡机", text(gallery.getChildAt(6), R.id.zxsx_title));
		assertEquals("剩余88次", text(grid.getChildAt(0), R.id.zrgg_sygk));
		assertEquals("专业跑鞋 400虾", text(root, R.id.zggg_title2) + " " + text(root, R.id.zggg_price2));
		gallery.getChildAt(1).findViewById(R.id.zxsx_pic).performClick();
		assertEquals("NewLoginActivity", started(main, null));
		login();
		gallery.getChildAt(1).findViewById(R.id.zxsx_pic).performClick();
		assertEquals("VideoDetailActivity 102", started(main, "spid"));
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("VideoDetailActivity 104", started(main, "spid"));
		root.findViewById(R.id.zggg_pic2).performClick();
		assertEquals("VideoDetailActivity 106", started(main, "spid"));
	}

	@Test
	public void bannerShowsOnePageAndDotPerAdUpToThree() throws Exception {
		String ad = "{\"FMediaName\":\"a\",\"FMediaImgPath\":\"\",\"url\":\"u\"}";
		// The replies hold 1, 2 and 4 ads, while pages expects 1, 2 and 3, so ads beyond the third
		// get no page and dot3 stays gone.
		String[] replies = {ad, ad + "," + ad, ad + "," + ad + "," + ad + "," + ad};
		int[] pages = {1, 2, 3};
		for (int n = 0; n < 3; n++) {
			answer("function=GGlist&types=1", "[{\"Types\":\"1\",\"date\":[" + replies[n] + "]}]");
			View root = root(main(false));
			ViewPager pager = root.findViewById(R.id.ad);
			await(() -> pager.getAdapter() != null);
			assertEquals(pages[n], pager.getAdapter().getCount());
			assertEquals(pages[n] > 0, root.findViewById(R.id.ad_dot0).getVisibility() == View.VISIBLE);
			assertEquals(pages[n] > 1, root.findViewById(R.id.ad_dot1).getVisibility() == View.VISIBLE);
			assertEquals(pages[n] > 2, root.findViewById(R.id.ad_dot2).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, root.findViewById(R.id.ad_dot3).getVisibility());
			// Stops this round's server and restores appUrl, so the next answer starts a new one
			// carrying only the next round's reply.
			useStandIn();
		}
	}

	@Test
	public void adPictureSlotFollowsTheAdsNameNotTheRequest() throws Exception {
		// The types=2 request is answered with one FMediaName and the types=4 request with
		// another; pic1 then opens the types=4 ad and pic3 the types=2 ad, so each slot is chosen
		// by name.
		answer("function=GGlist&types=2", "[{\"Types\":\"1\",\"date\":[{\"FMediaName\":\"下\",\"url\":\"two\"}]}]",
				"function=GGlist&types=4", "[{\"Types\":\"1\",\"date\":[{\"FMediaName\":\"上\",\"url\":\"four\"}]}]");
		MainActivity main = main(false);
		View pic1 = root(main).findViewById(R.id.ad_pic1);
		View pic3 = root(main).findViewById(R.id.ad_pic3);
		await(() -> pic1.hasOnClickListeners() && pic3.hasOnClickListeners());
		pic1.performClick();
		assertEquals("WebViewActivity four", started(main, "url"));
		pic3.performClick();
		assertEquals("WebViewActivity two", started(main, "url"));
	}

	@Test
	public void remainingTimeAndTheCountdownBorrowFromMinutesHoursAndDays() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The deadline is the current whole second plus 90062 = 86400 + 3600 + 60 + 2, but the
		// elapsed milliseconds take away part of a second, so the floor is 90061, which is 1 day,
		// 1 hour, 1 minute and 1 second.
		long[] left = AppUtils.getRemainingTime(df.format(new Date((System.currentTimeMillis() / 1000 + 90062) * 1000)));
		assertEquals("1 1 1 1", left[0] + " " + left[1] + " " + left[2] + " " + left[3]);
		assertTrue(AppUtils.isDateBeforeNow("2000/01/01 00:00:00"));

		MainActivity main = main(false);
		View root = root(main);
		HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment);
		// Each row sets the counters before one tick, and the expected text shows the borrow: 30 s
		// becomes 29 s, 5 min becomes 4:59, 2 h becomes 1:59:59, and 1 day becomes 0 days
		// 23:59:59.
		long[][] before = {{0, 0, 0, 30}, {0, 0, 5, 0}, {0, 2, 0, 0}, {1, 0, 0, 0}};
		String[] after = {"00 00 00 29", "00 00 04 59", "00 01 59 59", "00 23 59 59"};
		for (int i = 0; i < before.length; i++) {
			String[] names = {"dayCount", "hourCount", "minuteCount", "secondCount"};
			for (int k = 0; k < 4; k++) {
				Field f = HomeFragment.class.getDeclaredField(names[k]);
				f.setAccessible(true);
				f.setLong(home, before[i][k]);
			}
			Field h = HomeFragment.class.getDeclaredField("countdownHandler");
			h.setAccessible(true);
			((Handler) h.get(home)).handleMessage(new Message());
			assertEquals(after[i], text(root, R.id.day) + " " + text(root, R.id.hour) + " " + text(root, R.id.min) + " " + text(root, R.id.sec));
		}
	}

	@Test
	public void passedDeadlineShowsZeros() throws Exception {
		answer("function=XSQKlist", "[{\"Types\":\"1\",\"date\":[{\"spid\":\"110\",\"FMediaName\":\"已结束\",\"ggqx\":\"2000/01/01 00:00:00\"}]}]");
		View root = root(main(false));
		await(() -> text(root, R.id.xsqk_title).equals("已结束"));
		// A deadline in the past shows single-digit zeros, unlike the two-digit text of a running
		// countdown.
		assertEquals("0 0 0 0", text(root, R.id.day) + " " + text(root, R.id.hour) + " " + text(root, R.id.min) + " " + text(root, R.id.sec));
	}

	@Test
	public void emptyAdSlotAndLimitedTimeRepliesLeaveTheirViews() throws Exception {
		answer("function=GGlist&types=2", "[{\"Types\":\"1\",\"date\":[]}]",
				"function=XSQKlist", "[{\"Types\":\"1\",\"date\":[]}]");
		View root = root(main(false));
		// Waits for the other two slots and the VIP title, so all replies have been handled before
		// absence is checked.
		await(() -> root.findViewById(R.id.ad_pic2).hasOnClickListeners() && root.findViewById(R.id.ad_pic3).hasOnClickListeners()
				&& text(root, R.id.zggg_title2).length() > 0);
		// The empty types=2 reply leaves ad_pic1 without a listener, and the empty XSQKlist reply
		// leaves the title blank.
		assertFalse(root.findViewById(R.id.ad_pic1).hasOnClickListeners());
		assertEquals("", text(root, R.id.xsqk_title));
	}

	/** The time left that the limited-time card shows, in seconds. */
	private static long shownSeconds(View root) {
		// Example: 01 d, 02 h, 03 min, 04 s gives ((1*24 + 2)*60 + 3)*60 + 4 = 93784 seconds.
		return ((Long.parseLong(text(root, R.id.day)) * 24 + Long.parseLong(text(root, R.id.hour))) * 60
				+ Long.parseLong(text(root, R.id.min))) * 60 + Long.parseLong(text(root, R.id.sec));
	}

	@Test
	public void countdownKeepsOneTickASecondWhenTheViewIsMadeAgain() throws Exception {
		MainActivity main = main(false);
		HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment);
		await(() -> text(root(main), R.id.xsqk_title).length() > 0);
		// Detaching and then attaching rebuilds the fragment's view while keeping the fragment
		// itself, which is where a second countdown timer could start.
		main.getFragmentManager().beginTransaction().detach(home).commitNow();
		main.getFragmentManager().beginTransaction().attach(home).commitNow();
		await(() -> text(home.getView(), R.id.xsqk_title).length() > 0 && shownSeconds(home.getView()) > 0);
		long before = shownSeconds(home.getView());
		Thread.sleep(4000);
		// One looper pass delivers the ticks posted during the sleep.
		await(() -> true);
		long passed = before - shownSeconds(home.getView());
		// Four seconds of wall time must count between 2 and 6 seconds; two timers running would
		// count about eight.
		assertTrue(passed + " s counted in 4 s", passed >= 2 && passed <= 6);
	}

	@Test
	public void vipSlotsShowZeroOneOrTwoEntries() throws Exception {
		String item = "{\"spid\":\"106\",\"FMediaName\":\"专业跑鞋\",\"zcs\":\"30\",\"bgkcs\":\"2\",\"ggjz\":\"400\"}";
		answer("function=SPlist&types=4&top=2", "[{\"Types\":\"1\",\"date\":[]}]");
		View root = root(main(false));
		// With zero entries the VIP pictures and prices are hidden.
		await(() -> root.findViewById(R.id.zggg_pic1).getVisibility() == View.GONE);
		assertEquals(View.GONE, root.findViewById(R.id.zggg_price2).getVisibility());
		useStandIn();
		answer("function=SPlist&types=4&top=2", "[{\"Types\":\"1\",\"date\":[" + item + "]}]");
		View one = root(main(false));
		await(() -> text(one, R.id.zggg_title1).equals("专业跑鞋"));
		// The remaining count is zcs minus bgkcs, 30 - 2 = 28, and the price comes from ggjz.
		assertEquals("剩余28次 400虾", text(one, R.id.zggg_sygk1) + " " + text(one, R.id.zggg_price1));
		assertEquals(View.GONE, one.findViewById(R.id.zggg_pic2).getVisibility());
		assertEquals(View.VISIBLE, one.findViewById(R.id.zggg_pic1).getVisibility());
	}

	@Test
	public void hotGridKeepsFourCellsAndAFailedReplyToasts() throws Exception {
		String item = "{\"spid\":\"101\",\"FMediaName\":\"水果\",\"zcs\":\"100\",\"bgkcs\":\"12\"}";
		// The hot grid gets two items but still shows four cells, the last two blank; the newest
		// list's reply has Types "0", which raises the failure toast and leaves the gallery empty.
		answer("function=SPlist&types=3&top=4", "[{\"Types\":\"1\",\"date\":[" + item + "," + item + "]}]",
				"function=SPlist&types=1&top=7", "[{\"Types\":\"0\"}]");
		// The user is logged in, so the null start below comes from the blank cell and not from a
		// login redirect.
		login();
		MainActivity main = main(false);
		View root = root(main);
		GridView grid = root.findViewById(R.id.zrgg_gridview);
		await(() -> grid.getChildCount() == 4 && text(grid.getChildAt(1), R.id.zrgg_title).equals("水果"));
		assertEquals("", text(grid.getChildAt(2), R.id.zrgg_title));
		assertEquals("", text(grid.getChildAt(3), R.id.zrgg_sygk));
		// a blank cell opens nothing
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		awaitToast("获取数据失败！");
		assertEquals(0, ((ViewGroup) root.findViewById(R.id.mygallery)).getChildCount());
	}
}
