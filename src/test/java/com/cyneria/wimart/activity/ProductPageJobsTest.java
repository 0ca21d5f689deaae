/*
 * Drives the product page, GoodsInfoFragmentActivity, opened from the goods list of sub-category
 * 101. openFromList builds that list with CatalogueJobsTest.goodsList, taps a cell, builds the
 * product page from the intent next returns, and waits until the image index and the likes gallery
 * are both filled; text and tap read and click views by id. The tests check images, prices, stock,
 * quantity limits, the description tab and the likes gallery, including loading a liked product in
 * place. Some tests change the server's tables with WiMartServer.execute and put them back in
 * finally blocks, because later tests read the same data.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static com.cyneria.wimart.activity.CatalogueJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.widget.CustomGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.WiMartServer;

/** Issue 4: the product page, opened from a goods list. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageJobsTest {

	/** Opens the product at position of the goods list of sub-category 101 (sorted by price, highest first). */
	static GoodsInfoFragmentActivity openFromList(int position) {
		ScreenDriver.server();
		GoodsListActivity list = CatalogueJobsTest.goodsList(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("tid", "101").putExtra("tname", "饼干糕点").putExtra("AGTarget", "4"));
		shadowOf((GridView) list.findViewById(R.id.listview)).performItemClick(position);
		GoodsInfoFragmentActivity product = Robolectric.buildActivity(GoodsInfoFragmentActivity.class,
				next(GoodsInfoFragmentActivity.class)).setup().get();
		CustomGallery likes = (CustomGallery) product.findViewById(R.id.cai_img);
		TextView index = (TextView) product.findViewById(R.id.imgIndex);
		// The index text is set once the images load and the likes adapter once the related goods
		// arrive; waiting on both lets every caller read the page without racing its loads.
		settle(() -> index.getText().length() > 0 && likes.getAdapter() != null);
		return product;
	}

	static String text(GoodsInfoFragmentActivity product, int id) {
		return ((TextView) product.findViewById(id)).getText().toString();
	}

	static void tap(GoodsInfoFragmentActivity product, int id, int times) {
		for (int i = 0; i < times; i++) {
			// Each click runs the view's own listener, so a limit check and its toast happen once
			// per click.
			product.findViewById(id).performClick();
		}
	}

	@Test
	public void productShowsImagesPricesStockQuantityDescriptionAndLikes() {
		GoodsInfoFragmentActivity product = openFromList(0);
		assertEquals("好滋味黄油曲奇礼...", text(product, R.id.txtHeader));
		assertEquals("好滋味黄油曲奇礼盒 908g", text(product, R.id.txt_product_name));
		assertEquals("1004", text(product, R.id.txt_product_id));
		assertEquals("￥68.0", text(product, R.id.txt_sell));
		assertEquals("￥89.0", text(product, R.id.txt_market));
		assertEquals("有货", text(product, R.id.txt_stock));
		// The cover value is data for the image, not a text on screen, so it must not appear among
		// the page's texts.
		assertFalse(texts(product).contains(text(product, R.id.txt_cover)));
		ViewPager images = (ViewPager) product.findViewById(R.id.vp);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals("1/2", text(product, R.id.imgIndex));
		images.setCurrentItem(1);
		assertEquals("2/2", text(product, R.id.imgIndex));

		// 35 taps from 1 would reach 36; the page stops at the stock limit of 30 and toasts that
		// limit.
		tap(product, R.id.ibn_add_number, 35);
		assertEquals("30", text(product, R.id.edt_number));
		assertEquals("对不起，该商品只能购买30件", ShadowToast.getTextOfLatestToast());
		// 40 taps down from 30 stop at 1, never at 0 or below.
		tap(product, R.id.ibn_del_number, 40);
		assertEquals("1", text(product, R.id.edt_number));

		// Tapping the first image opens Xiang with the same two images, its index starting at 1/2.
		images.getChildAt(0).performClick();
		Xiang xiang = Robolectric.buildActivity(Xiang.class, next(Xiang.class)).setup().get();
		ViewPager big = (ViewPager) xiang.findViewById(R.id.vp);
		settle(() -> big.getAdapter() != null && big.getAdapter().getCount() == 2);
		assertEquals("1/2", ((TextView) xiang.findViewById(R.id.imgIndex)).getText().toString());

		product.findViewById(R.id.tab_desc).performClick();
		// The description view may not exist until its tab is shown, so the null check must come
		// before reading its text.
		settle(() -> product.findViewById(R.id.txt_describe) != null && text(product, R.id.txt_describe).length() > 0);
		assertEquals("好滋味黄油曲奇礼盒 908g\n\n品牌：好滋味\n规格：908g\n\n产地：贵州贵阳。本地仓发货，下单后当日送达。",
				text(product, R.id.txt_describe).trim());

		// guess you like: goods like it by name or brand, most sold first; a tap loads one in place
		product.findViewById(R.id.tab_info).performClick();
		CustomGallery likes = (CustomGallery) product.findViewById(R.id.cai_img);
		assertEquals(10, likes.getAdapter().getCount());
		assertTrue(texts(product).contains("相关商品\n好滋味奶香小馒头 90g\n好滋味夹心威化饼干 巧克力味 200g\n好滋味蛋黄派 12枚装\n"));
		// Position 2 of the likes is goods 1005; the page loads it in place, so it is not finished
		// and the header and stock change.
		shadowOf(likes).performItemClick(2);
		settle(() -> text(product, R.id.txt_product_id).equals("1005"));
		assertEquals("好滋味蛋黄派 1...", text(product, R.id.txtHeader));
		assertEquals("缺货", text(product, R.id.txt_stock));
		assertFalse(product.isFinishing());
		// the sold-out product takes no quantity and no cart
		tap(product, R.id.ibn_add_number, 1);
		// The sold-out goods keep quantity 1 even though its limit is 0, and the toast names the
		// 0.
		assertEquals("1", text(product, R.id.edt_number));
		assertEquals("对不起，该商品只能购买0件", ShadowToast.getTextOfLatestToast());
		tap(product, R.id.btn_add_cart, 1);
		assertEquals("对不起，该商品暂无现货", ShadowToast.getTextOfLatestToast());
		product.findViewById(R.id.tab_desc).performClick();
		settle(() -> text(product, R.id.txt_describe).startsWith("好滋味蛋黄派 12枚装"));
	}

	@Test
	public void emptyDescriptionSaysThereIsNone() {
		// Position 1 of the price-sorted list is goods 1006, whose description is empty.
		GoodsInfoFragmentActivity product = openFromList(1);
		assertEquals("1006", text(product, R.id.txt_product_id));
		product.findViewById(R.id.tab_desc).performClick();
		settle(() -> product.findViewById(R.id.txt_describe) != null && text(product, R.id.txt_describe).length() > 0);
		assertEquals("该商品暂无描述", text(product, R.id.txt_describe));
		// The description fragment is shown with the placeholder text rather than hidden.
		assertEquals(View.VISIBLE, product.findViewById(R.id.fragment_desc).getVisibility());
		assertFalse(product.isFinishing());
	}

	@Test
	public void likesFallBackToTheBrandsGoodsAndQuantityStopsAt99() {
		// GetLikeGoods fails while the column it sorts by is away
		WiMartServer.execute("ALTER TABLE goods ALTER COLUMN sales RENAME TO sales_away");
		GoodsInfoFragmentActivity product;
		// finally puts the column back even when opening fails, since later tests read the same
		// table.
		try {
			product = openFromList(8);
		} finally {
			WiMartServer.execute("ALTER TABLE goods ALTER COLUMN sales_away RENAME TO sales");
		}
		assertEquals("1011", text(product, R.id.txt_product_id));
		// The likes still hold 10 goods, now from the brand fallback, led by the two biscuits
		// checked next.
		assertEquals(10, ((CustomGallery) product.findViewById(R.id.cai_img)).getAdapter().getCount());
		assertTrue(texts(product).contains("相关商品\n好滋味苏打饼干 400g\n好滋味全麦消化饼干 300g\n"));

		// 100 taps from 1 would reach 101; this product stops at 99 and toasts that limit.
		tap(product, R.id.ibn_add_number, 100);
		assertEquals("99", text(product, R.id.edt_number));
		assertEquals("对不起，该商品只能购买99件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodsWithoutImagesShowTheDefaultImageAlsoFullScreen() {
		GoodsInfoFragmentActivity product = openFromList(0);
		((ViewPager) product.findViewById(R.id.vp)).getChildAt(0).performClick();
		Xiang withImages = Robolectric.buildActivity(Xiang.class, next(Xiang.class)).setup().get();
		ViewPager two = (ViewPager) withImages.findViewById(R.id.vp);
		settle(() -> two.getAdapter() != null && two.getAdapter().getCount() == 2);

		// Moves product 1004's images to 1010 so the price-leading goods has none; finally returns
		// rows 7 and 8 to 1004.
		WiMartServer.execute("UPDATE goods_image SET product_id = 1010 WHERE product_id = 1004");
		try {
			product = openFromList(0);
		} finally {
			WiMartServer.execute("UPDATE goods_image SET product_id = 1004 WHERE id IN (7, 8)");
		}
		ViewPager images = (ViewPager) product.findViewById(R.id.vp);
		// With no images the pager still holds one page, the default image, and Xiang shows that
		// one page as well.
		assertEquals(1, images.getAdapter().getCount());
		images.getChildAt(0).performClick();
		Xiang xiang = Robolectric.buildActivity(Xiang.class, next(Xiang.class)).setup().get();
		assertEquals(1, ((ViewPager) xiang.findViewById(R.id.vp)).getAdapter().getCount());
		// No loading dialog is left open after Xiang is built without images.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the earlier screen's bitmaps are not kept for later ones
		assertEquals(1, ReflectionHelpers.<Map<?, ?>>getField(xiang, "imagesCache").size());
	}

	@Test
	public void aLikedGoodsWithoutPictureShowsItsOwnNameInARecycledCell() {
		GoodsInfoFragmentActivity product = openFromList(0);
		CustomGallery likes = (CustomGallery) product.findViewById(R.id.cai_img);
		SpinnerAdapter adapter = likes.getAdapter();
		// The application keeps the likes list shown in the gallery, so changing an entry changes
		// what the adapter draws next.
		Goods plain = ((PalmarStoreApplication) product.getApplication()).getGoodsInfoCai().get(1);
		// An empty cover sends this goods down the no-picture path.
		plain.setCover("");
		// Cell 0 is made first and handed back as the recycled view for position 1, so the test
		// fails if position 1 keeps goods 0's name.
		View cell = adapter.getView(0, null, likes);
		assertEquals(plain.getProductName(), ((TextView) adapter.getView(1, cell, likes)
				.findViewById(R.id.goods_info_gallery_name)).getText().toString());
	}
}
