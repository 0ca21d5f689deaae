/*
 * Drives the login, register, set-password and find-password screens against the server. Tests
 * write members into the server's database and read SMS codes and stored passwords from it. Shared
 * helpers start a screen, wait for the next started activity or a toast, and log in a fresh
 * member. Each test uses its own phone numbers, and login state is checked in the
 * wimart_login_info preferences.
 */
package com.cyneria.wimart.activity;

import static com.cyneria.wimart.ScreenDriver.nextStarted;
import static com.cyneria.wimart.ScreenDriver.settle;
import static com.cyneria.wimart.ScreenDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyneria.wimart.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.WiMartServer;

/** Accounts as a user runs them: register with an SMS code, log in, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** MD5 hex of "abc123", as the app sends it and the server keeps it. */
	static final String ABC123 = "e99a18c428cb38d5f260853678922e03";

	/**
	 * Every test needs the server, so it is started before each one; after the first time the call
	 * does nothing more.
	 */
	@Before
	public void server() {
		ScreenDriver.server();
	}

	/**
	 * Takes the activity through setup with the given intent; tests pass null for screens that
	 * need no extras.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Settles until the app starts an activity, which must be cls. */
	static Intent next(Class<?> cls) {
		Intent[] started = new Intent[1];
		// The array keeps the popped intent because nextStarted consumes it. The assert then fails
		// if the first activity started is of the wrong class.
		settle(() -> (started[0] = nextStarted()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view, then settles until the app shows the toast. */
	static void clickForToast(Activity a, int id, String toast) {
		// Clearing the toasts first makes the wait match a toast from this click, not one left
		// over from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		settle(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wimart_login_info", Context.MODE_PRIVATE);
	}

	/** The SMS code the stand-in made for the phone (it prints it, as the message it stands for). */
	static String smsCode(String phone) {
		// Takes the newest code for the phone, so a second request gives its own latest code.
		return WiMartServer.query("SELECT code FROM sms_code WHERE tel = ? ORDER BY add_date_time DESC LIMIT 1", phone);
	}

	/** A new member with password "abc123", logged in on the login screen; returns the started user centre. */
	static Intent logIn(String phone) {
		// Writes the member straight into the server's table, so no SMS registration is needed.
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", phone, ABC123);
		return logInAs(phone);
	}

	static Intent logInAs(String phone) {
		// Always types abc123, so it suits only members stored with ABC123. It expects the user
		// centre, where login leads when there is no return_url.
		LoginActivity screen = start(LoginActivity.class, null);
		type(screen, R.id.edtUser, phone);
		type(screen, R.id.edtPwd, "abc123");
		screen.findViewById(R.id.btnLogin).performClick();
		return next(UserCenterActivity.class);
	}

	@Test
	public void registerWithSmsCodeAndPasswordLogsInAtUserCenter() {
		LoginActivity loginScreen = start(LoginActivity.class, null);
		loginScreen.findViewById(R.id.btnRegister).performClick();
		RegisterActivity reg = start(RegisterActivity.class, next(RegisterActivity.class));
		type(reg, R.id.edtUser, "13700000601");
		// The code must be requested first; registration later checks the typed code against the
		// one the server saved for this number.
		clickForToast(reg, R.id.btn_yan, "验证码已请求，请您注意查收！");

		reg.findViewById(R.id.deal).performClick();
		Deal deal = start(Deal.class, next(Deal.class));
		assertTrue(texts(deal).contains("用户协议"));

		// Reads the code from the server's table, as the user would read it from the SMS.
		type(reg, R.id.yan, smsCode("13700000601"));
		((CheckBox) reg.findViewById(R.id.chkService)).setChecked(true);
		reg.findViewById(R.id.btnRegister).performClick();
		Intent setPwdIntent = next(SetPwdActivity.class);
		assertEquals("13700000601", setPwdIntent.getStringExtra("number"));

		SetPwdActivity setPwd = start(SetPwdActivity.class, setPwdIntent);
		type(setPwd, R.id.edtPwd, "abc12");
		// A five-character password is refused and six characters pass, so six is the minimum
		// length.
		clickForToast(setPwd, R.id.btnRegister, "帐号或密码不能小于6位");
		type(setPwd, R.id.edtPwd, "abc123");
		setPwd.findViewById(R.id.btnRegister).performClick();
		UserCenterActivity center = start(UserCenterActivity.class, next(UserCenterActivity.class));
		assertEquals("13700000601", ((TextView) center.findViewById(R.id.txtCenterUid)).getText().toString());
		// The phone keeps the hash, not the typed password.
		assertEquals(ABC123, login().getString("password", ""));
		assertEquals("1", login().getString("login_state", ""));
		assertEquals(ABC123, WiMartServer.query("SELECT password FROM member WHERE username = ?", "13700000601"));
	}

	@Test
	public void registerRefusesBadNumberRegisteredNumberUnacceptedTermsAndWrongCode() {
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", "13700000602", ABC123);
		RegisterActivity reg = start(RegisterActivity.class, null);
		// Ten digits, one short of an eleven-digit number, is refused.
		type(reg, R.id.edtUser, "1370000060");
		clickForToast(reg, R.id.btn_yan, "你输入的号码不对，请重新输入！");
		type(reg, R.id.edtUser, "13700000602");
		clickForToast(reg, R.id.btn_yan, "该号码已经注册过！");
		// After a refusal for a number already registered, the code button stays disabled, so the
		// next case needs a fresh screen.
		assertTrue(!reg.findViewById(R.id.btn_yan).isEnabled());

		reg = start(RegisterActivity.class, null);
		type(reg, R.id.edtUser, "13700000603");
		clickForToast(reg, R.id.btn_yan, "验证码已请求，请您注意查收！");
		String code = smsCode("13700000603");
		type(reg, R.id.yan, code);
		((CheckBox) reg.findViewById(R.id.chkService)).setChecked(false);
		clickForToast(reg, R.id.btnRegister, "您必须同意我们的交易协议才能注册会员");
		((CheckBox) reg.findViewById(R.id.chkService)).setChecked(true);
		// Picks a six-digit code that is sure to differ from the real one, whatever the real one
		// is.
		type(reg, R.id.yan, code.equals("000000") ? "111111" : "000000");
		clickForToast(reg, R.id.btnRegister, "验证失败！");
		// Neither refusal started any screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void loginRemembersUserShowsPasswordAndOpensUserCenter() {
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", "13700000611", ABC123);
		LoginActivity screen = start(LoginActivity.class, null);
		type(screen, R.id.edtUser, "13700000611");
		type(screen, R.id.edtPwd, "abc123");
		((CheckBox) screen.findViewById(R.id.chkShowPwd)).setChecked(true);
		// Ticking show-password switches the field to the transformation that displays its text.
		assertTrue(((EditText) screen.findViewById(R.id.edtPwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		((CheckBox) screen.findViewById(R.id.chkRemember)).setChecked(true);
		clickForToast(screen, R.id.btnLogin, "会员登录成功，您可以继续操作了");
		next(UserCenterActivity.class);
		assertEquals("13700000611", login().getString("uid", ""));
		assertEquals("1", login().getString("remember", ""));
		assertEquals("1", login().getString("login_state", ""));

		// A new login screen fills the user field from the remembered uid.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("13700000611", ((EditText) again.findViewById(R.id.edtUser)).getText().toString());
	}

	@Test
	public void loginRefusesWrongPasswordAndReturnsToCartOrFeedback() {
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", "13700000612", ABC123);
		LoginActivity screen = start(LoginActivity.class, new Intent().putExtra("return_url", "cart"));
		type(screen, R.id.edtUser, "13700000612");
		type(screen, R.id.edtPwd, "abc124");
		clickForToast(screen, R.id.btnLogin, "请输入正确的帐号或密码");
		// A failed login writes no uid.
		assertEquals("", login().getString("uid", ""));
		type(screen, R.id.edtPwd, "abc123");
		clickForToast(screen, R.id.btnLogin, "会员登录成功，您可以继续操作了");
		// With return_url set to cart, a successful login leads to the cart instead of the user
		// centre. Remember was left unticked, so it is saved as 0.
		next(CartActivity.class);
		assertEquals("0", login().getString("remember", ""));

		LoginActivity fromFeedback = start(LoginActivity.class, new Intent().putExtra("return_url", "feedback"));
		// Without remember, the next login screen starts with an empty user field.
		assertEquals("", ((EditText) fromFeedback.findViewById(R.id.edtUser)).getText().toString());
		type(fromFeedback, R.id.edtUser, "13700000612");
		type(fromFeedback, R.id.edtPwd, "abc123");
		fromFeedback.findViewById(R.id.btnLogin).performClick();
		next(FeedBackActivity.class);
	}

	@Test
	public void forgottenPasswordResetBySmsCodeLogsInAndWorksAtNextLogin() {
		WiMartServer.execute("INSERT INTO member (username, password) VALUES (?, ?)", "13700000621", ABC123);
		LoginActivity screen = start(LoginActivity.class, null);
		screen.findViewById(R.id.btnFindpwd).performClick();
		FindPwd find = start(FindPwd.class, next(FindPwd.class));
		// The login screen finishes when it hands over to password recovery.
		assertTrue(screen.isFinishing());
		type(find, R.id.edtUser, "13700000629");
		// An unregistered number is refused at the code request, so a fresh screen follows.
		clickForToast(find, R.id.btn_yan, "该号码尚未注册");
		find = start(FindPwd.class, null);
		type(find, R.id.edtUser, "13700000621");
		clickForToast(find, R.id.btn_yan, "验证码已请求，请您注意查收！");
		type(find, R.id.yan, smsCode("13700000621"));
		find.findViewById(R.id.btnNext).performClick();
		Intent rePwdIntent = next(RePwd.class);
		assertEquals("13700000621", rePwdIntent.getStringExtra("number"));

		RePwd rePwd = start(RePwd.class, rePwdIntent);
		assertTrue(texts(rePwd).contains("13700000621"));
		type(rePwd, R.id.edtPwd, "xyz789");
		type(rePwd, R.id.edtRePwd, "xyz788");
		// The two entries differ only in their last character and are refused.
		clickForToast(rePwd, R.id.btnLogin, "两次输入密码不一致，请重新输入");
		type(rePwd, R.id.edtRePwd, "xyz789");
		rePwd.findViewById(R.id.btnLogin).performClick();
		next(UserCenterActivity.class);
		assertEquals("13700000621", login().getString("uid", ""));
		assertEquals("1", login().getString("login_state", ""));

		LoginActivity again = start(LoginActivity.class, null);
		type(again, R.id.edtUser, "13700000621");
		type(again, R.id.edtPwd, "abc123");
		// After the reset the old password fails and the new one logs in.
		clickForToast(again, R.id.btnLogin, "请输入正确的帐号或密码");
		type(again, R.id.edtPwd, "xyz789");
		clickForToast(again, R.id.btnLogin, "会员登录成功，您可以继续操作了");
		next(UserCenterActivity.class);
	}
}
