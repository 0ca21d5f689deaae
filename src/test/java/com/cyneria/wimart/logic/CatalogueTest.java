/*
 * Reads the catalogue through its logic classes and checks the results against the server's seed:
 * the root goods types and the children of one of them, adverts picked in two ways, and two pages
 * of one type's goods list. No test writes, so the tests may run in any order once the class-level
 * setup has run.
 */
package com.cyneria.wimart.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyneria.wimart.model.Advert;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.GoodsType;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.WiMartServer;

/** The catalogue's logic classes against the web service stand-in and its seed. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@BeforeClass
	public static void startServer() {
		// Must run before any test here, since every logic call below reads from this server.
		WiMartServer.ensureStarted();
	}

	@Test
	public void rootTypesAndOneLevelDown() {
		List<GoodsType> roots = new GetRootType().init("0", null);
		assertEquals(8, roots.size());
		assertEquals("100", roots.get(0).getId());
		assertEquals("食品饮料", roots.get(0).getCategoryName());
		assertEquals("c100.png", roots.get(0).getTypeUrl());
		assertEquals("86", roots.get(7).getId());

		// Passing a type id instead of "0" gives that type's children: three under 100.
		List<GoodsType> subs = new GetRootType().init("100", null);
		assertEquals(3, subs.size());
		assertEquals("101", subs.get(0).getId());
		assertEquals("饼干糕点", subs.get(0).getCategoryName());
		assertEquals("2013-05-01 09:00:00", subs.get(0).getAddDateTime());
	}

	@Test
	public void adverts() {
		List<Advert> home = new GetAdvert().init("8", "", "2,3,4,5,6,7,8,9", null);
		assertEquals(8, home.size());
		assertEquals("新品上市", home.get(0).getTitle());
		assertEquals("ad_2.png", home.get(0).getImageUrl());
		assertEquals("精品特惠", home.get(5).getTitle());

		List<Advert> brand = new GetAdvert().init("", "6", "", null);
		assertEquals(1, brand.size());
		assertEquals("brand_id IS NOT NULL", brand.get(0).getExeSql());
	}

	@Test
	public void goodsListPaging() {
		GetGoodsForTid logic = new GetGoodsForTid();
		// Page 1 of 12 goods at 9 per page: only its first item carries total "12" and totalPage
		// "2" (12 / 9 rounded up), and the other items leave both null.
		List<Goods> page1 = logic.getGoodsListForCid("101", "", "4", "1", "9", null, true);
		assertEquals(9, page1.size());
		assertEquals("12", page1.get(0).total);
		assertEquals("2", page1.get(0).totalPage);
		assertEquals("1008", page1.get(0).getId());
		assertEquals(4.8, page1.get(0).getSellPrice(), 0.001);
		assertNull(page1.get(1).total);

		// Page 2 holds the remaining 12 - 9 = 3 goods, and even its first item carries no total.
		List<Goods> page2 = logic.getGoodsListForCid("101", "", "4", "2", "9", null, true);
		assertEquals(3, page2.size());
		assertEquals("1004", page2.get(2).getId());
		assertNull(page2.get(0).total);
	}
}
