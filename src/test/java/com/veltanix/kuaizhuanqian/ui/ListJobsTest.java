/*
 * Opens the home screen's shortcut lists, the sign-in and lucky-draw screens and the classify tab,
 * all loaded from the test server that HomeTestBase provides. Each test checks titles, row text,
 * item counts and which screen a click starts. Tests that need fixed data seed replies with
 * answer, or server state with call, before opening a screen. They then wait with await, because
 * the load fills adapters asynchronously. Clicks that need a signed-in user are tried once before
 * login, expecting the login screen, and once after.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.ixiakan.R;

import org.junit.Test;

import java.util.Collections;

/** The more lists, today hot, daily sign-in, lucky draw and the classify tab. */
public class ListJobsTest extends HomeTestBase {

	@Test
	public void moreListsOpenFromHomeAndOpenTheirItems() {
		MainActivity main = main(false);
		int[] buttons = {R.id.sygg_layout, R.id.zxsx_more_btn, R.id.zrgg_more_btn, R.id.vip_more_btn};
		// Each entry joins, with spaces, the list title, the type extra the home button put on its
		// intent, and the number of rows loaded. The entries follow the order of buttons.
		String[] expected = {"所有广告 0 10", "最新上线 1 8", "最热广告 3 4", "VIP广告 4 2"};
		Intent[] intents = new Intent[4];
		for (int i = 0; i < 4; i++) {
			root(main).findViewById(buttons[i]).performClick();
			intents[i] = awaitStarted(main);
			MoreAdvertisementActivity more = open(MoreAdvertisementActivity.class, intents[i]);
			ListView list = more.findViewById(R.id.listview);
			// The list fills asynchronously, so the count is read only after at least one row has
			// arrived.
			await(() -> list.getAdapter().getCount() > 0);
			assertEquals(expected[i], text(more.getWindow().getDecorView(), R.id.title) + " "
					+ intents[i].getStringExtra("type") + " " + list.getAdapter().getCount());
		}
		// Reopens the VIP list from its saved intent to test its rows and item clicks on their
		// own.
		MoreAdvertisementActivity vip = open(MoreAdvertisementActivity.class, intents[3]);
		ListView list = vip.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("智能手表|总次数：|50|剩余：|42|500虾|", row(list, 0));
		list.performItemClick(null, 1, 1);
		// started gives the started screen's simple name, followed by the named extra when one is
		// asked for. Before login an item starts the login screen; after login the same click
		// starts the detail screen with the item's spid.
		assertEquals("NewLoginActivity", started(main, null));
		login();
		list.performItemClick(null, 1, 1);
		assertEquals("VideoDetailActivity 106", started(main, "spid"));

		// An intent with only a title and no type lists articles. A clicked article opens the web
		// screen under that same title with the article's page URL.
		MoreAdvertisementActivity classic = open(MoreAdvertisementActivity.class,
				new Intent(app, MoreAdvertisementActivity.class).putExtra("titleStr", "经典推荐"));
		ListView articles = classic.findViewById(R.id.listview);
		await(() -> articles.getAdapter().getCount() == 2);
		assertEquals("挑选水果的五个窍门|经典推荐|2026-11-20|", row(articles, 0));
		articles.performItemClick(null, 1, 1);
		Intent web = awaitStarted(classic);
		assertEquals("经典推荐", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/page/article/2"));
	}

	@Test
	public void todayHotShowsVideosAndNewsThatOpenTheirPage() {
		MainActivity main = main(false);
		root(main).findViewById(R.id.gnzs_layout).performClick();
		TodayHotListActivity hot = open(TodayHotListActivity.class, awaitStarted(main));
		ListView list = hot.findViewById(R.id.listview);
		// The adapter is set only once data arrives, so the wait checks for null before counting.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(row(list, 1), row(list, 1).contains("空气炸锅快手菜"));
		// Switching to news reloads the same list. The wait looks for a news title in the first
		// row, because the count is 2 both before and after.
		hot.findViewById(R.id.news_layout).performClick();
		await(() -> list.getAdapter().getCount() == 2 && row(list, 0).contains("本周热门商品榜"));
		assertEquals(View.VISIBLE, hot.findViewById(R.id.news_line).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent web = awaitStarted(hot);
		assertEquals("今日热点", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("/page/article/5"));
	}

	@Test
	public void signInShowsStreakAndCoinsThatReachJfAndCoinDetailsOnceADay() {
		MainActivity main = main(false);
		root(main).findViewById(R.id.mrqd_layout).performClick();
		assertEquals("NewLoginActivity", started(main, null));
		String uid = login();
		for (int day = 0; day < 2; day++) {
			root(main).findViewById(R.id.mrqd_layout).performClick();
			QianDaoActivity sign = open(QianDaoActivity.class, awaitStarted(main));
			View root = sign.getWindow().getDecorView();
			assertEquals("+10|10金币|1|连续签到1天获得10金币", text(root, R.id.sy) + "|" + text(root, R.id.qdsyje) + "|"
					+ text(root, R.id.qiandao_number) + "|" + text(root, R.id.qiandao_show));
			// Opening the screen twice on one day must show a one-day streak and ten coins both
			// times, and the server's JF total must stay 10. The second opening adds nothing.
			await(() -> call("function=GetJFXJ&uid=" + uid).get("JF").getAsInt() == 10);
		}
		// The coin detail list then holds exactly one entry, the sign-in reward of +10.
		JBMXActivity coins = open(JBMXActivity.class, null);
		ListView list = coins.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0), row(list, 0).startsWith("签到奖励|") && row(list, 0).endsWith("|+10|"));
	}

