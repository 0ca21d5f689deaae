/*
 * Runs the splash with the server up, waits for it to start the home screen, and checks what the
 * home page loads. The second test seeds saved category flags and calls the splash's location
 * listener with a null fix. Printing each screen's texts lets a test run show the screens'
 * contents.
 */
package com.cyneria.wimart;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.cyneria.wimart.activity.HomeActivity;
import com.cyneria.wimart.activity.SearchBActivity;
import com.cyneria.wimart.activity.WiMartActivity;
import com.cyneria.wimart.application.PalmarStoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start, as a phone opens the app: the splash, then the home page. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLoadsCategoriesAndOpensHomeWithAdvertsAndCategoryGrid() {
		ScreenDriver.server();
		WiMartActivity splash = Robolectric.buildActivity(WiMartActivity.class).setup().get();
		System.out.println("== splash\n" + texts(splash));
		Intent[] started = new Intent[1];
		// The lambda stores the popped intent, because nextStarted consumes it and a second call
		// would return the next intent or null.
		settle(() -> (started[0] = nextStarted()) != null);
		assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
		TextView title = (TextView) home.findViewById(R.id.tv_title);
		// The title is filled after a background load, so an empty title means the load has not
		// arrived yet.
		settle(() -> title.getText().length() > 0);
		System.out.println("== home\n" + texts(home));
		assertEquals("新品上市", title.getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.custom);
		assertEquals(8, grid.getAdapter().getCount());
		// Nothing else has started at this point, so the next intent can only come from the search
		// field.
		assertNull(nextStarted());
		// Giving the search field focus, not clicking it, is what opens the search screen.
		home.findViewById(R.id.searchId).requestFocus();
		assertEquals(SearchBActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashTakesANullFixAndShowsCategoriesAddedSinceTheFlagsWereSaved() {
		ScreenDriver.server();
		// Saves flags for three categories, two shown and one hidden, before the splash runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("wimart_login_info", 0).edit()
				.putString("custom", "1,1,0").commit();
		WiMartActivity splash = Robolectric.buildActivity(WiMartActivity.class).setup().get();
		BDLocationListener listener = ReflectionHelpers.getField(splash, "myListener");
		// The private listener is read by reflection and called with null to drive the no-fix
		// path, which must show a toast and carry on to home.
		listener.onReceiveLocation(null);
		assertEquals("获取位置信息失败,请稍候尝试。", ShadowToast.getTextOfLatestToast());
		Intent[] started = new Intent[1];
		settle(() -> (started[0] = nextStarted()) != null);
		assertEquals(8, ((PalmarStoreApplication) splash.getApplication()).getListCustomType().size());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
		// Eight categories load but the grid shows seven: the saved flags show two of the first
		// three, and the five categories beyond the flags are shown, so 2 + 5 = 7.
		assertEquals(7, ((GridView) home.findViewById(R.id.custom)).getAdapter().getCount());
	}
}
