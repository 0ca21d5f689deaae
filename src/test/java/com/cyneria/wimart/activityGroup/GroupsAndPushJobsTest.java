/*
 * Drives the push broadcast receiver and the five tab groups, each an ActivityGroup whose
 * LocalActivityManager embeds the current screen. Two test hooks make embedding work under
 * Robolectric and are reused by other test classes: the NoSdkSandbox shadow, named in @Config, and
 * embedInGroups, whose lifecycle callback gives embedded screens their group as parent before
 * onCreate. Push tests send broadcasts and check the screen started or the log lines written.
 * Group tests change a group's static target or the saved login, then pause and resume so the
 * group picks its screen again, and check the embedded one with current.
 */
package com.cyneria.wimart.activityGroup;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cyneria.wimart.ScreenDriver;
import com.cyneria.wimart.activity.CartActivity;
import com.cyneria.wimart.activity.HomeActivity;
import com.cyneria.wimart.activity.LoginActivity;
import com.cyneria.wimart.activity.MoreActivity;
import com.cyneria.wimart.activity.RollGoodsActivity;
import com.cyneria.wimart.activity.TypeActivity;
import com.cyneria.wimart.activity.TypeTwoActivity;
import com.cyneria.wimart.activity.UserCenterActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Push notifications, and the five tab groups with the screens they embed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupsAndPushJobsTest.NoSdkSandbox.class)
public class GroupsAndPushJobsTest {

	/**
	 * LocalActivityManager launches through ActivityThread, which asks, with a system context the test
	 * host lacks, whether the intent is for the SDK sandbox; none of the app's intents is.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false for every intent lets the launch carry on as for an ordinary
			// activity.
			return false;
		}
	}

	/**
	 * Robolectric's activity shadow answers getParent() from a parent of its own, null unless set; an
	 * activity that a group's LocalActivityManager embeds gets its real parent, the group, before its
	 * onCreate runs.
	 */
	public static void embedInGroups() {
		// Registered on the test's own application, so it sees every activity created during the
		// test, embedded or not.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmbeddedActivities());
	}

	/**
	 * Only onActivityPreCreated does work; the other callbacks are required by the interface and
	 * left empty.
	 */
	private static class EmbeddedActivities implements Application.ActivityLifecycleCallbacks {
		// Activity.dispatchActivityPreCreated calls it before onCreate (the test jar's API level lacks it).
		public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
			// The manager sets mParent on an activity it embeds; for a top-level activity it stays
			// null and the shadow keeps its own parent.
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				shadowOf(activity).setParent(parent);
			}
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityResumed(Activity activity) {
		}

		public void onActivityPaused(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	}

	@Before
	public void setUp() {
		embedInGroups();
	}

	/** A broadcast as the push service sends it to the app's package. */
	private static void push(String action, String key, Object value) {
		Intent intent = new Intent(action).addCategory("com.cyneria.wimart.activity");
		// Integers go in as int extras so an int lookup on the receiving side finds them; any
		// other value is cast to String, so other types would throw ClassCastException.
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void openedNotificationOpensItsAdvertsGoodsPage() {
		ScreenDriver.server();
		// Only the alert text is sent with the opened notification.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "cn.jpush.android.ALERT", "零食嘉年华，快来看看3");
		Intent[] started = new Intent[1];
		// The broadcast is handled later, so the started intent is polled; the one-slot array lets
		// the lambda hand it out.
		settle(() -> (started[0] = nextStarted()) != null);
		assertEquals(RollGoodsActivity.class.getName(), started[0].getComponent().getClassName());
		// The flag is set once the notification is handled and cleared after RollGoodsActivity has
		// loaded.
		assertTrue(HomeActivityGroup.pushRollBool);
		RollGoodsActivity roll = Robolectric.buildActivity(RollGoodsActivity.class, started[0]).setup().get();
		settle(() -> texts(roll).contains("优随享价"));
		assertTrue(texts(roll).startsWith("返回\n零食嘉年华\n"));
		assertTrue(texts(roll).contains("好滋味苏打饼干"));
		assertFalse(HomeActivityGroup.pushRollBool);
	}

	@Test
	public void otherPushBroadcastsAreLogged() {
		// Registration id, custom message and notification id broadcasts each write a log line
		// under the MyReceiver tag.
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "0a1b2c3d");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "周末特惠");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		settle(() -> true);
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyReceiver")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString().contains("[MyReceiver] 接收Registration Id : 0a1b2c3d\n"));
		assertTrue(log.toString().contains("接收到推送下来的自定义消息: 周末特惠\n"));
		assertTrue(log.toString().contains("接收到推送下来的通知的ID: 7\n"));
		// None of these three broadcasts starts a screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void homeGroupEmbedsHomeThenThePushedAdvertNewGoodsAndBrands() {
		ScreenDriver.server();
		ActivityController<HomeActivityGroup> controller = Robolectric.buildActivity(HomeActivityGroup.class).setup();
		HomeActivityGroup group = controller.get();
		assertTrue(current(group) instanceof HomeActivity);

