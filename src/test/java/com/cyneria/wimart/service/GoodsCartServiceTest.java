/*
 * Inserts one cart row, then reads it through both list reads and the single-item selection
 * lookup, checking after each read that the store's cursor field is closed.
 */
package com.cyneria.wimart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cart store. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCartServiceTest {

	@Test
	public void listingTheCartAndReadingASelectionCloseTheirCursors() {
		GoodsCartService cart = new GoodsCartService(RuntimeEnvironment.getApplication());
		cart.insertCart("g1010.png", "1010", "商品1010", "13.50", 1, "13.50", "2013-06-01 10:00:00", "true");
		assertEquals(1, cart.selCartListAll().size());
		assertTrue(cart.cursor.isClosed());
		assertEquals(1, cart.cartListAll().size());
		assertTrue(cart.cursor.isClosed());
		// This reads back the last argument, "true", that was given to insertCart.
		assertEquals("true", cart.goodsIsSelected("1010"));
		assertTrue(cart.cursor.isClosed());
	}
}
