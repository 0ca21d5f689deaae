/*
 * Drives a member's flows against the server: account, favourites, addresses and an order. Server
 * state lasts across the tests of a run, and a number registers only once (a repeat answers "-1"),
 * so each test uses its own phone number.
 */
package com.cyneria.wimart.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyneria.wimart.model.Collection;
import com.cyneria.wimart.model.OrderAddress;
import com.cyneria.wimart.model.OrderList;
import com.cyneria.wimart.model.OrderOfGoods;
import com.cyneria.wimart.model.UserInfo;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.WiMartServer;

/** A member's logic classes (account, favourites, addresses, orders) against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/** MD5 hex of "123456", as the screens send passwords. */
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

	@BeforeClass
	public static void startServer() {
		WiMartServer.ensureStarted();
	}

	/** Registers the phone number and returns the new member's id. */
	private static String register(String phone) {
		// get(0) throws if the reply is empty, which fails the calling test before its own checks.
		return new RegUser().init(phone, PWD, null).get(0).getId().toString();
	}

	@Test
	public void registerAndLogin() {
		UserInfo user = new RegUser().init("13800000101", PWD, null).get(0);
		assertEquals("1", user.getState());
		assertEquals("13800000101", user.getUsername());

		UserInfo login = new CheckUserLogin().init("13800000101", PWD, null).get(0);
		assertEquals("1", login.getState());
		assertEquals(user.getId(), login.getId());
		assertEquals(PWD, login.getPassword());
		// A hash with its first hex digit changed counts as a wrong password: login answers state
		// "0" rather than failing, and registering the same number again answers "-1".
		assertEquals("0", new CheckUserLogin().init("13800000101", "0" + PWD.substring(1), null).get(0).getState());
		assertEquals("-1", new RegUser().init("13800000101", PWD, null).get(0).getState());
	}

	@Test
	public void favourites() {
		String uid = register("13800000102");
		GetCollectionForUid logic = new GetCollectionForUid();
		// "1" adds the favourite and "2" answers a repeat of it; the repeat adds no second entry,
		// as the size of 1 below shows.
		assertEquals("1", logic.saveCollection("1001", uid, null));
		assertEquals("2", logic.saveCollection("1001", uid, null));
		List<Collection> list = logic.init(uid, null);
		assertEquals(1, list.size());
		assertEquals("1001", list.get(0).getProductId());
		assertEquals("g1001.png", list.get(0).getFileName());

		// Deleting answers "1", and the list then comes back empty rather than null.
		assertEquals("1", logic.delCollection("1001", uid, "0", null));
		assertTrue(logic.init(uid, null).isEmpty());
	}

	@Test
	public void addresses() {
		String uid = register("13800000103");
		GetOrderAddressForUid logic = new GetOrderAddressForUid();
		String id = logic.saveAddress(uid, "520102", "张三", "中华南路1号", "13800000103", null);
		assertFalse(id.isEmpty());
		OrderAddress saved = logic.init(uid, null).get(0);
		assertEquals(id, saved.getId());
		// The area names come from the district code passed in, so the update's new code 441900
		// changes them as well.
		assertEquals("贵州省 贵阳市 南明区", saved.getArea());

		assertFalse(logic.updAddress(id, uid, "441900", "张三", "东城路2号", "13800000103", null).isEmpty());
		OrderAddress updated = logic.init(uid, null).get(0);
		assertEquals("441900", updated.getDisId());
		assertEquals("广东省 东莞市 东莞市", updated.getArea());
		assertEquals("东城路2号", updated.getConsigneeAddress());

		assertEquals("1", logic.delAddress(id, uid, null));
		assertTrue(logic.init(uid, null).isEmpty());
	}

	@Test
	public void order() {
		String uid = register("13800000104");
		SaveCartOrder logic = new SaveCartOrder();
		// The order header comes first and its lines after: each saveOrderDetails call takes the
		// id that init answered. The listed discountPrice 33.60 is 28.60 + 5.00, the first two
		// arguments.
		String oid = logic.init("28.60", "5.00", "3", "", uid, "520103", "李四", "13800000104", "中华北路3号", null);
		assertFalse(oid.isEmpty());
		assertEquals("1", logic.saveOrderDetails(oid, "1001", "1", null));
		assertEquals("1", logic.saveOrderDetails(oid, "1007", "2", null));

		// The new order is listed under "1" only; the filter "2" gives an empty list.
		List<OrderList> orders = new GetOrderForWhere().init(uid, "1", null);
		assertEquals(1, orders.size());
		assertEquals(oid, orders.get(0).getId());
		assertEquals("33.60", orders.get(0).getDiscountPrice());
		assertEquals("订单受理", orders.get(0).getOrderStateName());
		assertEquals("贵州省 贵阳市 云岩区", orders.get(0).getArea());
		assertTrue(new GetOrderForWhere().init(uid, "2", null).isEmpty());

		List<OrderOfGoods> lines = new GetGoodsListForOid().init(oid, null);
		// Lines come back in the order they were saved, so 1007 with quantity 2 is at index 1.
		assertEquals(2, lines.size());
		assertEquals("1007", lines.get(1).getProductId());
		assertEquals("2", lines.get(1).getQuantity());
	}
}