		// Paused so the notification is handled while the group is in the background; on resume
		// the group embeds RollGoodsActivity.
		controller.pause();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "cn.jpush.android.ALERT", "多彩贵州特产汇6");
		// Takes the started intent off the queue; the group's resume then shows the page itself.
		settle(() -> nextStarted() != null);
		controller.resume();
		assertTrue(current(group) instanceof RollGoodsActivity);
		settle(() -> texts(group).contains("优随享价"));
		assertTrue(texts(group).contains("多彩贵州特产汇"));
		assertFalse(HomeActivityGroup.pushRollBool);

		// Each actTarget code chooses the screen embedded on the next resume, and the group resets
		// it to empty after use; empty returns to HomeActivity.
		String[][] targets = {{"ng", "NewGoodsActivity"}, {"ba", "BrandActivity"}, {"", "HomeActivity"}};
		for (String[] target : targets) {
			HomeActivityGroup.actTarget = target[0];
			controller.pause().resume();
			assertEquals(target[1], current(group).getClass().getSimpleName());
			assertEquals("", HomeActivityGroup.actTarget);
		}
		settle(() -> true);
	}

	@Test
	public void typeGroupOpensSubCategoriesInsideAndPassesBack() {
		ScreenDriver.server();
		ActivityController<TypeActivityGroup> controller = Robolectric.buildActivity(TypeActivityGroup.class).setup();
		TypeActivityGroup group = controller.get();
		TypeActivity type = (TypeActivity) current(group);
		ListView rows = type.getListView();
		// Eight top categories arrive from the server before a row is tapped.
		settle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 8);
		// Inside the group the tap embeds TypeTwoActivity in place of the list.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Activity two = current(group);
		assertTrue(two instanceof TypeTwoActivity);
		settle(() -> texts(group).contains("饼干糕点"));
		assertTrue(texts(group).contains("食品饮料"));

		// back from a goods list opened here: the tab shows the same sub-categories again
		TypeActivityGroup.actTarget = "4";
		controller.pause().resume();
		// The sub-category screen is the same instance, not a new one, after the resume.
		assertSame(two, current(group));
		assertEquals("", TypeActivityGroup.actTarget);
		assertTrue(texts(group).contains("饼干糕点"));

		// Back on the type group starts HomeActivity.
		group.onBackPressed();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cartMoreAndMemberGroupsEmbedTheirScreens() {
		ScreenDriver.server();
		// The cart and more groups embed their screens directly on setup.
		assertTrue(current(Robolectric.buildActivity(CartActivityGroup.class).setup().get()) instanceof CartActivity);
		MoreActivityGroup more = Robolectric.buildActivity(MoreActivityGroup.class).setup().get();
		assertTrue(current(more) instanceof MoreActivity);

		ActivityController<UserCenterActivityGroup> controller = Robolectric.buildActivity(UserCenterActivityGroup.class).setup();
		assertTrue(current(controller.get()) instanceof LoginActivity);
		// The login is saved while the group is paused, so the resume finds it and swaps
		// LoginActivity for UserCenterActivity.
		controller.pause();
		RuntimeEnvironment.getApplication().getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE).edit()
				.putString("uid", "13600000701").putString("password", "e14fcd72fc01736928c70c08a0328de5").commit();
		controller.resume();
		assertTrue(current(controller.get()) instanceof UserCenterActivity);
		// The member screen shows the saved uid.
		assertTrue(texts(controller.get()).contains("13600000701"));
	}
}
