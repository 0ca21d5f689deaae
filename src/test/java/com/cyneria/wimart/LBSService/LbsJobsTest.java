/*
 * Walks the nearby-store map the way a user reaches it. A Geocoder shadow answers from a static
 * table of places that each test fills. openMapFromHome gives the splash a network fix in 南明区,
 * follows the home page to the map and waits for its two overlays. Tests then reach the list,
 * store, coupon, service-point and history screens by clicking views and choosing options-menu
 * items through a RoboMenu. Each started intent is built into its activity by hand.
 */
package com.cyneria.wimart.LBSService;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.activity.HomeActivity;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.activity.WiMartActivity;
import com.cyneria.wimart.util.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nearby stores: the map from the home page, its service dialog, the lists, address search and history, city lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LbsJobsTest.PlaceGeocoder.class)
public class LbsJobsTest {

	/** The device's geocoder in these tests: it knows the places a test names, by name and by position. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Keyed by the address line; place() builds and stores each entry, so a name added twice
		 * keeps the later Address.
		 */
		static final Map<String, Address> PLACES = new HashMap<String, Address>();

		@Implementation
		protected static boolean isPresent() {
			// Always reports a geocoder as present, so the app uses it.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns every known place within 0.001 degrees of the point on both axes and ignores
			// maxResults. For example, a query at 26.5575, 106.6958 finds the 南明区 place at
			// 26.5570, 106.6960, since the differences are 0.0005 and 0.0002.
			List<Address> found = new ArrayList<Address>();
			for (Address a : PLACES.values()) {
				if (Math.abs(a.getLatitude() - latitude) < 0.001 && Math.abs(a.getLongitude() - longitude) < 0.001) {
					found.add(a);
				}
			}
			return found;
		}

