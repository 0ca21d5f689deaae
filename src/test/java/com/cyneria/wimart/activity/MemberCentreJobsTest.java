/*
 * Drives the member centre screens end to end under Robolectric against the stub server. Each test
 * logs a member in through AccountJobsTest helpers and seeds orders or favourites through
 * SaveCartOrder, GetCollectionForUid or SQL on the server's tables. It then taps an entry of
 * UserCenterActivity and starts the activity whose intent that tap produced. The private helpers
 * read rows back from list adapters, so assertions compare plain strings such as "id:thumbnails".
 * Tests share state only through the server, the login preferences and Robolectric's latest dialog
 * and toast. So the calls must run in order (start, tap, next, start), and each test must settle
 * before reading an adapter that may not be set yet.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.activity.AccountJobsTest.logIn;
import static com.cyneria.wimart.activity.AccountJobsTest.logInAs;
import static com.cyneria.wimart.activity.AccountJobsTest.login;
import static com.cyneria.wimart.activity.AccountJobsTest.next;
import static com.cyneria.wimart.activity.AccountJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.logic.GetCollectionForUid;
import com.cyneria.wimart.logic.SaveCartOrder;
import com.cyneria.wimart.util.AppConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WiMartServer;

/** The member centre as a user runs it: the user's page, log out, orders and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreJobsTest {

	/**
	 * Each test logs in with its own phone number, so the orders and favourites seeded by one test
	 * belong to a different member than those of another test.
	 */
	@Before
	public void server() {
		ScreenDriver.server();
	}

	/** The row views the list's adapter makes whose view textId is shown, footer left out. */
	private static List<View> rows(ListView list, int textId) {
		// Each row is built fresh with a null convertView, so it is a detached view: clicks on it
		// reach only its own listeners, and the ListView's children are not touched.
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// The count includes the load-more footer, for example 3 favourites plus a footer give 4,
		// but the footer has no visible textId view and is dropped, leaving 3.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// The null check comes first so that a row without textId is skipped before
			// getVisibility could throw.
			if (row.findViewById(textId) != null && row.findViewById(textId).getVisibility() == View.VISIBLE) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Assumes id names a TextView inside view; a missing id throws NullPointerException and
	 * another view type throws ClassCastException.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Each shown order as "id:number of thumbnails". */
	private static List<String> orders(ListView list) {
		List<String> orders = new ArrayList<String>();
		for (View row : rows(list, R.id.txtMyOrderID)) {
			// The thumbnail count is the item count of the row's Gallery adapter, so an order
			// saved with two products reads "oid:2" and one with no products reads "oid:0".
			orders.add(text(row, R.id.txtMyOrderID) + ":" + ((Gallery) row.findViewById(R.id.gry_order_img)).getAdapter().getCount());
		}
		return orders;
	}

	private static void clickItem(ListView list, int position) {
		// The row passed is a freshly built view rather than a child of the list, and the position
		// also serves as the id; for UserCenterActivity the positions are the six entries asserted
		// in the first test.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void confirm() {
		// Requires an AlertDialog to have been shown. Idling the main looper afterwards runs
		// whatever the button posted, so toasts and server changes are in place before the caller
		// asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places an order of one of each product for the member, as checkout does, and sets its state. */
	private static String order(String memberId, String state, String... products) {
		SaveCartOrder logic = new SaveCartOrder();
		// init gets fixed amounts and address fields, with the product count as its quantity; with
		// no products, no detail rows are saved, which gives the goods-less order used below.
		String oid = logic.init("30.00", "5.00", String.valueOf(products.length), "", memberId, "520102", "张三",
				"13700000631", "中华北路1号", null);
		for (String product : products) {
			assertEquals("1", logic.saveOrderDetails(oid, product, "1", null));
		}
		// The state is written straight into orders afterwards, so order(uid, state, "1010",
		// "1011") yields an order listed as "oid:2" under that state.
		WiMartServer.execute("UPDATE orders SET order_state_name = ? WHERE id = ?", state, oid);
		return oid;
	}

	@Test
	public void userCenterShowsUserAndEntriesOrAsksForLoginAndLogoutClearsLogin() {
		// Without a login the member centre starts LoginActivity instead.
		start(UserCenterActivity.class, null);
		next(LoginActivity.class);

		WiMartServer.execute("INSERT INTO member (username, password, avatar) VALUES (?, ?, ?)", "13700000641",
				AccountJobsTest.ABC123, AppConstant.GOODS_IMG_URL + "g1010.png");
		UserCenterActivity center = start(UserCenterActivity.class, logInAs("13700000641"));
		assertEquals("13700000641", text(center.getWindow().getDecorView(), R.id.txtCenterUid));
		ImageView avatar = (ImageView) center.findViewById(R.id.imgUserFace);
		// The avatar loads asynchronously, so settle polls until the image view holds a decoded
		// bitmap 240 pixels wide.
		settle(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 240);
		List<String> entries = new ArrayList<String>();
		for (View row : rows(center.getListView(), R.id.txt_item_title)) {
			entries.add(text(row, R.id.txt_item_title));
		}
		assertEquals("[订单状态, 全部订单, 我的收藏, 地址管理, 站内消息, 更多]", entries.toString());
		// Positions 3, 4 and 5 are the fourth to sixth entries above: the address list, a toast
		// because there are no messages, and MoreActivity.
		clickItem(center.getListView(), 3);
		next(AddressListActivity.class);
		clickItem(center.getListView(), 4);
		assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
		clickItem(center.getListView(), 5);
		next(MoreActivity.class);

		Button exit = null;
		// The log-out button is found by its label among the touchables; if none matches, exit
		// stays null and performClick throws.
		for (View v : center.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && "退出登录".equals(((Button) v).getText().toString())) {
				exit = (Button) v;
			}
		}
		exit.performClick();
		confirm();
		next(LoginActivity.class);
		assertTrue(center.isFinishing());
		// The "x" default would only come back if the key were removed, so these asserts show id
		// and password were overwritten with empty strings and login_state with "0".
		assertEquals("", login().getString("id", "x"));
		assertEquals("", login().getString("password", "x"));
		assertEquals("0", login().getString("login_state", ""));
		start(UserCenterActivity.class, null);
		next(LoginActivity.class);
	}

	@Test
	public void ordersByStateAndByPeriodWithThumbnailsOpenDetailsAndProduct() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13700000631"));
		String uid = login().getString("id", "");
		String a = order(uid, "订单受理", "1010", "1011");
		String b = order(uid, "受理成功", "1012");
		String c = order(uid, "交易完成", "1013");
		// d shares a's state but is moved two months back below, and the first state tab still
		// lists only a.
		String d = order(uid, "订单受理", "1014", "1015", "1016");
		WiMartServer.execute("UPDATE orders SET add_date_time = DATEADD(MONTH, -2, LOCALTIMESTAMP) WHERE id = ?", d);

		clickItem(center.getListView(), 0);
		OrderListActivity byState = start(OrderListActivity.class, next(OrderListActivity.class));
		ListView list = (ListView) byState.findViewById(android.R.id.list);
		settle(() -> list.getAdapter() != null);
		// Only the first load needs a settle; the later state tabs are asserted straight after
		// select(), while the second period tab below needs its own settle.
		assertEquals("[" + a + ":2]", orders(list).toString());
		byState.getSupportActionBar().getTabAt(1).select();
		assertEquals("[" + b + ":1]", orders(list).toString());
		byState.getSupportActionBar().getTabAt(2).select();
		assertEquals("[" + c + ":1]", orders(list).toString());

		clickItem(center.getListView(), 1);
		OrderListActivity byPeriod = start(OrderListActivity.class, next(OrderListActivity.class));
		ListView periodList = (ListView) byPeriod.findViewById(android.R.id.list);
		settle(() -> periodList.getAdapter() != null);
		// The first period tab lists the three recent orders newest first (c, b, a) and leaves out
		// d, which only the second period tab shows with its three thumbnails.
		assertEquals("[" + c + ":1, " + b + ":1, " + a + ":2]", orders(periodList).toString());
		byPeriod.getSupportActionBar().getTabAt(1).select();
		settle(() -> periodList.getAdapter() != null && orders(periodList).contains(d + ":3"));
		assertEquals("[" + d + ":3]", orders(periodList).toString());

		// list is the by-state list, which after selecting the third tab holds only c, so row 0
		// opens c's details.
		clickItem(list, 0);
		Intent infoIntent = next(OrderInfoActivity.class);
		assertEquals(c, infoIntent.getStringExtra("order_id"));
		OrderInfoActivity info = start(OrderInfoActivity.class, infoIntent);
		View page = info.getWindow().getDecorView();
		assertEquals(c, text(page, R.id.txtMyOrderInfoID));
		assertEquals("交易完成", text(page, R.id.txtMyOrderInfoState));
		assertEquals("（贵州省 贵阳市 南明区）中华北路1号", text(page, R.id.txtMyOrderInfoAddress));
		ListView goods = info.getListView();
		settle(() -> goods.getAdapter() != null);
		List<View> goodsRows = rows(goods, R.id.myorder_info_name);
		assertEquals(1, goodsRows.size());
		assertEquals("数量：1", text(goodsRows.get(0), R.id.myorder_info_number));
		// c was saved with the single product 1013, so its one goods row opens that product.
		clickItem(goods, 0);
		Intent product = next(GoodsInfoFragmentActivity.class);
		assertEquals("1013", product.getStringExtra("goods_sn"));
		assertEquals("orderInfo", product.getStringExtra("AGTarget"));
	}

	@Test
	public void anEmptyOrderPeriodShowsNoOrdersAndClosesItsDialog() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13700000681"));
		String a = order(login().getString("id", ""), "订单受理", "1010");
		clickItem(center.getListView(), 1);
		OrderListActivity byPeriod = start(OrderListActivity.class, next(OrderListActivity.class));
		ListView list = (ListView) byPeriod.findViewById(android.R.id.list);
		settle(() -> list.getAdapter() != null);
		assertEquals("[" + a + ":1]", orders(list).toString());
		byPeriod.getSupportActionBar().getTabAt(1).select();
		// The adapter is already set from the first tab, so the hidden latest dialog is what marks
		// the second load as done.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[]", orders(list).toString());
	}

	/** Opens the user's orders by state ("1") or by period ("2") from the member centre. */
	private static OrderListActivity openOrders(UserCenterActivity center, int entry) {
		// entry is a position in the member centre list: the tests pass 0 for orders by state and
		// 1 for orders by period.
		clickItem(center.getListView(), entry);
		return start(OrderListActivity.class, next(OrderListActivity.class));
	}

	private static String monthsAgo(String oid) {
		// Dates the order two months back, so it moves from the first period tab to the second;
		// returning the id lets it wrap order(...).
		WiMartServer.execute("UPDATE orders SET add_date_time = DATEADD(MONTH, -2, LOCALTIMESTAMP) WHERE id = ?", oid);
		return oid;
	}

	@Test
	public void anOrderWithoutGoodsStillListsTheOrdersAndTheNextPeriodLoadsAllItsGoods() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13500001601"));
		String uid = login().getString("id", "");
		// An order with no products has no detail rows, yet the list must still show it as
		// "empty:0" after a, with only a toast for the goods that failed to load.
		String empty = order(uid, "订单受理");
		String a = order(uid, "订单受理", "1010", "1011");
		String d = monthsAgo(order(uid, "交易完成", "1012", "1013", "1014"));
		OrderListActivity byPeriod = openOrders(center, 1);
		ListView list = (ListView) byPeriod.findViewById(android.R.id.list);
		settle(() -> list.getAdapter() != null);
		// The wait dialog must already be closed when the adapter appears, even though one order's
		// goods failed to load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[" + a + ":2, " + empty + ":0]", orders(list).toString());
		assertEquals("加载商品信息失败", ShadowToast.getTextOfLatestToast());
		byPeriod.getSupportActionBar().getTabAt(1).select();
		// Waiting until d's id is listed, then asserting ":3", checks that the new tab loaded all
		// of d's goods.
		settle(() -> orders(list).toString().contains(d));
		assertEquals("[" + d + ":3]", orders(list).toString());
	}

	@Test
	public void aFailedOrderQuerySaysSoAndClosesItsDialog() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13500001608"));
		// GetOrderForWhere fails while a column it reads is away
		WiMartServer.execute("ALTER TABLE orders ALTER COLUMN consignee RENAME TO consignee_away");
		// The rename is undone in finally, so a failing settle does not leave the shared orders
		// table broken for later tests.
		try {
			openOrders(center, 1);
			settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			WiMartServer.execute("ALTER TABLE orders ALTER COLUMN consignee_away RENAME TO consignee");
		}
		assertEquals("数据加载异常，请联系我们", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchingPeriodWhileGoodsLoadDropsTheOldLoadAndItsDialog() throws InterruptedException {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13500001602"));
		String uid = login().getString("id", "");
		// One old order plus ten recent ones give the first period tab work to do. After one
		// second the second tab is chosen, and the test requires the first tab's dialog to be
		// closed and only d to be listed.
		String d = monthsAgo(order(uid, "订单受理", "1010"));
		for (int i = 0; i < 10; i++) {
			order(uid, "订单受理", "1016");
		}
		OrderListActivity byPeriod = openOrders(center, 1);
		Dialog first = ShadowDialog.getLatestDialog();
		Thread.sleep(1000);
		byPeriod.getSupportActionBar().getTabAt(1).select();
		ListView list = (ListView) byPeriod.findViewById(android.R.id.list);
		settle(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(first.isShowing());
		assertEquals("[" + d + ":1]", orders(list).toString());
	}

	@Test
	public void aStateTabShowsItsOrdersPastTheTenthOrder() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13500001603"));
		String uid = login().getString("id", "");
		String done = order(uid, "交易完成", "1016");
		// Ten newer orders in the first state fill that tab's ten rows, and the earlier order in
		// the third state must still show when that tab is chosen.
		for (int i = 0; i < 10; i++) {
			order(uid, "订单受理", "1016");
		}
		OrderListActivity byState = openOrders(center, 0);
		ListView list = (ListView) byState.findViewById(android.R.id.list);
		settle(() -> list.getAdapter() != null);
		assertEquals(10, orders(list).size());
		byState.getSupportActionBar().getTabAt(2).select();
		assertEquals("[" + done + ":1]", orders(list).toString());
	}

	@Test
	public void ordersAndFavouritesSayTheyNeedALogin() {
		// Without a login, the order list toasts and finishes, while the favourites screen toasts
		// but stays open with no adapter.
		OrderListActivity orders = start(OrderListActivity.class, new Intent().putExtra("type", "2"));
		assertEquals("您必须登录后才能查看订单", ShadowToast.getTextOfLatestToast());
		assertTrue(orders.isFinishing());
		CollectionListActivity favourites = start(CollectionListActivity.class, null);
		assertEquals("您必须登录后才能查看收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(null, favourites.getListView().getAdapter());
	}

	@Test
	public void favouritesListDeleteOneOpenProductAndClearAll() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13700000651"));
		String uid = login().getString("id", "");
		for (String product : new String[] { "1015", "1016", "1017" }) {
			// Saved in the order 1015, 1016, 1017; the list shows the last saved first, so row 0
			// is 1017.
			new GetCollectionForUid().saveCollection(product, uid, null);
		}
		clickItem(center.getListView(), 2);
		CollectionListActivity favourites = start(CollectionListActivity.class, next(CollectionListActivity.class));
		ListView list = favourites.getListView();
		settle(() -> list.getAdapter() != null);
		List<View> shown = rows(list, R.id.collection_layoutId);
		assertEquals(3, shown.size());
		assertEquals("1017", text(shown.get(0), R.id.collect_product_id));

		// The delete button on the detached row still reaches the screen's handler; after
		// confirming, the server count drops to 2 and the rebuilt rows are 1016 then 1015, so
		// position 1 below opens 1015.
		shown.get(0).findViewById(R.id.ibn_del_collect).performClick();
		confirm();
		assertEquals("删除商品收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", WiMartServer.query("SELECT COUNT(*) FROM collection WHERE member_id = ?", uid));
		assertEquals(2, rows(list, R.id.collection_layoutId).size());

		clickItem(list, 1);
		Intent product = next(GoodsInfoFragmentActivity.class);
		assertEquals("1015", product.getStringExtra("goods_sn"));
		assertEquals("好滋味东北大米 5kg", product.getStringExtra("goods_name"));

		// Clearing all, once confirmed, empties the member's collection rows on the server and in
		// the list.
		favourites.findViewById(R.id.btn_collection_clean).performClick();
		confirm();
		assertEquals("清空商品收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", WiMartServer.query("SELECT COUNT(*) FROM collection WHERE member_id = ?", uid));
		assertEquals(0, rows(list, R.id.collection_layoutId).size());
	}

	/** The favourites screen of a new user with eleven favourites, of which it shows ten. */
	private static CollectionListActivity elevenFavourites(String phone) {
		UserCenterActivity center = start(UserCenterActivity.class, logIn(phone));
		String uid = login().getString("id", "");
		// Products 1001 to 1011 inclusive make eleven favourites, one more than the first page
		// shows.
		for (int product = 1001; product <= 1011; product++) {
			new GetCollectionForUid().saveCollection(String.valueOf(product), uid, null);
		}
		clickItem(center.getListView(), 2);
		CollectionListActivity favourites = start(CollectionListActivity.class, next(CollectionListActivity.class));
		settle(() -> favourites.getListView().getAdapter() != null);
		return favourites;
	}

	/** Taps the list's load-more footer and waits out its one-second delay. */
	static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer must be the adapter's last item, or findViewById returns null and the click
		// throws; idleFor moves the main looper clock one second so the delayed load runs.
		adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.loadMoreButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void loadMoreAfterDeletingAFavouriteShowsEachOtherOneOnce() {
		ListView list = elevenFavourites("13500001604").getListView();
		View first = rows(list, R.id.collection_layoutId).get(0);
		String deleted = text(first, R.id.collect_product_id);
		first.findViewById(R.id.ibn_del_collect).performClick();
		confirm();
		// With ten left on the server after the deletion, load more must add exactly the one not
		// yet shown; the HashSet size catches a row listed twice.
		loadMore(list);
		List<String> shown = new ArrayList<String>();
		for (View row : rows(list, R.id.collection_layoutId)) {
			shown.add(text(row, R.id.collect_product_id));
		}
		assertEquals(10, shown.size());
		assertEquals(10, new HashSet<String>(shown).size());
		assertFalse(shown.contains(deleted));
	}

	@Test
	public void loadMoreAfterClearingAllFavouritesShowsNone() {
		CollectionListActivity favourites = elevenFavourites("13500001605");
		favourites.findViewById(R.id.btn_collection_clean).performClick();
		confirm();
		// After clearing all, load more must not bring back any of the eleven.
		loadMore(favourites.getListView());
		assertEquals(0, rows(favourites.getListView(), R.id.collection_layoutId).size());
	}
}
