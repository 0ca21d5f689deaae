/*
 * Provides static helpers shared by the screen tests. settle is the one they rely on: it pumps the
 * main looper in 200 ms steps of looper time while the app's real threads do their work, and it
 * checks a condition between steps. nextStarted pops from the application's started-activity
 * queue, so each call consumes one intent.
 */
package com.cyneria.wimart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.WiMartServer;

/** Drives the app's screens in tests: the stand-in server, the main looper, started intents and visible texts. */
public final class ScreenDriver {

	private ScreenDriver() {
	}

	/** Starts the web service stand-in once for the test JVM. */
	public static void server() {
		WiMartServer.ensureStarted();
	}

	/** Runs the main looper (and its delayed posts) while background work finishes, until done holds. */
	public static void settle(BooleanSupplier done) {
		// The deadline is 20 seconds of real time, because background work runs on real threads
		// that idling the looper does not speed up.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("screen did not settle");
			}
			try {
				// The short real sleep gives those threads time to post their results before the
				// next idle.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the activity's visible text views, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not visible hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are left out, so they add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