	@Test
	public void signInScreenMarksEachDayOfTheStreak() {
		login();
		QianDaoActivity sign = open(QianDaoActivity.class,
				new Intent(app, QianDaoActivity.class).putExtra("ts", "3").putExtra("jb", "30"));
		int yellow = app.getResources().getColor(R.color.Yellow);
		int[] days = {R.id.one_day_str, R.id.two_day_str, R.id.three_day_str, R.id.four_day_str, R.id.five_day_str};
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 3, ((TextView) sign.findViewById(days[i])).getCurrentTextColor() == yellow);
		}
		assertEquals("连续签到3天获得30金币", text(sign.getWindow().getDecorView(), R.id.qiandao_show));
	}

	@Test
	public void luckyDrawListOpensDrawThenOrderThenAddresses() {
		MainActivity main = main(false);
		root(main).findViewById(R.id.zcpd_layout).performClick();
		assertEquals("NewLoginActivity", started(main, null));
		login();
		root(main).findViewById(R.id.zcpd_layout).performClick();
		ZCListActivity draws = open(ZCListActivity.class, awaitStarted(main));
		ListView list = draws.findViewById(R.id.listview);
		// Three draws load, and the third opens the draw screen. Its banner has three pages, so
		// the second dot is shown.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("一元抢智能手表|所需人次：|120|价值：|99900虾|", row(list, 0));
		list.performItemClick(null, 2, 2);
		ZCActivity draw = open(ZCActivity.class, awaitStarted(draws));
		ViewPager pager = draw.findViewById(R.id.ad);
		await(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.ad_dot2).getVisibility());
		assertEquals(4, ((ListView) draw.findViewById(R.id.listview)).getAdapter().getCount());
		// Clicking a banner page opens its ad page in the web screen, and the buy button opens the
		// order screen.
		pager.getChildAt(0).performClick();
		assertTrue(awaitStarted(draw).getStringExtra("url").contains("/page/ad/"));
		draw.findViewById(R.id.buybtn).performClick();
		OrderConfirmActivity order = open(OrderConfirmActivity.class, awaitStarted(draw));
		// Takes an opened screen through pause, stop, restart and resume. The banner must still
		// reach page 1 after this cycle.
		opened.get(2).pause().stop().restart().resume();
		await(() -> pager.getCurrentItem() == 1);
		order.findViewById(R.id.address).performClick();
		AddressListActivity addresses = open(AddressListActivity.class, awaitStarted(order));
		assertTrue(texts(addresses.getWindow().getDecorView()).contains("收货地址"));
	}

	@Test
	public void luckyDrawBannerTakesAShortAdReply() throws Exception {
		// A seeded reply of only two ads, each with an empty image path, must still build a
		// two-page banner. The first dot is shown and the second is gone, so the dots follow the
		// page count.
		String ad = "{\"FMediaName\":\"a\",\"FMediaImgPath\":\"\",\"url\":\"u\"}";
		answer("function=GGlist&types=1", "[{\"Types\":\"1\",\"date\":[" + ad + "," + ad + "]}]");
		ZCActivity draw = open(ZCActivity.class, new Intent(app, ZCActivity.class));
		ViewPager pager = draw.findViewById(R.id.ad);
		await(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.ad_dot1).getVisibility());
		assertEquals(View.GONE, draw.findViewById(R.id.ad_dot2).getVisibility());
	}

	@Test
	public void luckyDrawTabsRestyleOnlyThemselves() {
		login();
		ZCListActivity draws = open(ZCListActivity.class, null);
		int[] tabs = {R.id.yfg_layout, R.id.yyg_layout, R.id.tg_layout};
		int[] textIds = {R.id.yfg_text, R.id.yyg_text, R.id.tg_text};
		int[] lines = {R.id.yfg_line, R.id.yyg_line, R.id.tg_line};
		int main = app.getResources().getColor(R.color.MainColor);
		// Tabs are clicked in the order 1, 2, 0, so each one is checked right after a different
		// tab was selected. Only the selected tab takes the main colour and shows its line. The
		// other lines are INVISIBLE, not GONE, so they keep their space.
		for (int t : new int[] {1, 2, 0}) {
			draws.findViewById(tabs[t]).performClick();
			for (int i = 0; i < 3; i++) {
				assertEquals(i == t, ((TextView) draws.findViewById(textIds[i])).getCurrentTextColor() == main);
				assertEquals(i == t ? View.VISIBLE : View.INVISIBLE, draws.findViewById(lines[i]).getVisibility());
			}
		}
		ListView list = draws.findViewById(R.id.listview);
		// The list must still hold three entries after the tab clicks.
		await(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void classifySectionsFoldOpenAndTheirItemsOpenTheProduct() {
		MainActivity main = main(true);
		ViewGroup sections = root(main).findViewById(R.id.addview_layout);
		// Each category in the reply adds one section to addview_layout, and the served data gives
		// four.
		await(() -> sections.getChildCount() == 4);
		View food = sections.getChildAt(0);
		View grid = food.findViewById(R.id.gridview_layout);
		assertEquals("美食|", texts(food.findViewById(R.id.image_layout)));
		// Clicking a section header shows its grid, and clicking it again hides it.
		food.findViewById(R.id.image_layout).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		GridView cells = food.findViewById(R.id.gridview);
		assertEquals(3, cells.getAdapter().getCount());
		// getView builds the second cell straight from the adapter, so its click can be tested
		// without laying out the grid.
		View cell = cells.getAdapter().getView(1, null, cells);
		assertEquals("手工巧克力|", texts(cell));
		cell.findViewById(R.id.tv).performClick();
		assertEquals("NewLoginActivity", started(main, null));
		login();
		// After login the cell opens the product detail with its spid.
		cell.findViewById(R.id.tv).performClick();
		assertEquals("VideoDetailActivity 105", started(main, "spid"));
		food.findViewById(R.id.image_layout).performClick();
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void classifyCapsAGridAtNineAndLeavesAnEmptyCategoryShut() throws Exception {
		String item = "{\"spid\":\"101\",\"FMediaName\":\"水果\"}";
		String twelve = String.join(",", Collections.nCopies(12, item));
		// The seeded reply gives one category with twelve copies of the same item and one category
		// with none.
		answer("function=SPlist_GGLB", "[{\"gglb\":\"多\",\"Types\":\"1\",\"date\":[" + twelve
				+ "]},{\"gglb\":\"空\",\"Types\":\"1\",\"date\":[]}]");
		ViewGroup sections = root(main(true)).findViewById(R.id.addview_layout);
		await(() -> sections.getChildCount() == 2);
		// A grid holds at most nine items even when its category has twelve.
		assertEquals(9, ((GridView) sections.getChildAt(0).findViewById(R.id.gridview)).getAdapter().getCount());
		View empty = sections.getChildAt(1);
		// An empty category gets no click listener on its header, so clicking it leaves its grid
		// GONE.
		assertFalse(empty.findViewById(R.id.image_layout).hasOnClickListeners());
		empty.findViewById(R.id.image_layout).performClick();
		assertEquals(View.GONE, empty.findViewById(R.id.gridview_layout).getVisibility());
	}
}
