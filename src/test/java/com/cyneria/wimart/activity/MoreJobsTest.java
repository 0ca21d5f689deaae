/*
 * Exercises MoreActivity's list entries under Robolectric against the stub server. Each test
 * starts the screen, taps an entry by position through clickItem, and follows the started intents
 * with AccountJobsTest's next and start. Login state lives in the preferences read by login(), and
 * confirm, borrowed from MemberCentreJobsTest, presses the latest dialog's positive button. The
 * update tests change the server's software row and restore it in finally, so later tests see the
 * original version.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.activity.AccountJobsTest.clickForToast;
import static com.cyneria.wimart.activity.AccountJobsTest.logIn;
import static com.cyneria.wimart.activity.AccountJobsTest.logInAs;
import static com.cyneria.wimart.activity.AccountJobsTest.login;
import static com.cyneria.wimart.activity.AccountJobsTest.next;
import static com.cyneria.wimart.activity.AccountJobsTest.start;
import static com.cyneria.wimart.activity.AccountJobsTest.type;
import static com.cyneria.wimart.activity.MemberCentreJobsTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WiMartServer;

/** MoreActivity's jobs as a user runs them: feedback, help, about, the update check and exit. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Before
	public void server() {
		ScreenDriver.server();
	}

	private static void clickItem(MoreActivity more, int position) {
		ListView list = (ListView) more.findViewById(R.id.clv_more);
		// Positions 0 to 4 are used below as feedback, help, about, update check and exit.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void feedbackAsksForLoginThenIsStoredByServer() {
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", "13700000661",
				AccountJobsTest.ABC123);
		MoreActivity more = start(MoreActivity.class, null);
		clickItem(more, 0);
		// Feedback without a login goes to LoginActivity with return_url "feedback", and logging
		// in then starts FeedBackActivity again.
		start(FeedBackActivity.class, next(FeedBackActivity.class));
		Intent loginIntent = next(LoginActivity.class);
		assertEquals("feedback", loginIntent.getStringExtra("return_url"));
		LoginActivity loginScreen = start(LoginActivity.class, loginIntent);
		type(loginScreen, R.id.edtUser, "13700000661");
		type(loginScreen, R.id.edtPwd, "abc123");
		loginScreen.findViewById(R.id.btnLogin).performClick();

		FeedBackActivity feedback = start(FeedBackActivity.class, next(FeedBackActivity.class));
		// An empty submit only toasts; a successful one clears the field and stores the text in
		// the feedback table under the member's id.
		clickForToast(feedback, R.id.btn_submit, "反馈内容不能为空");
		type(feedback, R.id.edt_content, "希望增加夜间配送");
		clickForToast(feedback, R.id.btn_submit, "提交成功，谢谢您的支持！");
		assertEquals("", ((TextView) feedback.findViewById(R.id.edt_content)).getText().toString());
		assertEquals("希望增加夜间配送", WiMartServer.query("SELECT content FROM feedback WHERE member_id = ?",
				login().getString("id", "")));
	}

	@Test
	public void moreOpensHelpAndAboutShowingTheVersionName() {
		MoreActivity more = start(MoreActivity.class, null);
		clickItem(more, 1);
		HelpActivity help = start(HelpActivity.class, next(HelpActivity.class));
		assertEquals("使用帮助", ((TextView) help.findViewById(R.id.txtHeader)).getText().toString());

		// The version name is set on the shadow package info before About opens, and the about
		// text embeds it after a "V".
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "2.3";
		clickItem(more, 2);
		AboutActivity about = start(AboutActivity.class, next(AboutActivity.class));
		assertEquals("优随享客户端V2.3 Beta For Android", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
	}

	@Test
	public void updateCheckSaysCurrentOrOffersNewerVersionForDownload() {
		MoreActivity more = start(MoreActivity.class, null);
		// Resetting toasts makes the settle wait for this check's toast rather than one left from
		// starting the screen.
		ShadowToast.reset();
		clickItem(more, 3);
		settle(() -> "已是最新版本，谢谢您的支持".equals(ShadowToast.getTextOfLatestToast()));

		// With version_code "2" on the server the check offers an update; finally sets it back to
		// "1".
		WiMartServer.execute("UPDATE software SET version_code = ? WHERE id = 1", "2");
		try {
			clickItem(more, 3);
			settle(() -> dialog() != null && dialog().isShowing());
			assertEquals("软件版本更新", shadowOf(dialog()).getTitle().toString());
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The one-element array lets the lambda keep the intent it found; the downloaded file
			// must be as long as the APK the stub server serves.
			Intent[] install = new Intent[1];
			settle(() -> (install[0] = nextStarted()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertEquals(new File("stubs/server/files/Upload/APP/wimart.apk").length(),
					new File(install[0].getData().getPath()).length());
		} finally {
			WiMartServer.execute("UPDATE software SET version_code = ? WHERE id = 1", "1");
		}
	}

	@Test
	public void updateCheckWithoutANetworkClosesItsWaitAndOffersTheSettings() {
		MoreActivity more = start(MoreActivity.class, null);
		// With no active network the check stops after one idle: its wait dialog is closed and the
		// latest alert carries the network prompt title.
		shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		clickItem(more, 3);
		Dialog wait = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		assertEquals("网络状态提示", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void exitForgetsAnUnrememberedPasswordAndClosesTheScreens() {
		UserCenterActivity center = start(UserCenterActivity.class, logIn("13700000671"));
		MoreActivity more = start(MoreActivity.class, null);
		// Without a remember flag, exit clears the password, sets login_state to "0" and finishes
		// both More and the member centre.
		clickItem(more, 4);
		confirm();
		assertEquals("", login().getString("password", "x"));
		assertEquals("0", login().getString("login_state", ""));
		assertTrue(more.isFinishing());
		assertTrue(center.isFinishing());

		logInAs("13700000671");
		// With remember set to "1", a second exit keeps the stored password.
		login().edit().putString("remember", "1").commit();
		more = start(MoreActivity.class, null);
		clickItem(more, 4);
		confirm();
		assertEquals(AccountJobsTest.ABC123, login().getString("password", ""));
		assertEquals("0", login().getString("state", ""));
	}
}
