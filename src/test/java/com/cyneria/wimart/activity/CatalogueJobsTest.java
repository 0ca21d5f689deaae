/*
 * Walks the catalogue screens reached from the home page under Robolectric against the stub
 * server. home() reproduces start-up by running the splash screen and opening home from the intent
 * it starts. next() polls started intents until one for the wanted screen appears. Each test then
 * builds the next screen from the intent it caught, waits with settle() for its adapter, and
 * compares goods ids through ids(). goodsList(), pullUp() and scrollAfterATabAndClose() cover the
 * goods list's paging, sort tabs and receiver clean-up.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.service.GoodsCartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 4: advert page, categories, brands, new goods and the home categories, from the home page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/** The home page as the app opens it: the splash, then home with its adverts. */
	static HomeActivity home() {
		// The server is set up here rather than in a @Before, so tests that build screens without
		// home() call ScreenDriver.server() themselves.
		ScreenDriver.server();
		Robolectric.buildActivity(WiMartActivity.class).setup();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class)).setup().get();
		TextView title = (TextView) home.findViewById(R.id.tv_title);
		// The advert title is filled only once adverts have loaded, so an empty title means home
		// is not ready yet.
		settle(() -> title.getText().length() > 0);
		return home;
	}

	/**
	 * The next started intent for the screen cls. Others are passed over: under Robolectric the
	 * home page's search box takes the first focus, and its focus listener opens the search page.
	 */
	static Intent next(Class<?> cls) {
		// Intents for other screens are skipped and not kept, so a later call does not see them.
		Intent[] found = new Intent[1];
		settle(() -> {
			Intent n = nextStarted();
			if (n != null && n.getComponent().getClassName().equals(cls.getName())) {
				found[0] = n;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The ids of the goods a list shows, in order. */
	static String ids(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not Goods are skipped. Ids are joined by single spaces, giving
			// strings such as "1004 1006".
			if (adapter.getItem(i) instanceof Goods) {
				sb.append(sb.length() == 0 ? "" : " ").append(((Goods) adapter.getItem(i)).getId());
			}
		}
		return sb.toString();
	}

	static GoodsListActivity goodsList(Intent intent) {
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.listview);
		// The grid gets its adapter only after the first page loads, so callers can read ids
		// straight away.
		settle(() -> grid.getAdapter() != null);
		return list;
	}

	@Test
	public void advertOpensItsPageWithItsGoodsAndAGoodsTapOpensTheProduct() {
		HomeActivity home = home();
		ViewPager carousel = (ViewPager) home.findViewById(R.id.vp);
		// Tapping child 1 of the pager opens the advert's page with its title and SQL filter as
		// extras. That page then lists the 14 goods the filter selects.
		carousel.getChildAt(1).performClick();
		Intent intent = next(RollGoodsActivity.class);
		assertEquals("零食嘉年华", intent.getStringExtra("ad_title"));
		assertEquals("category_id IN (101, 102)", intent.getStringExtra("sql_where"));

		RollGoodsActivity roll = Robolectric.buildActivity(RollGoodsActivity.class, intent).setup().get();
		GridView grid = (GridView) roll.findViewById(R.id.mgv_goods);
		settle(() -> grid.getAdapter() != null);
		assertEquals("零食嘉年华", ((TextView) roll.findViewById(R.id.txtHeader)).getText().toString());
		assertEquals(14, grid.getAdapter().getCount());
		assertTrue(texts(roll).contains("优随享价：￥12.8"));
		// The first goods item opens the product page with its sn and a bId extra.
		shadowOf(grid).performItemClick(0);
		intent = next(GoodsInfoFragmentActivity.class);
		assertEquals("1001", intent.getStringExtra("goods_sn"));
		assertEquals("1", intent.getStringExtra("bId"));
	}

	@Test
	public void categoryOpensSubCategoriesThenItsGoodsPagedByPullingUpWithTheCartBadge() {
		// A cart line of 2 pieces exists before the list opens, so its footer badge starts at 2.
		new GoodsCartService(RuntimeEnvironment.getApplication()).insertCart("g1002.png", "1002",
				"好滋味全麦消化饼干 300g", "14.5", 2, "29.00", "2013-05-13 10:00:00", "true");
		HomeActivity home = home();
		shadowOf((GridView) home.findViewById(R.id.custom)).performItemClick(0);
		TypeTwoActivity two = Robolectric.buildActivity(TypeTwoActivity.class, next(TypeTwoActivity.class)).setup().get();
		settle(() -> two.getListView().getAdapter() != null);
		// The text is cut from the first category name onward, so only the category rows are
		// compared.
		assertEquals("食品饮料\n饼干糕点\n休闲零食\n粮油调味\n", texts(two).substring(texts(two).indexOf("食品饮料")));
		shadowOf(two.getListView()).performItemClick(0);

		Intent intent = next(GoodsListActivity.class);
		assertEquals("4", intent.getStringExtra("AGTarget"));
		GoodsListActivity list = goodsList(intent);
		GridView grid = (GridView) list.findViewById(R.id.listview);
		// The first page holds 9 goods. One pull up appends 3 more for 12, and a second pull finds
		// nothing further, so the count stays 12.
		assertEquals("1004 1006 1012 1005 1002 1010 1001 1009 1011", ids(grid.getAdapter()));
		TextView badge = (TextView) list.findViewById(R.id.txtFooterCart);
		assertEquals("2", badge.getText().toString());
		PullToRefreshView pull = (PullToRefreshView) list.findViewById(R.id.pull_goods_list);
		pullUp(pull);
		settle(() -> grid.getAdapter().getCount() == 12);
		assertTrue(ids(grid.getAdapter()).endsWith("1011 1003 1007 1008"));
		pullUp(pull);
		// Two waits on a true condition give any further page load time to land before the count
		// must still be 12.
		settle(() -> true);
		settle(() -> true);
		assertEquals(12, grid.getAdapter().getCount());

		new GoodsCartService(list).insertCart("g1001.png", "1001", "好滋味苏打饼干 400g", "12.8", 3, "38.40",
				"2013-05-12 10:00:00", "true");
		// Adding 3 pieces and sending the cart-count broadcast updates the badge to 2 + 3 = 5
		// without reopening the list.
		list.sendBroadcast(new Intent("com.cyneria.wimart.footerActivity.action.cartCount"));
		settle(() -> badge.getText().toString().equals("5"));
		// Item 0 is the first in the category order, 1004, and opens its product page.
		shadowOf(grid).performItemClick(0);
		assertEquals("1004", next(GoodsInfoFragmentActivity.class).getStringExtra("goods_sn"));
	}

	/** Scrolls the list to its end and drags upwards, as a user asks for the next page. */
	static void pullUp(PullToRefreshView pull) {
		// Scrolling child 0 to a large offset puts the list at its end. The drag then runs from y
		// 400 to y 100, 300 pixels up, with all three events at one timestamp.
		pull.getChildAt(0).scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@Test
	public void sortTabsSendPriceDownAndUpSalesAndNew() {
		ScreenDriver.server();
		GoodsListActivity list = goodsList(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("tid", "101").putExtra("tname", "饼干糕点").putExtra("AGTarget", "4"));
		GridView grid = (GridView) list.findViewById(R.id.listview);
		ActionBar bar = list.getSupportActionBar();
		// price down (first), price up (reselected), sales, new, price down, sales, price down
		String[] firsts = { "1004", "1008", "1008 1003", "1012", "1004", "1008 1003", "1004" };
		// -1 means no tab is pressed and the default order is checked. Other values are tab
		// indexes, and pressing tab 0 while it is selected reverses the price order. firsts[i] is
		// the expected start of the id list after step i.
		int[] tabs = { -1, 0, 1, 2, 0, 1, 0 };
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] >= 0) {
				ListAdapter before = grid.getAdapter();
				bar.getTabAt(tabs[i]).select();
				// A tab change swaps in a new adapter, so waiting for a different adapter object
				// means the reordered goods have arrived.
				settle(() -> grid.getAdapter() != before);
			}
			// The message carries the step and the actual ids, so a failure shows which order was
			// wrong.
			assertTrue("step " + i + ": " + ids(grid.getAdapter()), ids(grid.getAdapter()).startsWith(firsts[i]));
		}
	}

	@Test
	public void homeShowsFewerThanFiveAdverts() {
		// Leaves 3 adverts on the server through OlderScreensJobsTest's helper. The pager must
		// then show exactly 3.
		OlderScreensJobsTest.fewerAdverts(3);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView title = (TextView) home.findViewById(R.id.tv_title);
		settle(() -> title.getText().length() > 0);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
	}

	@Test
	public void homeOpenedWithoutCachedCategoriesLoadsThemAndShowsNewOnes() {
		ScreenDriver.server();
		// The saved flags cover only the first 3 categories, two of them on. Adding the five
		// unflagged categories gives 2 + 5 = 7.
		RuntimeEnvironment.getApplication().getSharedPreferences("wimart_login_info", 0).edit()
				.putString("custom", "1,0,1").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.custom);
		settle(() -> grid.getAdapter() != null);
		// the five categories without a saved flag are shown, as on a first run
		assertEquals(7, grid.getAdapter().getCount());
		// Because the second category is flagged off, item 1 is the third category, and it opens
		// sub-categories with tid 50.
		shadowOf(grid).performItemClick(1);
		assertEquals("50", next(TypeTwoActivity.class).getStringExtra("tid"));
	}

	@Test
	public void twoHomePagesBothClose() {
		ScreenDriver.server();
		// The splash screen runs first, as at start-up.
		Robolectric.buildActivity(WiMartActivity.class).setup();
		// the custom page's confirm opens a second home page over the first
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).setup();
		first.pause().stop().destroy();
		second.pause().stop().destroy();
		// Both home pages are torn down in turn, and afterwards the application's mBMapManager
		// must be null.
		assertNull(((PalmarStoreApplication) second.get().getApplication()).mBMapManager);
	}

	@Test
	public void brandOpensItsGoods() {
		HomeActivity home = home();
		// The brand button opens a grid of 8 brands, and no loading text remains once it has
		// loaded.
		home.findViewById(R.id.home_brind).performClick();
		BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, next(BrandActivity.class)).setup().get();
		GridView grid = (GridView) brand.findViewById(R.id.brand);
		settle(() -> grid.getAdapter() != null);
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(texts(brand).contains("好滋味\n洁净家\n暖居\n"));
		assertFalse(texts(brand).contains("正在加载"));
		// The second brand opens the goods list with AGTarget "ba" and the brand id as tid. The
		// list header shows the brand name.
		shadowOf(grid).performItemClick(1);
		Intent intent = next(GoodsListActivity.class);
		assertEquals("ba", intent.getStringExtra("AGTarget"));
		assertEquals("2", intent.getStringExtra("tid"));
		GoodsListActivity list = goodsList(intent);
		assertEquals("洁净家", ((TextView) list.getSupportActionBar().getCustomView().findViewById(R.id.txtHeader)).getText().toString());
		assertEquals("1017 1019 1018", ids(((GridView) list.findViewById(R.id.listview)).getAdapter()));
	}

	@Test
	public void newGoodsShowTheNewestAndOpenTheProduct() {
		HomeActivity home = home();
		// New goods are listed with the highest ids first, 18 in all.
		home.findViewById(R.id.new_goods).performClick();
		NewGoodsActivity news = Robolectric.buildActivity(NewGoodsActivity.class, next(NewGoodsActivity.class)).setup().get();
		GridView grid = (GridView) news.findViewById(R.id.mgv_goods);
		settle(() -> grid.getAdapter() != null);
		assertEquals(18, grid.getAdapter().getCount());
		assertTrue(ids(grid.getAdapter()).startsWith("1033 1032 1031"));
		assertFalse(texts(news).contains("正在加载"));
		shadowOf(grid).performItemClick(2);
		Intent intent = next(GoodsInfoFragmentActivity.class);
		assertEquals("1031", intent.getStringExtra("goods_sn"));
		// Goods opened from this screen carry target "ng" to the product page.
		assertEquals("ng", intent.getStringExtra("target"));
	}

	@Test
	public void customisedHomeCategoriesSurviveARestart() {
		HomeActivity home = home();
		// Choices toggle a flag for each category. The select button on item 1 and a tap on item 3
		// turn those off, and two taps on item 5 cancel out, leaving six 1s among eight flags.
		home.findViewById(R.id.home_custom).performClick();
		CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, next(CustomActivity.class)).setup().get();
		GridView choices = (GridView) custom.findViewById(R.id.custom);
		assertEquals(8, choices.getAdapter().getCount());
		choices.getChildAt(1).findViewById(R.id.custom_select).performClick();
		shadowOf(choices).performItemClick(3);
		shadowOf(choices).performItemClick(5);
		shadowOf(choices).performItemClick(5);
		custom.findViewById(R.id.affirm).performClick();
		// Confirming saves the flags as a comma-separated list, finishes the page and starts a new
		// home page.
		assertTrue(custom.isFinishing());
		assertEquals("1,0,1,0,1,1,1,1", custom.getSharedPreferences("wimart_login_info", 0).getString("custom", ""));

		HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, next(HomeActivity.class)).setup().get();
		assertEquals(6, ((GridView) home2.findViewById(R.id.custom)).getAdapter().getCount());
		// the home page opened again shows the cached adverts too
		TextView title2 = (TextView) home2.findViewById(R.id.tv_title);
		settle(() -> title2.getText().length() > 0);
		// a restart: the app's memory is gone, the preference stays
		((PalmarStoreApplication) home2.getApplication()).setListCustomType(null);
		GridView grid = (GridView) home().findViewById(R.id.custom);
		assertEquals(6, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(1);
		// Item 1 is the third category because the second is off, so it opens tid 50 as in the
		// earlier home test.
		assertEquals("50", next(TypeTwoActivity.class).getStringExtra("tid"));
	}

	@Test
	public void goodsListTakesAScrollAfterATabAndLetsGoItsReceiver() {
		ScreenDriver.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("tid", "101").putExtra("tname", "饼干糕点").putExtra("AGTarget", "4");
		// The controller is kept so the screen can be paused, stopped and destroyed afterwards.
		ActivityController<GoodsListActivity> screen = Robolectric.buildActivity(GoodsListActivity.class, intent).setup();
		GridView grid = (GridView) screen.get().findViewById(R.id.listview);
		settle(() -> grid.getAdapter() != null);
		scrollAfterATabAndClose(screen, grid);
	}

	/** Picks the sales tab, scrolls the list before the new goods come, closes the screen: its cart receiver is gone. */
	static void scrollAfterATabAndClose(ActivityController<? extends SherlockActivity> screen, AbsListView list) {
		ListAdapter before = list.getAdapter();
		// Tab 1 is the sales order. The scroll state change is delivered before its new adapter
		// arrives, which is the case being checked.
		screen.get().getSupportActionBar().getTabAt(1).select();
		((AbsListView.OnScrollListener) screen.get()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		settle(() -> list.getAdapter() != before);
		screen.pause().stop().destroy();
		// After destroy, no receiver for the cart-count action may remain registered for the
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(screen.get(),
				"com.cyneria.wimart.footerActivity.action.cartCount");
	}
}
