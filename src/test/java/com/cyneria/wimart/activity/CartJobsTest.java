/*
 * Drives the cart screens under Robolectric against the stub server that ScreenDriver.server()
 * sets up before each test. Static helpers set up state the way the app would. login() registers a
 * member and writes the login preferences, line() inserts rows into the local cart table, and
 * cartLines() reads that table back as "sn xN" strings for compact assertions. openCart(),
 * started() and toastAfter() wrap the asynchronous screens in settle() waits, so each test clicks,
 * waits for the visible outcome, then checks both the screen and the stored cart. CheckoutJobsTest
 * imports these same helpers, so changes to them affect both classes.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.logic.GetCollectionForUid;
import com.cyneria.wimart.logic.RegUser;
import com.cyneria.wimart.model.Cart;
import com.cyneria.wimart.model.UserInfo;
import com.cyneria.wimart.service.GoodsCartService;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.dbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WiMartServer;

/** Issue 5, the cart: adding from the product page, the cart screen's totals, quantities, deletes and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	@Before
	public void server() {
		// Runs before every test, so every test has the stub server behind the screens, including
		// tests that never log in.
		ScreenDriver.server();
	}

	/** Registers the phone on the server and stores the login as LoginActivity does; returns the member id. */
	static String login(String phone) {
		// The password is sent to the server already MD5-encoded. The first returned user supplies
		// the id and username stored below, and the favourites and pay tests show the screens then
		// treat the member as logged in.
		UserInfo user = new RegUser().init(phone, AssistantUtil.MD5Encode("123456".getBytes()), null).get(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("wimart_login_info", Activity.MODE_PRIVATE).edit()
				.putString("id", user.getId() + "").putString("uid", user.getUsername())
				.putString("password", user.getPassword()).putString("state", "1").putString("remember", "0")
				.putString("login_state", "1").commit();
		// The id is returned as a string because the server calls made later in the tests, such as
		// saveCollection and GetOrderForWhere, take the member id that way.
		return user.getId() + "";
	}

	/** Puts a line into the local cart as the product page does. */
	static void line(String sn, String price, int number, boolean selected) {
		// The line total is price times number formatted to two decimals, so "15.0" and 2 give
		// "30.00". The image name is built from the sn, the date is fixed, and selected is stored
		// as the string "true" or "false".
		new GoodsCartService(RuntimeEnvironment.getApplication()).insertCart("g" + sn + ".png", sn, "商品" + sn, price,
				number, String.format("%.2f", Double.parseDouble(price) * number), "2013-06-01 10:00:00",
				String.valueOf(selected));
	}

	/** The local cart as "sn xnumber" lines. */
	static List<String> cartLines() {
		List<String> lines = new ArrayList<String>();
		// Assertions compare whole lists, so they depend on the order cartListAll() returns. In
		// every test here that order matches the order the lines were inserted.
		for (Cart c : new GoodsCartService(RuntimeEnvironment.getApplication()).cartListAll()) {
			lines.add(c.getGoods_sn() + " x" + c.getBuy_number());
		}
		return lines;
	}

	static CartActivity openCart(Intent intent) {
		CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
		// The cart fills its list asynchronously. Until the adapter is set, row() and totals()
		// would see an empty screen.
		settle(() -> ((ListView) cart.findViewById(android.R.id.list)).getAdapter() != null);
		return cart;
	}

	/** The next started activity, waiting for it. */
	static Intent started() {
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Clicks and returns the toast it leads to, once the screen's loading dialog has closed. */
	static String toastAfter(Runnable click) {
		// The count is taken before the click, so a toast shown earlier cannot satisfy the wait.
		// The wait also requires the latest dialog to be closed, so the returned text belongs to
		// the finished request.
		int shown = ShadowToast.shownToastCount();
		click.run();
		settle(() -> ShadowToast.shownToastCount() > shown && !ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	static View row(CartActivity cart, int position, int id) {
		// getChildAt counts laid-out child views, so position is a visible row index and only
		// reaches rows that are on screen.
		return ((ListView) cart.findViewById(android.R.id.list)).getChildAt(position).findViewById(id);
	}

	static String totals(CartActivity cart) {
		// Joins the piece-count text and the amount text with one space, the form every totals
		// assertion compares against.
		return ((TextView) cart.findViewById(R.id.txtCartTotalNumber)).getText() + " "
				+ ((TextView) cart.findViewById(R.id.txtCartTotalShop)).getText();
	}

	static void confirm() {
		// Presses the positive button of the most recent alert dialog, which is the confirmation
		// raised by the delete, clear and favourite actions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static GoodsInfoFragmentActivity productPage(String sn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoFragmentActivity.class);
		intent.putExtra("goods_sn", sn).putExtra("goods_name", "暖居纯棉四件套 1.8m床").putExtra("bId", "3");
		GoodsInfoFragmentActivity page = Robolectric.buildActivity(GoodsInfoFragmentActivity.class, intent).setup().get();
		// The page is ready once its product-id field shows the requested sn.
		settle(() -> sn.equals(((TextView) page.findViewById(R.id.txt_product_id)).getText().toString()));
		return page;
	}

	@Test
	public void addToCartFromTheProductPageAddsUpTheLineAndTheBadgesFollow() {
		// Two list screens are opened before anything is in the cart, so their footer badges can
		// be watched while the product page adds to the cart.
		Intent list = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class);
		list.putExtra("tid", "51").putExtra("tname", "床品").putExtra("AGTarget", "4");
		TextView listBadge = (TextView) Robolectric.buildActivity(GoodsListActivity.class, list).setup().get()
				.findViewById(R.id.txtFooterCart);
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class);
		search.putExtra("sSearch", "暖居");
		TextView searchBadge = (TextView) Robolectric.buildActivity(SearchGoodsActivity.class, search).setup().get()
				.findViewById(R.id.txtFooterCart);
		assertEquals(View.GONE, listBadge.getVisibility());
		assertEquals(View.GONE, searchBadge.getVisibility());

		GoodsInfoFragmentActivity page = productPage("1020");
		// One press of the plus button makes the first add store 1020 x2, so both badges read 2.
		page.findViewById(R.id.ibn_add_number).performClick();
		page.findViewById(R.id.btn_add_cart).performClick();
		settle(() -> "2".equals(listBadge.getText().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该商品已成功加入购物车", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, listBadge.getVisibility());
		assertEquals("2", searchBadge.getText().toString());
		assertEquals(View.VISIBLE, searchBadge.getVisibility());
		assertEquals("[1020 x2]", cartLines().toString());
		// 继续购物 closes the page.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(page::isFinishing);

		// A second visit adds one more without touching the quantity. The existing line grows to 3
		// instead of a second line appearing, and 3 x 299 gives the 897 checked below.
		GoodsInfoFragmentActivity again = productPage("1020");
		again.findViewById(R.id.btn_add_cart).performClick();
		settle(() -> "3".equals(listBadge.getText().toString()));
		assertEquals("[1020 x3]", cartLines().toString());
		// 去购物车 opens the cart.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		CartActivity cart = openCart(started());
		assertTrue(again.isFinishing());
		assertTrue(texts(cart).contains("暖居纯棉四件套 1.8m床\n￥299.0\n3\n"));
		assertEquals("已选3件商品 ￥897", totals(cart));
	}

	@Test
	public void totalsCountTheSelectedLinesOnly() {
		// The two lines give 1 + 2 = 3 pieces and 128 + 2 x 15 = 158. Unticking the first leaves 2
		// pieces and 30, and unticking the second leaves 0.
		login("13900000011");
		line("1021", "128.0", 1, true);
		line("1029", "15.0", 2, true);
		CartActivity cart = openCart(null);
		assertEquals("已选3件商品 ￥158", totals(cart));
		row(cart, 0, R.id.cart_checkGoods).performClick();
		assertEquals("已选2件商品 ￥30", totals(cart));
		row(cart, 1, R.id.cart_checkGoods).performClick();
		assertEquals("已选0件商品 ￥0", totals(cart));
		// With nothing selected "pay" does nothing.
		cart.findViewById(R.id.ibnCartPay).performClick();
		// Waiting on a condition that is already true only gives queued work a chance to run, so
		// the null checks below would see anything the click started.
		settle(() -> true);
		assertNull(nextStarted());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Ticking the second line again restores its 2 pieces and 30, so the checkbox works both
		// ways.
		row(cart, 1, R.id.cart_checkGoods).performClick();
		assertEquals("已选2件商品 ￥30", totals(cart));
	}

	@Test
	public void quantityChangesAreCheckedAgainstStockAnd99() {
		// Stock for 1029 becomes 85 and for 1033 becomes 100, so one line is capped by its stock
		// and the other by the 99-piece limit.
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 85, 1029);
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 100, 1033);
		line("1029", "15.0", 2, true);
		line("1033", "38.0", 99, true);
		CartActivity cart = openCart(null);

		// At 99 the plus button is refused. Minus takes 1033 to 98, then plus takes 1029 to 3, so
		// the totals are 3 + 98 = 101 pieces and 3 x 15 + 98 x 38 = 45 + 3724 = 3769.
		assertEquals("对不起，该商品只能购买99件", toastAfter(() -> row(cart, 1, R.id.ibn_num_add).performClick()));
		assertEquals("修改购买数量成功", toastAfter(() -> row(cart, 1, R.id.ibn_num_del).performClick()));
		assertEquals("[1029 x2, 1033 x98]", cartLines().toString());
		assertEquals("修改购买数量成功", toastAfter(() -> row(cart, 0, R.id.ibn_num_add).performClick()));
		assertEquals("已选101件商品 ￥3769", totals(cart));

		// Typed quantities are cut to the stock (85), and to 99 where the stock is larger.
		for (int i = 0; i < 2; i++) {
			// Tapping a row's number opens a dialog with an edit field. 150 is typed for each line
			// and confirmed.
			row(cart, i, R.id.cart_goods_number).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.edt_num)).setText("150");
			assertEquals("修改购买数量成功", toastAfter(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		}
		assertEquals("[1029 x85, 1033 x99]", cartLines().toString());

		// With stock 0, even lowering the quantity is refused and the line stays at 85. Stock is
		// set back afterwards.
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 0, 1029);
		assertEquals("该商品已售完，请在购物车中删除", toastAfter(() -> row(cart, 0, R.id.ibn_num_del).performClick()));
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 85, 1029);
		assertEquals("[1029 x85, 1033 x99]", cartLines().toString());
	}

	@Test
	public void aLineIsDeletedOpenedOrClearedWithTheOtherSelectedLines() {
		// 1021, 1029 and 1031 are selected and 1030 is not. This decides what the delete, the
		// reopened totals and the clear act on.
		line("1021", "128.0", 1, true);
		line("1029", "15.0", 2, true);
		line("1030", "39.8", 1, false);
		line("1031", "168.0", 1, true);
		CartActivity cart = openCart(null);

		// Tapping a row, here the unselected 1030, opens its product page with the sn and name as
		// extras.
		shadowOf((ListView) cart.findViewById(android.R.id.list)).performItemClick(2);
		Intent product = nextStarted();
		assertEquals(GoodsInfoFragmentActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1030", product.getStringExtra("goods_sn"));
		assertEquals("商品1030", product.getStringExtra("goods_name"));

		// A confirmed delete finishes the cart and starts a new cart screen, which is built below
		// from the started intent.
		row(cart, 0, R.id.ibnCartDel).performClick();
		assertEquals("删除商品成功", toastAfter(CartJobsTest::confirm));
		assertTrue(cart.isFinishing());
		assertEquals("[1029 x2, 1030 x1, 1031 x1]", cartLines().toString());

		CartActivity shorter = openCart(nextStarted());
		// The selected lines left are 1029 x2 at 15 and 1031 x1 at 168, giving 3 pieces and 30 +
		// 168 = 198.
		assertEquals("已选3件商品 ￥198", totals(shorter));
		shorter.findViewById(R.id.clearCart).performClick();
		assertEquals("您确定要删除购物车中的3件商品吗？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("删除成功，您可以继续购物", toastAfter(CartJobsTest::confirm));
		// Clearing removes only the selected lines, leaving the unselected 1030, and again
		// finishes and restarts the cart.
		assertEquals("[1030 x1]", cartLines().toString());
		assertTrue(shorter.isFinishing());
		assertEquals(CartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void moveToFavouritesNeedsALoginAndAnswersEachReply() {
		line("1022", "45.9", 1, true);
		line("1023", "98.0", 1, true);
		line("1099", "10.0", 1, true);
		CartActivity cart = openCart(null);
		// Without a login, the favourite button answers with a toast straight away and raises no
		// confirmation.
		assertEquals("您必须登录后才能收藏商品", toastAfter(() -> row(cart, 0, R.id.cartIn).performClick()));

		String uid = login("13900000012");
		// 1023 is saved as a favourite beforehand, so its request reports it as already saved.
		// Neither that reply nor the failed 1099 request removes a cart line.
		new GetCollectionForUid().saveCollection("1023", uid, null);
		row(cart, 1, R.id.cartIn).performClick();
		assertEquals("您已经收藏过该商品", toastAfter(CartJobsTest::confirm));
		// 1099 is no longer in the shop.
		row(cart, 2, R.id.cartIn).performClick();
		assertEquals("收藏商品失败，请稍后再试", toastAfter(CartJobsTest::confirm));
		assertEquals("[1022 x1, 1023 x1, 1099 x1]", cartLines().toString());

		// A successful move removes the line from the cart, stores the favourite for the member
		// and restarts the cart screen.
		row(cart, 0, R.id.cartIn).performClick();
		assertEquals("收藏商品成功", toastAfter(CartJobsTest::confirm));
		assertEquals("[1023 x1, 1099 x1]", cartLines().toString());
		assertEquals("1022", new GetCollectionForUid().init(uid, null).get(0).getProductId());
		assertTrue(cart.isFinishing());
		assertEquals(CartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cartTableHelperStoresAndRenamesATitle() {
		// Uses dbHelper directly. insert returns a positive row id, update renames that row, and
		// select returns a cursor whose first row shows the new name in goods_name.
		dbHelper db = new dbHelper(RuntimeEnvironment.getApplication());
		long id = db.insert("纯棉四件套");
		assertTrue(id > 0);
		db.update((int) id, "纯棉枕套");
		Cursor rows = db.select();
		assertTrue(rows.moveToFirst());
		assertEquals("纯棉枕套", rows.getString(rows.getColumnIndex("goods_name")));
		rows.close();
	}
}
