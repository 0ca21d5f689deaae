/*
 * Drives search and scan from the home page: SearchBActivity with hot words, suggestions and
 * history, SearchGoodsActivity with paged results sorted by tabs, and CaptureActivity fed a
 * barcode image made with ZXing. menu picks an options item by index, results builds a results
 * screen and waits for rows, and footer reads the row under them. scan turns text into a preview
 * frame and pushes it through the camera's callback, while scanFrom starts the scanner from a
 * screen and returns the scanner's answer to that screen. Intents a screen starts are taken with
 * next or nextStarted and used to build the next screen.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static com.cyneria.wimart.activity.CatalogueJobsTest.home;
import static com.cyneria.wimart.activity.CatalogueJobsTest.ids;
import static com.cyneria.wimart.activity.CatalogueJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: search and scan, from the home page. */
@RunWith(RobolectricTestRunner.class)
public class SearchScanJobsTest {

	/** Chooses the options menu item at index, as the action bar does. */
	static void menu(Activity activity, int index) {
		// RoboMenu is an in-memory menu; nothing is shown on screen.
		RoboMenu menu = new RoboMenu(activity);
		// Lets the activity fill the menu from its own menu creation; without this getItem(index)
		// would find no items.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Tests here use index 0 to search on the search page and index 1 to scan on the goods
		// list.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(index));
	}

	static SearchGoodsActivity results(Intent intent) {
		SearchGoodsActivity results = Robolectric.buildActivity(SearchGoodsActivity.class, intent).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// The footer row is always counted, so a count above 1 means at least one goods row has
		// arrived.
		settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return results;
	}

	/** The text under the results: the total or the "load more" button's place. */
	static String footer(SearchGoodsActivity results) {
		ListAdapter adapter = ((ListView) results.findViewById(android.R.id.list)).getAdapter();
		// The last adapter position is the footer; it is built on demand with no parent.
		View footer = adapter.getView(adapter.getCount() - 1, null, null);
		TextView total = (TextView) footer.findViewById(R.id.txt_load_more);
		// When the total text is hidden the footer holds the load-more button, which is reported
		// as the fixed string "load more".
		return total.getVisibility() == View.VISIBLE ? total.getText().toString() : "load more";
	}

	@Test
	public void searchWithHotWordsSuggestionsHistoryAndResults() {
		HomeActivity home = home();
		// the search box opens the search page when it takes the focus
		home.findViewById(R.id.searchId).requestFocus();
		SearchBActivity search = Robolectric.buildActivity(SearchBActivity.class, next(SearchBActivity.class)).setup().get();
		KeywordsFlow hot = (KeywordsFlow) search.findViewById(R.id.keywordsFlow);
		// Ten hot words are shown, and the first one's text is kept to check the search it starts
		// and its later history entry.
		assertEquals(10, hot.getChildCount());
		String word = ((TextView) hot.getChildAt(0)).getText().toString();
		hot.getChildAt(0).performClick();
		assertEquals(word, next(SearchGoodsActivity.class).getStringExtra("sSearch"));

		AutoCompleteTextView box = (AutoCompleteTextView) search.getSupportActionBar().getCustomView().findViewById(R.id.se_Tx);
		box.requestFocus();
		box.setText("饼");
		settle(() -> true);
		// One character gives no suggestions, so the adapter stays null.
		assertNull(box.getAdapter());
		box.setText("饼干");
		settle(() -> box.getAdapter() != null);
		// Two characters give three suggestions, the second being the soda biscuit.
		assertEquals(3, box.getAdapter().getCount());
		assertEquals("好滋味苏打饼干 400g", box.getAdapter().getItem(1));
		box.showDropDown();
		ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
		// Clicks row 1 through the popup's own list, as a finger would, which searches for that
		// suggestion's name.
		popup.getListView().performItemClick(box.getAdapter().getView(1, null, popup.getListView()), 1, 1);
		assertEquals("好滋味苏打饼干 400g", next(SearchGoodsActivity.class).getStringExtra("sSearch"));

		box.setText("洁净家");
		settle(() -> true);
		// Menu item 0 searches for what is in the box.
		menu(search, 0);
		SearchGoodsActivity results = results(next(SearchGoodsActivity.class));
		// ids lists the goods numbers of the result rows in shown order, footer excluded.
		assertEquals("1017 1019 1018", ids(((ListView) results.findViewById(android.R.id.list)).getAdapter()));
		assertEquals("共搜索到3件相关商品", footer(results));

		// Emptying the box shows the history instead of suggestions: the hot word, the picked
		// suggestion and the typed term in the order searched, then the clear row.
		box.setText("");
		settle(() -> true);
		ListView history = (ListView) search.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, search.findViewById(R.id.listView_lay).getVisibility());
		assertTrue(texts(search).contains(word + "\n好滋味苏打饼干 400g\n洁净家\n清空历史记录\n"));
		// Row 2 is the typed term, and tapping it searches for it again.
		shadowOf(history).performItemClick(2);
		assertEquals("洁净家", next(SearchGoodsActivity.class).getStringExtra("sSearch"));
		// Row 3 is the clear row: it removes the addmark key and hides the history.
		shadowOf(history).performItemClick(3);
		SharedPreferences marks = search.getSharedPreferences("palmarstore_LBS_addr_info", 0);
		assertFalse(marks.contains("addmark"));
		assertEquals(View.GONE, search.findViewById(R.id.listView_lay).getVisibility());