		/** The known place whose name the query holds, the longest such name first. */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			String best = "";
			for (String known : PLACES.keySet()) {
				// The match is on a substring, so a query with more text around a known name still
				// finds it. The longest match wins: with both 云岩区 and a longer name holding it
				// known, a query containing the longer name picks that place.
				if (name.contains(known) && known.length() > best.length()) {
					best = known;
				}
			}
			List<Address> found = new ArrayList<Address>();
			// A query holding no known name gives an empty list, not null.
			if (!best.isEmpty()) {
				found.add(PLACES.get(best));
			}
			return found;
		}
	}

	private static void place(String name, String district, String street, double lat, double lon) {
		// Every place gets the same province and city; only the name, district, street and
		// position differ.
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, name);
		a.setAdminArea("贵州省");
		a.setLocality("贵阳市");
		a.setSubLocality(district);
		a.setThoroughfare(street);
		a.setLatitude(lat);
		a.setLongitude(lon);
		PlaceGeocoder.PLACES.put(name, a);
	}

	/** The splash takes the device's fix in 南明区; the home page's 优惠/防伪 button opens the map there. */
	private static LBSActivity openMapFromHome() {
		// The server has to be up before the splash, which loads from it.
		ScreenDriver.server();
		place("贵州省贵阳市南明区示例路100号", "南明区", "示例路", 26.5570, 106.6960);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(26.5570);
		fix.setLongitude(106.6960);
		fix.setAccuracy(30f);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enables the network provider and gives it a last-known fix at the 南明区 place's
		// coordinates, which is the position the splash reads.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Robolectric.buildActivity(WiMartActivity.class).setup();
		Intent[] started = new Intent[1];
		// The splash starts home after background work, so the looper is pumped until an intent
		// appears. The array keeps the popped intent, because nextStarted consumes it.
		settle(() -> (started[0] = nextStarted()) != null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
		home.findViewById(R.id.home_yh).performClick();
		Intent toMap = nextStarted();
		assertEquals(LBSActivity.class.getName(), toMap.getComponent().getClassName());
		// The home page passes the fix on to the map as extras.
		assertEquals(26.5570, toMap.getDoubleExtra("Latitude", 0), 1e-9);
		LBSActivity map = Robolectric.buildActivity(LBSActivity.class, toMap).setup().get();
		// Two overlays mean the map has drawn both the position overlay (index 0) and the store
		// markers (index 1).
		settle(() -> mapView(map).getOverlays().size() == 2);
		return map;
	}

	@Test
	public void mapShowsNearbyStoresAndListLeadsToStoreAndDialer() {
		LBSActivity map = openMapFromHome();
		// The header is built from the geocoded address: province, district and street, without
		// the city.
		assertTrue(texts(map).contains("贵州省南明区示例路"));
		MyLocationMapView mapView = mapView(map);
		NearlyStoreCustomView stores = (NearlyStoreCustomView) mapView.getOverlays().get(1);
		assertEquals(5, stores.size());
		assertEquals("凤凰便利店", stores.createItem(0).getTitle());
		// A tap near the first store opens its bubble; clicking paopaoId then starts a screen
		// carrying that store's id.
		stores.onTap(new GeoPoint(26557209, 106695396), mapView);
		mapView.findViewById(R.id.paopaoId).performClick();
		assertEquals("NM1", nextStarted().getStringExtra("id"));

		// The 列表 menu item starts the store list for the same district; clicking the row at
		// position 1 opens the second store.
		LBSStoreInfoActivity list = Robolectric.buildActivity(LBSStoreInfoActivity.class, menu(map, "列表")).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.store_point_List);
		assertEquals(5, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		OneStoreInfoActivity store = Robolectric.buildActivity(OneStoreInfoActivity.class, nextStarted()).setup().get();
		assertTrue(texts(store).contains("张记便利店\n"));
		assertTrue(texts(store).contains("ZZBX-201301001002"));
		store.findViewById(R.id.imageView3).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone icon starts the dialer with the store's number rather than placing a call.
		assertEquals("tel:0851-5550100", dial.getDataString());
	}

	@Test
	public void serviceDialogOffersServicePointsCouponsAndHistory() {
		LBSActivity map = openMapFromHome();
		service(map, R.id.xianshang);
		// The xianshang choice starts the service-point list for a result, which the map takes
		// back further down.
		Intent toPoints = shadowOf(map).getNextStartedActivityForResult().intent;
		DistributionPointActivity points = Robolectric.buildActivity(DistributionPointActivity.class, toPoints).setup().get();
		ListView rows = (ListView) points.findViewById(R.id.service_point_List);
		assertEquals(6, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent toChoice = nextStarted();
		MemberShipService choice = Robolectric.buildActivity(MemberShipService.class, toChoice).setup().get();
		assertTrue(texts(choice).contains("南明区配送中心"));
		choice.findViewById(R.id.vipCustomer).performClick();
		// Choosing the VIP path finishes the choice screen before the VIP list starts.
		assertTrue(choice.isFinishing());
		MemberShipActivity vip = Robolectric.buildActivity(MemberShipActivity.class, nextStarted()).setup().get();
		// The VIP list loads in the background; an adapter being set marks its arrival.
		settle(() -> ((ListView) vip.findViewById(android.R.id.list)).getAdapter() != null);
		assertTrue(texts(vip).contains("VIP限时秒送专区"));
		assertEquals(3, ((ListView) vip.findViewById(android.R.id.list)).getAdapter().getCount());
		// A fresh choice screen from the same intent covers the catalogue path, because the first
		// one has finished.
		MemberShipService again = Robolectric.buildActivity(MemberShipService.class, toChoice).setup().get();
		again.findViewById(R.id.catalogue).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

		points.findViewById(R.id.btnBack).performClick();
		// The back button's result is handed to the map by hand, then onResume makes it redraw.
		// The markers become the six service centres instead of the five stores.
		shadowOf(map).receiveResult(toPoints, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
		map.onResume();
		NearlyStoreCustomView centres = (NearlyStoreCustomView) mapView(map).getOverlays().get(1);
		assertEquals(6, centres.size());
		assertEquals("小河区配送中心", centres.createItem(0).getTitle());

		service(map, R.id.youhui);
		// After the youhui choice, the same 列表 item opens the coupon list instead of the store
		// list.
		LBSCouponActivity coupons = Robolectric.buildActivity(LBSCouponActivity.class, menu(map, "列表")).setup().get();
		rows = (ListView) coupons.findViewById(R.id.coupon_point_List);
		assertEquals(5, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		SingleCouponsActivity coupon = Robolectric.buildActivity(SingleCouponsActivity.class, nextStarted()).setup().get();
		assertTrue(texts(coupon).contains("绿香便利店\n"));
		coupon.findViewById(R.id.imageView3).performClick();
		assertEquals("tel:0851-5550100", nextStarted().getDataString());

		service(map, R.id.history);
		// With no saved addresses, the history choice shows an alert with this message instead of
		// a list.
		assertEquals("无收藏地址信息，请添加...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchedAddressMovesTheMapAndHistoryKeepsIt() {
		LBSActivity map = openMapFromHome();
		place("云岩区示例路1号", "云岩区", "示例路", 26.5970, 106.7200);
		// The first store is 55m from the 南明区 fix. After the 云岩区 search, the same store is 5.1km
		// away, because distances are then measured from the place found.
		assertEquals("55m", firstStoreDistance(map));
		map.onQueryTextSubmit("云岩区示例路1号");
		awaitStores(map);
		assertEquals("5.1km", firstStoreDistance(map));

		// The same address is collected twice: the first add succeeds and the second is refused
		// because it already exists.
		for (String expected : new String[] {"添加成功", "添加失败,该地址已经存在."}) {
			map.findViewById(R.id.collection_addr).performClick();
			AlertDialog collect = ShadowAlertDialog.getLatestAlertDialog();
			((RadioButton) collect.findViewById(R.id.define_addr)).setChecked(true);
			((EditText) collect.findViewById(R.id.addr_editText)).setText("云岩区示例路1号");
			collect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// One 200 ms pump of the looper lets the result alert appear.
			settle(() -> true);
			assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}

		// myLoc recentres on the device's fix, so distances go back to those measured from 南明区.
		map.findViewById(R.id.myLoc).performClick();
		assertEquals("55m", firstStoreDistance(map));
		service(map, R.id.history);
		ListView rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lbs_addrManage_list);
		assertEquals(1, rows.getAdapter().getCount());
		// History holds the one collected address. Picking it geocodes it again and moves the map
		// there, giving the 5.1km distance once more.
		assertEquals("云岩区示例路1号", rows.getAdapter().getItem(0));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		awaitStores(map);
		assertEquals("5.1km", firstStoreDistance(map));
	}

	@Test
	public void cityAndDistrictListsFollowGuizhouArrays() {
		LBSActivity map = openMapFromHome();
		// Adds places named after bare districts, so choosing a district or city can be geocoded.
		place("云岩区", "云岩区", "", 26.5830, 106.7130);
		place("红花岗区", "红花岗区", "", 27.6940, 106.9230);
		ActionBar bar = map.getActionBar();
		// The action bar lists nine cities with the first one selected. Its custom view's spinner
		// lists that city's eleven districts, with the fix's district chosen.
		assertEquals(9, bar.getNavigationItemCount());
		assertEquals(0, bar.getSelectedNavigationIndex());
		Spinner districts = (Spinner) bar.getCustomView().findViewById(R.id.area_item);
		assertEquals(11, districts.getAdapter().getCount());
		assertEquals("南明区", districts.getSelectedItem());

		MyLocationMapView mapView = mapView(map);
		districts.setSelection(1);
		// Choosing a district leaves one overlay, the district's stores, in place of the position
		// overlay and markers.
		settle(() -> mapView.getOverlays().size() == 1);
		NearlyStoreCustomView stores = (NearlyStoreCustomView) mapView.getOverlays().get(0);
		assertEquals(5, stores.size());
		assertEquals("万家便利店", stores.createItem(0).getTitle());

		// Picks the third city; the spinner is looked up again after the change, and it then lists
		// fourteen districts with 红花岗区 selected.
		bar.setSelectedNavigationItem(2);
		settle(() -> true);
		districts = (Spinner) bar.getCustomView().findViewById(R.id.area_item);
		assertEquals(14, districts.getAdapter().getCount());
		assertEquals("红花岗区", districts.getSelectedItem());
	}

	@Test
	public void historyDeletesDownToNoneWithoutCrashing() {
		// Seeds two addresses, comma-separated under addKey, before the map opens.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstant.LBS_ADDR_INFO, Context.MODE_PRIVATE).edit()
				.putString("addKey", "甲路1号,乙路2号").commit();
		LBSActivity map = openMapFromHome();
		service(map, R.id.history);
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) history.findViewById(R.id.lbs_addrManage_list);
		// Selects the second row. Each confirmed delete then removes one entry: first leaving
		// 甲路1号, then leaving nothing, so the key reads back as null.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		for (String left : new String[] {"甲路1号", null}) {
			history.findViewById(R.id.lbs_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle(() -> true);
			assertEquals(left, map.getSharedPreferences(AppConstant.LBS_ADDR_INFO, Context.MODE_PRIVATE).getString("addKey", null));
		}
		// With the list empty, delete opens no new confirm dialog, so the latest alert is still
		// the one from before.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		history.findViewById(R.id.lbs_delete).performClick();
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tappingMyLocationBeforeAnyAddressShowsNothing() {
		// Opens the map directly with coordinates and no geocoded address. Tapping the position
		// overlay must still report the tap as handled.
		Intent noAddress = new Intent(RuntimeEnvironment.getApplication(), LBSActivity.class)
				.putExtra("Latitude", 26.5570).putExtra("Longitude", 106.6960);
		LBSActivity map = Robolectric.buildActivity(LBSActivity.class, noAddress).setup().get();
		settle(() -> true);
		assertTrue(((LBSActivity.locationOverlay) mapView(map).getOverlays().get(0)).dispatchTap());
	}

	@Test
	public void listOfADistrictWithoutStoresSaysSoInsteadOfCrashing() {
		LBSActivity map = openMapFromHome();
		Spinner districts = (Spinner) map.getActionBar().getCustomView().findViewById(R.id.area_item);
		// Position 4 is 花溪区, which has no stores. The 列表 item then starts nothing and shows a
		// toast instead.
		districts.setSelection(4);
		settle(() -> true);
		assertEquals("花溪区", districts.getSelectedItem());
		assertNull(menu(map, "列表"));
		assertEquals("该区域无店铺信息，请重新选择.", ShadowToast.getTextOfLatestToast());
	}

	private static MyLocationMapView mapView(LBSActivity map) {
		return (MyLocationMapView) map.findViewById(R.id.bmapsView);
	}

	/** Waits for the geocoder's answer: the map redraws the store markers around the place found. */
	private static void awaitStores(LBSActivity map) {
		MyLocationMapView mapView = mapView(map);
		// The current store overlay is kept so the wait ends only when a new one replaces it, not
		// on the overlays already there.
		Object before = mapView.getOverlays().get(1);
		settle(() -> mapView.getOverlays().size() == 2 && mapView.getOverlays().get(1) != before);
	}

	/** The distance the 列表 screen gives for the district's first store. */
	private static String firstStoreDistance(LBSActivity map) {
		LBSStoreInfoActivity list = Robolectric.buildActivity(LBSStoreInfoActivity.class, menu(map, "列表")).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.store_point_List);
		View row = rows.getAdapter().getView(0, null, rows);
		return ((TextView) row.findViewById(R.id.storeDistance)).getText().toString();
	}

	/** Opens the map's service dialog and taps one of its choices. */
	private static void service(LBSActivity map, int choice) {
		map.findViewById(R.id.Loc_service).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(choice).performClick();
	}

	/** Picks the map's menu item with that title, as the action bar does; returns the screen it starts. */
	private static Intent menu(LBSActivity map, String title) {
		// The activity's own onCreateOptionsMenu fills a RoboMenu, and the matching item goes to
		// onOptionsItemSelected as a tap would; no menu is ever shown.
		Menu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				map.onOptionsItemSelected(menu.getItem(i));
			}
		}
		// Returns null when no title matches or when the chosen item starts nothing.
		return nextStarted();
	}
}
