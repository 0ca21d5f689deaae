/*
 * Tests checkout end to end: pay from the cart, the freight prompt, the order page, choosing or
 * creating a delivery address, submission and the address book. It reuses CartJobsTest's helpers
 * to log in, add cart lines and wait for toasts. It adds helpers for the address form, whose
 * province, city and county spinners load in a chain. Screens are built from the intents their
 * predecessors started, and form results are passed back to the list screen with receiveResult.
 * Stored orders and addresses are read back through the app's own server calls to check what was
 * written.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static com.cyneria.wimart.activity.CartJobsTest.cartLines;
import static com.cyneria.wimart.activity.CartJobsTest.line;
import static com.cyneria.wimart.activity.CartJobsTest.login;
import static com.cyneria.wimart.activity.CartJobsTest.openCart;
import static com.cyneria.wimart.activity.CartJobsTest.row;
import static com.cyneria.wimart.activity.CartJobsTest.started;
import static com.cyneria.wimart.activity.CartJobsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.logic.GetGoodsListForOid;
import com.cyneria.wimart.logic.GetOrderAddressForUid;
import com.cyneria.wimart.logic.GetOrderForWhere;
import com.cyneria.wimart.logic.RegUser;
import com.cyneria.wimart.model.OrderAddress;
import com.cyneria.wimart.model.OrderList;
import com.cyneria.wimart.model.OrderOfGoods;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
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

/** Issue 5, checkout: login for "pay", the freight prompt, the order page, delivery addresses and the stored order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {

	/** Spinners report selections as on a device: when the selection changes, after layout. */
	@Before
	public void setUp() {
		// Set before any screen exists so every spinner built in the test uses it. tearDown clears
		// it so later test classes get Robolectric's default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ScreenDriver.server();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/** Picks the named entry of a spinner and waits until the county spinner shows the given county. */
	private static void pick(AddressNewActivity form, int id, String name, String county) {
		// Entries are matched by toString and the last match is selected. With no match the
		// selection is left as it was.
		Spinner spinner = spinner(form, id);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(name)) {
				spinner.setSelection(i);
			}
		}
		// A province or city change reloads the spinners below it. The pick is finished only when
		// the county spinner shows the county the chain lands on.
		settle(() -> county.equals(String.valueOf(spinner(form, R.id.spr_county).getSelectedItem())));
	}

	private static void fill(AddressNewActivity form, String name, String phone, String address) {
		((EditText) form.findViewById(R.id.edtCartOrderConsignee)).setText(name);
		((EditText) form.findViewById(R.id.edtCartOrderTelphone)).setText(phone);
		((EditText) form.findViewById(R.id.edtCartOrderAddress)).setText(address);
	}

	private static List<OrderList> orders(String uid) {
		// Asks the server for the member's orders with "1" as the second argument. The tests use
		// only the first result or whether the list is empty.
		return new GetOrderForWhere().init(uid, "1", null);
	}

	@Test
	public void payWithoutALoginLogsInAndReturnsToTheCart() {
		// The member is registered but not logged in, so pay leads to the login screen with
		// return_url "cart".
		new RegUser().init("13900000021", AssistantUtil.MD5Encode("123456".getBytes()), null);
		line("1029", "15.0", 2, true);
		CartActivity cart = openCart(null);
		cart.findViewById(R.id.ibnCartPay).performClick();
		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("cart", intent.getStringExtra("return_url"));

		LoginActivity login = open(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.edtUser)).setText("13900000021");
		((EditText) login.findViewById(R.id.edtPwd)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Logging in finishes the login screen and starts a new cart, which still holds the line.
		settle(login::isFinishing);
		CartActivity back = openCart(nextStarted());
		assertTrue(texts(back).contains("商品1029"));
	}

	@Test
	public void freightIs5Under80YuanAnd0From80() {
		// 1021 starts unselected, so only 1029 x2 = 30 is ordered. That is under 80, which gives
		// freight 5.00.
		login("13900000022");
		line("1021", "128.0", 1, false);
		line("1029", "15.0", 2, true);
		CartActivity cart = openCart(null);
		cart.findViewById(R.id.ibnCartPay).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("每单满80元免运费", shadowOf(prompt).getTitle().toString());
		// The negative button continues to the order page, carrying total, number and freight as
		// strings.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent order = started();
		assertEquals(CartOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("30 2 5.00", order.getStringExtra("total") + " " + order.getStringExtra("number") + " "
				+ order.getStringExtra("freightTotal"));

		// Selecting 1021 as well gives 158 for 3 pieces. At 80 or more the order page starts with
		// freight 0.00 and no new prompt, so the latest dialog is still the first one.
		row(cart, 0, R.id.cart_checkGoods).performClick();
		cart.findViewById(R.id.ibnCartPay).performClick();
		order = nextStarted();
		assertEquals("158 3 0.00", order.getStringExtra("total") + " " + order.getStringExtra("number") + " "
				+ order.getStringExtra("freightTotal"));
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkoutWithANewAddressStoresTheOrderAndEmptiesTheOrderedLines() {
		// Both goods to be ordered get stock 50, enough for the quantities in the cart.
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id IN (?, ?)", 50, 1021, 1029);
		String uid = login("13900000023");
		line("1021", "128.0", 1, true);
		line("1029", "15.0", 2, true);
		line("1030", "39.8", 1, false);
		CartActivity cart = openCart(null);
		cart.findViewById(R.id.ibnCartPay).performClick();

		CartOrderActivity order = open(CartOrderActivity.class, nextStarted());
		ListView lines = (ListView) order.findViewById(R.id.lst_order_goods);
		settle(() -> lines.getAdapter() != null);
		// Only the two selected lines reach the order page, and 1030 stays in the cart.
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("3件 ￥158 ￥0.00 请选择收货地址", text(order, R.id.txt_order_number) + " "
				+ text(order, R.id.txt_order_total) + " " + text(order, R.id.txt_order_freight) + " "
				+ text(order, R.id.txt_order_address));
		// Submitting before an address is chosen is answered with a toast.
		assertEquals("请选择收货地址", toastAfter(() -> order.findViewById(R.id.btn_order_submit).performClick()));

		order.findViewById(R.id.txt_order_address).performClick();
		CartOrderAddressActivity addresses = open(CartOrderAddressActivity.class, nextStarted());
		// The new member has no addresses, so the empty-list text becomes visible.
		settle(() -> addresses.findViewById(R.id.txtNoOrderAddress).getVisibility() == View.VISIBLE);
		addresses.findViewById(R.id.btn_new_address).performClick();
		Intent toForm = nextStarted();
		AddressNewActivity form = open(AddressNewActivity.class, toForm);
		// The form first settles on its default chain of spinners before anything is picked.
		settle(() -> "东城区".equals(String.valueOf(spinner(form, R.id.spr_county).getSelectedItem())));
		pick(form, R.id.spr_province, "贵州省", "南明区");
		pick(form, R.id.spr_county, "花溪区", "花溪区");
		// Each save is validated. A one-character name is refused, a six-digit phone is refused,
		// and seven digits pass.
		fill(form, "李", "13900000023", "花溪大道1号");
		assertEquals("姓名不能为空或不能少于2个字符", toastAfter(() -> form.findViewById(R.id.btnSaveAddress).performClick()));
		fill(form, "李四", "123456", "花溪大道1号");
		assertEquals("联系方式不能为空或请输入正确的联系方式长度",
				toastAfter(() -> form.findViewById(R.id.btnSaveAddress).performClick()));
		fill(form, "李四", "1234567", "花溪大道1号");
		form.findViewById(R.id.btnSaveAddress).performClick();
		settle(form::isFinishing);
		// The form and the address page were built separately, so the form's result is handed to
		// the page explicitly before it shows the new address.
		shadowOf(addresses).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		settle(() -> texts(addresses).contains("李四 1234567 （贵州省 贵阳市 花溪区） 花溪大道1号"));

		ViewGroup radios = (ViewGroup) addresses.findViewById(R.id.lytRadioAddress);
		((RadioGroup) radios.getChildAt(radios.getChildCount() - 1)).getChildAt(0).performClick();
		addresses.findViewById(R.id.btnSaveAddress).performClick();
		assertTrue(addresses.isFinishing());
		// Saving the choice finishes the address page and reopens the order page with that
		// address.
		CartOrderActivity chosen = open(CartOrderActivity.class, nextStarted());
		assertEquals("李四 1234567 （贵州省 贵阳市 花溪区） 花溪大道1号", text(chosen, R.id.txt_order_address));
		assertEquals("3件 ￥158", text(chosen, R.id.txt_order_number) + " " + text(chosen, R.id.txt_order_total));
		// A successful submit removes only the ordered lines from the cart.
		assertEquals("订单提交成功", toastAfter(() -> chosen.findViewById(R.id.btn_order_submit).performClick()));
		assertEquals("[1030 x1]", cartLines().toString());

		// The stored order keeps the price with two decimals, the consignee, the area names and
		// the street separately. Its goods come back per line with their quantities.
		OrderList stored = orders(uid).get(0);
		assertEquals("158.00 李四 贵州省 贵阳市 花溪区 花溪大道1号", stored.discountPrice + " " + stored.consignee + " "
				+ stored.area + " " + stored.address);
		List<OrderOfGoods> goods = new GetGoodsListForOid().init(stored.id, null);
		assertEquals("1021 x1, 1029 x2", goods.get(0).getProductId() + " x" + goods.get(0).getQuantity() + ", "
				+ goods.get(1).getProductId() + " x" + goods.get(1).getQuantity());

		// After the submit, the order list screen is started and shows the new order with its
		// amount and initial status.
		Intent list = nextStarted();
		assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
		OrderListActivity orderList = open(OrderListActivity.class, list);
		settle(() -> texts(orderList).contains("花溪大道1号"));
		assertTrue(texts(orderList).contains(stored.id + "\n订单金额：\n￥158.00\n订单状态：\n订单受理"));
	}

	@Test
	public void aFailedSubmissionLeavesTheCartAndStockAsTheyWere() {
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 50, 1021);
		// Stock for 1029 is 1 while the cart asks for 2, so the submission fails. The stock is set
		// back to 85 afterwards.
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 1, 1029);
		String uid = login("13900000024");
		// An address is stored directly, and its id, area and area id are read back to build the
		// order intent by hand.
		new GetOrderAddressForUid().saveAddress(uid, "520102", "张三", "中华南路1号", "13900000024", null);
		OrderAddress address = new GetOrderAddressForUid().init(uid, null).get(0);
		line("1021", "128.0", 1, true);
		line("1029", "15.0", 2, true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartOrderActivity.class);
		intent.putExtra("total", "158").putExtra("number", "3").putExtra("freightTotal", "0.00")
				.putExtra("address_id", address.id).putExtra("address_user_id", uid).putExtra("address_name", "张三")
				.putExtra("address_telephone", "13900000024").putExtra("address_area", address.area)
				.putExtra("address_areaid", address.disId).putExtra("address_address", "中华南路1号");
		CartOrderActivity order = open(CartOrderActivity.class, intent);
		settle(() -> ((ListView) order.findViewById(R.id.lst_order_goods)).getAdapter() != null);
		assertEquals("订单提交失败，请稍后再试", toastAfter(() -> order.findViewById(R.id.btn_order_submit).performClick()));
		WiMartServer.execute("UPDATE goods SET stock = ? WHERE id = ?", 85, 1029);

		// Nothing changed: both lines remain, no order exists, and 1021's stock is still 50.
		assertEquals("[1021 x1, 1029 x2]", cartLines().toString());
		assertTrue(orders(uid).isEmpty());
		assertEquals("50", new GetGoodsForSN().getProductStock("1021", null));
	}

	@Test
	public void theAddressBookAddsEditsAndDeletesAddresses() {
		String uid = login("13900000025");
		UserCenterActivity center = open(UserCenterActivity.class, null);
		// Item 3 of the member centre list opens the address book.
		shadowOf(center.getListView()).performItemClick(3);
		AddressListActivity book = open(AddressListActivity.class, nextStarted());
		settle(() -> book.findViewById(R.id.txt_no_address).getVisibility() == View.VISIBLE);

		book.findViewById(R.id.btn_new_address).performClick();
		Intent toForm = nextStarted();
		AddressNewActivity form = open(AddressNewActivity.class, toForm);
		settle(() -> "东城区".equals(String.valueOf(spinner(form, R.id.spr_county).getSelectedItem())));
		// A new form shows the save button, while the edit form below shows the update button.
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnSaveAddress).getVisibility());
		pick(form, R.id.spr_province, "广东省", "荔湾区");
		pick(form, R.id.spr_city, "东莞市", "东莞市");
		fill(form, "王五", "13900000025", "东城路2号");
		form.findViewById(R.id.btnSaveAddress).performClick();
		settle(form::isFinishing);
		shadowOf(book).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		settle(() -> texts(book).contains("王五\n13900000025\n广东省 东莞市 东莞市\n东城路2号"));

		shadowOf(book.getListView()).performItemClick(0);
		Intent toEdit = nextStarted();
		// The edit intent carries the stored area id, from which the form restores province, city
		// and county.
		assertEquals("441900", toEdit.getStringExtra("area_id"));
		AddressNewActivity edit = open(AddressNewActivity.class, toEdit);
		settle(() -> "东莞市".equals(String.valueOf(spinner(edit, R.id.spr_county).getSelectedItem())));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btnUpdAddress).getVisibility());
		assertEquals("王五 13900000025 广东省 东莞市", text(edit, R.id.edtCartOrderConsignee) + " "
				+ text(edit, R.id.edtCartOrderTelphone) + " " + spinner(edit, R.id.spr_province).getSelectedItem()
				+ " " + spinner(edit, R.id.spr_city).getSelectedItem());
		((EditText) edit.findViewById(R.id.edtCartOrderAddress)).setText("东城路9号");
		edit.findViewById(R.id.btnUpdAddress).performClick();
		settle(edit::isFinishing);
		// The update returns save_result "11" in its result intent.
		assertEquals("11", shadowOf(edit).getResultIntent().getStringExtra("save_result"));
		shadowOf(book).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle(() -> texts(book).contains("东城路9号"));
		List<OrderAddress> saved = new GetOrderAddressForUid().init(uid, null);
		// The edit changed the address in place: there is still one address, with the same area id
		// and the new street.
		assertEquals("1 441900 东城路9号", saved.size() + " " + saved.get(0).disId + " " + saved.get(0).consigneeAddress);

		// Each row's delete button asks for confirmation, and afterwards the member has no
		// addresses.
		book.getListView().getChildAt(0).findViewById(R.id.ibn_del_address).performClick();
		assertEquals("删除收货地址成功", toastAfter(CartJobsTest::confirm));
		assertTrue(new GetOrderAddressForUid().init(uid, null).isEmpty());
	}

	@Test
	public void loadMoreAfterDeletingAnAddressShowsEachOtherOneOnce() {
		String uid = login("13500001606");
		// Eleven addresses are saved. Deleting one leaves ten, and after loading more each of the
		// ten must appear exactly once.
		for (int i = 1; i <= 11; i++) {
			new GetOrderAddressForUid().saveAddress(uid, "520102", "张三", "中华南路" + i + "号", "13500001606", null);
		}
		AddressListActivity book = open(AddressListActivity.class, null);
		ListView list = book.getListView();
		settle(() -> list.getAdapter() != null);
		list.getChildAt(0).findViewById(R.id.ibn_del_address).performClick();
		assertEquals("删除收货地址成功", toastAfter(CartJobsTest::confirm));
		MemberCentreJobsTest.loadMore(list);
		List<String> shown = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter, and rows without an address field are
			// skipped.
			TextView address = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.address_address);
			if (address != null) {
				shown.add(address.getText().toString());
			}
		}
		assertEquals(10, shown.size());
		assertEquals(10, new HashSet<String>(shown).size());
	}

	@Test
	public void aProvinceWithoutCitiesSaysSoAndClosesTheWait() {
		// A top-level area with no children is added, so picking it finds no cities. The finally
		// block removes it so other tests see the usual areas.
		WiMartServer.execute("INSERT INTO area (id, parent_id, area_name) VALUES (?, ?, ?)", 810000, 0, "香港特别行政区");
		try {
			AddressNewActivity form = open(AddressNewActivity.class, null);
			settle(() -> "东城区".equals(String.valueOf(spinner(form, R.id.spr_county).getSelectedItem())));
			Spinner provinces = spinner(form, R.id.spr_province);
			// The added province is last in the list. Picking it must show the no-cities toast and
			// leave the loading dialog closed.
			provinces.setSelection(provinces.getAdapter().getCount() - 1);
			settle(() -> "没有城市数据".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			WiMartServer.execute("DELETE FROM area WHERE id = ?", 810000);
		}
	}

	@Test
	public void anAddressWithoutItsAreaOpensForEditing() {
		// The edit intent has an empty area text but an area id. The form must still restore the
		// province from the id and keep the name.
		AddressNewActivity edit = open(AddressNewActivity.class, new Intent().putExtra("address_id", "1")
				.putExtra("address_name", "张三").putExtra("address_phone", "13500001607").putExtra("area_id", "110000")
				.putExtra("address_area", "").putExtra("address_address", "长安街1号"));
		settle(() -> "东城区".equals(String.valueOf(spinner(edit, R.id.spr_county).getSelectedItem())));
		assertEquals("张三 北京市", text(edit, R.id.edtCartOrderConsignee) + " " + spinner(edit, R.id.spr_province).getSelectedItem());
	}
}