		// an empty term searches for everything
		menu(search, 0);
		Intent all = next(SearchGoodsActivity.class);
		assertEquals("", all.getStringExtra("sSearch"));
		// The empty term is saved as the empty string under addmark.
		assertEquals("", marks.getString("addmark", null));
		results = results(all);
		// Ten goods rows plus the footer: a first page holds ten, and with more to come the footer
		// shows the button.
		assertEquals(10, ((ListView) results.findViewById(android.R.id.list)).getAdapter().getCount() - 1);
		assertEquals("load more", footer(results));
	}

	@Test
	public void resultsLoadMoreUpToTheTotalAndSortByTabs() {
		ScreenDriver.server();
		SearchGoodsActivity results = results(new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)
				.putExtra("sSearch", "好滋味"));
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// The first page holds ten of the thirteen matches, sorted by price, highest first.
		assertEquals("1004 1015 1014 1006 1012 1005 1002 1001 1011 1003", ids(list.getAdapter()));
		assertEquals("load more", footer(results));
		results.findViewById(R.id.loadMoreButton).performClick();
		// More than eleven entries means rows past the first ten plus the footer have arrived.
		settle(() -> list.getAdapter().getCount() > 11);
		assertEquals("1004 1015 1014 1006 1012 1005 1002 1001 1011 1003 1007 1013 1008", ids(list.getAdapter()));
		// All 13 goods are loaded and the footer names the total instead of offering more.
		assertEquals("已加载完毕，共13件商品", footer(results));

		// sales, price down again, then price up on reselecting it
		String[] firsts = { "1008 1003", "1004", "1008 1013" };
		// Tab 1 sorts by sales; tab 0 sorts by price, highest first, and reselecting it turns to
		// lowest first.
		int[] tabs = { 1, 0, 0 };
		for (int i = 0; i < tabs.length; i++) {
			// Keeps the current adapter so the wait ends only once the new sort installs another
			// one.
			ListAdapter before = list.getAdapter();
			results.getSupportActionBar().getTabAt(tabs[i]).select();
			settle(() -> list.getAdapter() != before);
			// Only the leading ids are compared, and the message carries the full order to show
			// where a step went wrong.
			assertTrue("step " + i + ": " + ids(list.getAdapter()), ids(list.getAdapter()).startsWith(firsts[i]));
		}
		shadowOf(list).performItemClick(0);
		Intent product = next(GoodsInfoFragmentActivity.class);
		assertEquals("1008", product.getStringExtra("goods_sn"));
		// Opening a product from the results tags the intent with AGTarget search.
		assertEquals("search", product.getStringExtra("AGTarget"));
	}

	/** Shows the code to the scanner's camera in one NV21 preview frame and returns the scanner's answer. */
	static Intent scan(Intent toScanner, String text, BarcodeFormat format) throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
		// The activity opens its camera on setup, and the field is read so the frame can go
		// through its preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Sizing the code to the preview makes the image cover the whole frame the decoder reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new MultiFormatWriter().encode(text, format, size.width, size.height);
		// NV21 holds a full luminance plane followed by a chroma plane of half that size, so width
		// times height times 3 over 2 bytes; for 640 by 480 that is 307200 plus 153600 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only luminance is written, a set module as 0 and a blank one as 255; the chroma
				// bytes are left at 0.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// The shadow camera hands the frame to the preview callback, and the asserts that follow
		// expect the activity to have decoded it and be finishing already.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	/** Scans from the screen's scan button, hands the answer back and waits for what follows. */
	static void scanFrom(Activity screen, View scanButton, String text, BarcodeFormat format) throws Exception {
		// A null button means the screen scans from its options menu instead.
		if (scanButton != null) {
			scanButton.performClick();
		} else {
			menu(screen, 1);
		}
		// The scanner is started for a result; its intent and request code are needed to route the
		// answer back.
		IntentForResult toScanner = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), toScanner.intent.getComponent().getClassName());
		// Also takes the scanner's start off the queue next reads, so the next call sees what
		// follows the scan.
		next(CaptureActivity.class);
		// receiveResult delivers the answer to the screen's onActivityResult as coming from that
		// request.
		shadowOf(screen).receiveResult(toScanner.intent, Activity.RESULT_OK, scan(toScanner.intent, text, format));
	}

	@Test
	public void scanFromHomeOpensTheProductOfAnEanOrAQrCode() throws Exception {
		HomeActivity home = home();
		View scan = home.findViewById(R.id.home_scan);
		// The EAN-13 barcode maps to goods number 1001.
		scanFrom(home, scan, "6921234010013", BarcodeFormat.EAN_13);
		assertEquals("1001", next(GoodsInfoFragmentActivity.class).getStringExtra("goods_sn"));

		// A QR link carries the goods number after sn=, and P1002 is passed on as it is; the
		// product page then finds its goods.
		scanFrom(home, scan, "http://wimart.example/goods?sn=P1002", BarcodeFormat.QR_CODE);
		Intent intent = next(GoodsInfoFragmentActivity.class);
		assertEquals("P1002", intent.getStringExtra("goods_sn"));
		GoodsInfoFragmentActivity product = Robolectric.buildActivity(GoodsInfoFragmentActivity.class, intent).setup().get();
		TextView name = (TextView) product.findViewById(R.id.txt_product_name);
		settle(() -> name.getText().toString().equals("好滋味全麦消化饼干 300g"));

		ShadowToast.reset();
		// Twelve digits: ZXing adds the check digit for EAN-13, and the server knows no such
		// goods, so the toast comes after the background lookup.
		scanFrom(home, scan, "690000000000", BarcodeFormat.EAN_13);
		settle(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("对不起，没有该商品信息", ShadowToast.getTextOfLatestToast());
		scanFrom(home, scan, "http://wimart.example/goods?sn=X1002", BarcodeFormat.QR_CODE);
		// An unknown number in a QR link is answered with the not-found toast with no settle
		// needed.
		assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		scanFrom(home, scan, "http://wimart.example/goods?sn=", BarcodeFormat.QR_CODE);
		assertEquals("该商品不存在", ShadowToast.getTextOfLatestToast());
		// Drains every started intent; none of the failed scans may have opened a product page.
		for (Intent started = nextStarted(); started != null; started = nextStarted()) {
			assertFalse(started.getComponent().getClassName().equals(GoodsInfoFragmentActivity.class.getName()));
		}
	}

	@Test
	public void scanFromTheGoodsListMenuOpensTheProduct() throws Exception {
		ScreenDriver.server();
		GoodsListActivity list = CatalogueJobsTest.goodsList(new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("tid", "42").putExtra("tname", "清洁用品").putExtra("AGTarget", "4"));
		// In the goods list of tid 42 the menu's scan item is used, and the barcode maps to goods
		// 1018.
		scanFrom(list, null, "6921234010181", BarcodeFormat.EAN_13);
		assertEquals("1018", next(GoodsInfoFragmentActivity.class).getStringExtra("goods_sn"));
		// A bare sn= text without a link is accepted too.
		scanFrom(list, null, "sn=P1017", BarcodeFormat.QR_CODE);
		assertEquals("P1017", next(GoodsInfoFragmentActivity.class).getStringExtra("goods_sn"));
	}

	@Test
	public void clearingTheHistoryKeepsTheMapsAddresses() {
		ScreenDriver.server();
		SearchBActivity search = Robolectric.buildActivity(SearchBActivity.class).setup().get();
		SharedPreferences marks = search.getSharedPreferences("palmarstore_LBS_addr_info", 0);
		// An address key in the same preferences file must survive clearing the history.
		marks.edit().putString("addKey", "贵阳市云岩区").commit();
		((KeywordsFlow) search.findViewById(R.id.keywordsFlow)).getChildAt(0).performClick();
		AutoCompleteTextView box = (AutoCompleteTextView) search.getSupportActionBar().getCustomView().findViewById(R.id.se_Tx);
		box.setText("饼");
		// Typing and then emptying the box brings the history back; row 1, after the single entry,
		// is the clear row.
		box.setText("");
		shadowOf((ListView) search.findViewById(android.R.id.list)).performItemClick(1);
		assertFalse(marks.contains("addmark"));
		assertEquals("贵阳市云岩区", marks.getString("addKey", null));
	}

	@Test
	public void resultsTakeATapOnTheirTotalAScrollAfterATabAndLetGoTheirReceiver() {
		ScreenDriver.server();
		ActivityController<SearchGoodsActivity> screen = Robolectric.buildActivity(SearchGoodsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class).putExtra("sSearch", "洁净家抽纸")).setup();
		ListView list = (ListView) screen.get().findViewById(android.R.id.list);
		// Two children: the one result row and the footer with the total.
		settle(() -> list.getAdapter() != null && list.getChildCount() == 2);
		View total = list.getChildAt(list.getChildCount() - 1);
		assertEquals("共搜索到1件相关商品", ((TextView) total.findViewById(R.id.txt_load_more)).getText().toString());
		long t = SystemClock.uptimeMillis();
		// A down and an up 20 ms apart at the footer's position make a tap on the footer row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, total.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, total.getTop() + 5, 0));
		// Runs the click the list posted after the touch.
		shadowOf(Looper.getMainLooper()).idle();

		// The shared helper gets the controller as well as the list, so it can drive the screen's
		// lifecycle to the end.
		CatalogueJobsTest.scrollAfterATabAndClose(screen, list);
	}

	@Test
	public void aPickedSuggestionSearchesForTheNameTapped() {
		ScreenDriver.server();
		SearchGoodsActivity results = results(new Intent(RuntimeEnvironment.getApplication(), SearchGoodsActivity.class)
				.putExtra("sSearch", "好滋味"));
		AutoCompleteTextView box = (AutoCompleteTextView) results.getSupportActionBar().getCustomView().findViewById(R.id.se_Tx);
		box.setText("12");
		// Suggestions for "12" give three names.
		settle(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
		((Filterable) box.getAdapter()).getFilter().filter(box.getText());
		settle(() -> box.getAdapter().getCount() == 1);
		box.showDropDown();
		ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
		popup.getListView().performItemClick(box.getAdapter().getView(0, null, popup.getListView()), 0, 0);
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Waits for either goods number so a wrong search ends the wait and fails the assertion
		// below instead of running out of time.
		settle(() -> ids(list.getAdapter()).equals("1005") || ids(list.getAdapter()).equals("1033"));
		assertEquals("1005", ids(list.getAdapter()));
	}
}
