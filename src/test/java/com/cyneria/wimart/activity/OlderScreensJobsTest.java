/*
 * Drives the screens reached only through the tab groups and the older home pages: HomeActivity1,
 * CopyOfHomeActivity, TopListActivity, ThListActivity, FavorableGoodsActivity and ScanActivity.
 * Each test calls ScreenDriver.server() before building a screen with Robolectric, waits with
 * settle until background loads fill an adapter or a view, checks the shown text, then taps and
 * reads the next started intent from nextStarted. Robolectric does not start activities by itself,
 * so each started intent is used to build the following screen by hand. Some tests change statics
 * in HomeActivityGroup or the application's cached adverts, and those outlive the single test.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.activityGroup.GroupsAndPushJobsTest;
import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetAdvert;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens only the tab groups and the older home pages reach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupsAndPushJobsTest.NoSdkSandbox.class)
public class OlderScreensJobsTest {

	@Before
	public void setUp() {
		// Runs before every test because Robolectric gives each test a fresh application, so the
		// callbacks registered for an earlier test are gone; inHomeGroup needs them so the
		// embedded screen sees the group as its parent.
		GroupsAndPushJobsTest.embedInGroups();
	}

	/** Swaps the home tab's content for the screen, as the group's screens do. */
	private static Activity inHomeGroup(Class<? extends Activity> screen, Intent intent) {
		ScreenDriver.server();
		// setup() takes the group through create, start and resume, so its own home screen is
		// already embedded; the screen started next replaces it.
		HomeActivityGroup group = Robolectric.buildActivity(HomeActivityGroup.class).setup().get();
		intent.setClass(group, screen);
		// The screen's simple name is the id in the local activity manager, and the decor view of
		// the returned window becomes the group's content, which is what makes the embedded screen
		// the visible one.
		group.setContentView(group.getLocalActivityManager().startActivity(screen.getSimpleName(), intent).getDecorView());
		// Returns the screen just started under that id, which the caller casts to the class it
		// asked for.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static void tap(AdapterView<?> list, int position) {
		// Builds the row from the adapter rather than from the list's children, so the click works
		// before the list is laid out; the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void olderHomePageShowsAdvertsHotAndOfferGalleriesAndTheirLists() {
		ScreenDriver.server();
		HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
		AdapterView<?> offers = (AdapterView<?>) home.findViewById(R.id.gry_th_img);
		AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.gry_top_img);
		// Both galleries are filled by background loads, so reading row 0 before both adapters are
		// set would fail on a null adapter.
		settle(() -> offers.getAdapter() != null && hot.getAdapter() != null);
		assertEquals("新品上市", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		View firstHot = hot.getAdapter().getView(0, null, hot);
		assertEquals("厨房电器", ((TextView) firstHot.findViewById(R.id.text_goods_info_gallery_top)).getText().toString());
		View firstOffer = offers.getAdapter().getView(0, null, offers);
		assertEquals("7.9", ((TextView) firstOffer.findViewById(R.id.text_goods_info_gallery_th)).getText().toString());

		// Opens the hot-sellers list; nextStarted hands back its intent, which then builds the
		// screen so its extras reach it.
		home.findViewById(R.id.lin_top).performClick();
		TopListActivity top = Robolectric.buildActivity(TopListActivity.class, nextStarted()).setup().get();
		settle(() -> top.getListView().getAdapter() != null);
		assertTrue(texts(top).contains("畅销Top10\n厨房电器\n"));
		// The tid and AGTarget expected below come from the data of row 1, the row tapped here.
		tap(top.getListView(), 1);
		Intent toGoods = nextStarted();
		assertEquals(GoodsListActivity.class.getName(), toGoods.getComponent().getClassName());
		assertEquals("75", toGoods.getStringExtra("tid"));
		assertEquals("4", toGoods.getStringExtra("AGTarget"));

		home.findViewById(R.id.lin_th).performClick();
		ThListActivity th = Robolectric.buildActivity(ThListActivity.class, nextStarted()).setup().get();
		// ThListActivity keeps its rows under android.R.id.list, so they are found by that id
		// rather than through a getListView call.
		ListView thRows = (ListView) th.findViewById(android.R.id.list);
		settle(() -> thRows.getAdapter() != null);
		assertTrue(texts(th).startsWith("精品特惠专区\n"));
		assertTrue(texts(th).contains("好滋味夹心威化饼干"));
		tap(thRows, 0);
		Intent toProduct = nextStarted();
		assertEquals(GoodsInfoFragmentActivity.class.getName(), toProduct.getComponent().getClassName());
		assertEquals("1003", toProduct.getStringExtra("goods_sn"));
	}

	/** Caches the first count of the server's home adverts, as a server with fewer would give them. */
	static void fewerAdverts(int count) {
		// GetAdvert.init reads the adverts from the server, so server() must run first; subList(0,
		// count) keeps the first count, and a count above the list's size throws
		// IndexOutOfBoundsException.
		ScreenDriver.server();
		((PalmarStoreApplication) RuntimeEnvironment.getApplication()).setListAdvert(
				new GetAdvert().init("8", "", "2,3,4,5,6,7,8,9", null).subList(0, count));
	}

	@Test
	public void olderPagesTakeFewerAdvertsAndAScannedLinkWithoutCode() {
		// Five adverts instead of the server's full list; the title still appears, so the older
		// page copes with fewer.
		fewerAdverts(5);
		HomeActivity1 home = Robolectric.buildActivity(HomeActivity1.class).setup().get();
		AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.gry_top_img);
		settle(() -> hot.getAdapter() != null);
		assertEquals("新品上市", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// A scanned link whose sn parameter is empty; both older home pages must answer it with
		// the same not-found toast and open nothing.
		Intent code = new Intent().putExtra("RESULT", "http://wimart.example/goods?sn=");
		home.handleActivityResult(0, Activity.RESULT_OK, code);
		assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion can only pass on a toast raised by CopyOfHomeActivity.
		ShadowToast.reset();
		Robolectric.buildActivity(CopyOfHomeActivity.class).setup().get().handleActivityResult(0, Activity.RESULT_OK, code);
		assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
		// The flag is a static of HomeActivityGroup and outlives this test, so it is put back to
		// false before the next screen.
		HomeActivityGroup.scanResultBoolean = false;

		// Built from a bare intent, ThListActivity gets no rows: its loading dialog closes, a
		// toast reports the incomplete load and the list's adapter stays null.
		ThListActivity th = Robolectric.buildActivity(ThListActivity.class).setup().get();
		// Waits on the dialog instead of the adapter, because in this case the adapter never
		// arrives and the wait would not end.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络不佳，部分数据未加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) th.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void copyOfTheHomePageShowsTheAdverts() {
		ScreenDriver.server();
		CopyOfHomeActivity home = Robolectric.buildActivity(CopyOfHomeActivity.class).setup().get();
		TextView title = (TextView) home.findViewById(R.id.tv_title);
		settle(() -> title.getText().length() > 0);
		assertEquals("新品上市", title.getText().toString());
		// Expects five pages in the advert pager.
		assertEquals(5, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
	}

	@Test
	public void favorableGoodsListTheAdvertsGoodsInsideTheHomeTab() {
		// The sql_where extra filters the goods shown; a price limit of 20 takes in the wafer sold
		// at 7.9.
		Intent intent = new Intent().putExtra("sql_where", "sell_price < 20");
		FavorableGoodsActivity favorable = (FavorableGoodsActivity) inHomeGroup(FavorableGoodsActivity.class, intent);
		GridView grid = (GridView) favorable.findViewById(R.id.mgv_goods);
		settle(() -> grid.getAdapter() != null);
		assertTrue(texts(favorable).contains("好滋味夹心威化饼干"));
		assertTrue(texts(favorable).contains("优惠价：￥7.9"));
		// Inside the group a tap swaps the embedded screen instead of starting one, so the product
		// page is read from the group's manager and not from nextStarted.
		tap(grid, 0);
		Activity product = HomeActivityGroup.group.getLocalActivityManager().getCurrentActivity();
		assertTrue(product instanceof GoodsInfoFragmentActivity);
		// The product page is told which screen it was opened from through this extra.
		assertEquals("FavorableGoods", product.getIntent().getStringExtra("actGroupName"));
		settle(() -> texts(product).contains("好滋味苏打饼干 400g"));
		// the product page's loads finish here, not in the next test's sandbox
		settle(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// One more pass after the pool is idle gives the results those tasks posted a chance to be
		// handled before the test ends.
		settle(() -> true);
	}

	@Test
	public void typedCodeOpensTheProductPage() {
		ScreenDriver.server();
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		EditText code = (EditText) scan.findViewById(R.id.edt_code);
		// A 13-digit barcode typed by hand must lead to goods number 1001.
		code.setText("6921234010013");
		scan.findViewById(R.id.btn_manual).performClick();
		Intent[] started = new Intent[1];
		// The barcode lookup runs in the background, so the started intent is polled; the one-slot
		// array lets the lambda hand it out.
		settle(() -> (started[0] = nextStarted()) != null);
		assertEquals(GoodsInfoFragmentActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("1001", started[0].getStringExtra("goods_sn"));

		// A code of the form p=number is taken as the goods number itself, so the intent is there
		// at once with no settle.
		code.setText("p=1020");
		scan.findViewById(R.id.btn_manual).performClick();
		assertEquals("1020", nextStarted().getStringExtra("goods_sn"));

		// A barcode the server does not know raises a toast and starts nothing.
		code.setText("6900000000000");
		scan.findViewById(R.id.btn_manual).performClick();
		settle(() -> "对不起，没有该商品信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, nextStarted());
	}
}
