/*
 * Shows the member login screen, sends the entered username and an MD5 hash of the password to
 * CheckUserLogin from a background task, and on success saves the returned profile in the
 * wimart_login_info preferences before opening the screen named by the caller's return_url extra.
 * onCreate first reads that extra, then binds views and listeners. It then prefills the username
 * from AssistantUtil.checkLogin when the remember flag is "1". The login button starts
 * LoginAsynTask and shows a progress dialog. The task returns a string code that onPostExecute
 * turns into navigation or a toast, while the register, find-password and back buttons open or
 * close screens.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.CheckUserLogin;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.model.UserInfo;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.List;

public class LoginActivity extends Activity {
	private static String TAG = "登录LoginActivity>>>>>";
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private TextView btnRegister = null;
	private TextView btnLogin = null;
	private EditText edtUser = null;
	private EditText edtPwd = null;
	private CheckBox chkRemember = null;
	private CheckBox chkShowPwd = null;
	private TextView findpwd = null;
	private String sUid = "";
	private String sPwd = "";
	private String sRemember = "";
	/**
	 * Empty, "cart" or "feedback" choose the screen opened after a successful login; it stays
	 * empty when the intent carries no return_url.
	 */
	private String sReturnUrl = "";
	private Bundle bundle = null;
	/**
	 * Filled by the background task with the records CheckUserLogin returns; only the first entry
	 * is ever read.
	 */
	List<UserInfo> list = null;
	private Dialog progressDialog;
	private CheckUser checkUser = null;
	// 保存数据
	SharedPreferences settings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, so it comes ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		AssistantUtil.AddActivityList(LoginActivity.this);
		AssistantUtil.chkNetWorkState(LoginActivity.this);
		GetBundle();
		prepareView();
		//判断是否已经登录
		init();
	}

	private void GetBundle() {
		try {
			// With no extras getExtras yields null, and a missing return_url makes getString yield
			// null, so either case throws; the catch only logs, and sReturnUrl keeps its empty
			// default, which leads to the user center after login.
			bundle = getIntent().getExtras();
			sReturnUrl = bundle.getString("return_url").trim();
		} catch (Exception e) {
			Log.i(TAG, "没有返回的Activity路径：" + e);
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		btnRegister = (TextView) findViewById(R.id.btnRegister);
		edtUser = (EditText) findViewById(R.id.edtUser);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		btnLogin = (TextView) findViewById(R.id.btnLogin);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);
		chkShowPwd = (CheckBox) findViewById(R.id.chkShowPwd);
		findpwd = (TextView) findViewById(R.id.btnFindpwd);

		txtHeader.setText(R.string.category_login);
		btnLogin.setOnClickListener(new btnLoginListener());
		btnBack.setOnClickListener(new btnBackListener());
		btnRegister.setOnClickListener(new btnRegisterListener());
		chkShowPwd.setOnCheckedChangeListener(new chkShowPwdListener());
		// 找回密码
		findpwd.setOnClickListener(new findpwdListener());
	}
	
	/*
	 *判断是否已经登录
	 ****/
	public void init(){
		checkUser= AssistantUtil.checkLogin(LoginActivity.this);
		sUid = checkUser.username;
		sPwd = checkUser.password;
		sRemember = checkUser.remember;
		// Only the username is prefilled; the stored password read above stays in sPwd and is
		// never put into edtPwd.
		if (sUid != null && sUid.trim() != "") {
			if ("1".equals(sRemember)) {
				edtUser.setText(sUid);
			}
		}
	}

	@Override  
    public void onBackPressed() {  
		backMethod();
    }  
	
	public void backMethod() {
		finish();
	}

	// 异步登录请求
	class LoginAsynTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays -9 if anything below throws, because the catch block is empty; onPostExecute
			// reports that as a program error.
			String result = "-9";
			try {
				// These locals shadow the fields of the same name, so the values loaded by init
				// are left untouched.
				String sUid = edtUser.getText().toString().trim();
				String sPwd = edtPwd.getText().toString().trim();

				CheckUserLogin checkUserLogin = new CheckUserLogin();

				if (!"".equals(sUid) && !"".equals(sPwd)) {
					// The password is trimmed and hashed with MD5 before it is sent, and null is
					// passed as the third argument.
					list = checkUserLogin
							.init(sUid, AssistantUtil.MD5Encode(sPwd.trim()
									.getBytes()), null);
					// A null list gives -2, otherwise the first record's state becomes the result:
					// state 0 maps to the wrong-credentials toast, and a code not handled in
					// onPostExecute shows nothing.
					if (list != null) {
						String sState = list.get(0).getState().trim();
						// Only state 1 saves the session. MoreActivity later rewrites password,
						// state and login_state under these same keys when the user exits.
						if ("1".equals(sState)) {
							// 保存数据SharedPreferences存放于wimart_login_info
							settings = getSharedPreferences("wimart_login_info",
									Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("id", list.get(0).getId() + "");
							editor.putString("uid", list.get(0).getUsername());
							editor.putString("password", list.get(0)
									.getPassword());
							editor.putString("name", list.get(0).getRealName());
							editor.putString("sex", list.get(0).getGender());
							editor.putString("age", list.get(0).getAge());
							editor.putString("face_img", list.get(0)
									.getAvatar());
							editor.putString("state", list.get(0).getState());
							// Stores remember as 1 or 0 from the checkbox at the moment of login;
							// init reads it to decide whether to prefill the username.
							if (chkRemember.isChecked()) {
								editor.putString("remember", "1");
							} else {
								editor.putString("remember", "0");
							}
							editor.putString("login_state", "1");
							// commit writes synchronously before doInBackground returns, so the
							// next screen opened in onPostExecute already sees the saved values.
							editor.commit();
						}
						result = sState;
					} else {
						result = "-2";
					}

				} else
					result = "-1";// 账号或密码为空

			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// progressDialog is set by now: onPostExecute is posted to the main thread and cannot
			// run until the click handler that assigned the dialog has returned.
			progressDialog.dismiss();
			if (result.equals("1")) {
				// For a return_url other than empty, cart or feedback no screen is opened and this
				// activity stays, while the success toast below still shows.
				if ("".equals(sReturnUrl)) {
					Intent intent = new Intent(LoginActivity.this,
							UserCenterActivity.class);
					startActivity(intent);
					finish();
				} else if ("cart".equals(sReturnUrl)) {
					Intent intent = new Intent(LoginActivity.this,
							CartActivity.class);
					startActivity(intent);
					finish();
				} else if ("feedback".equals(sReturnUrl)) {
					Intent intent = new Intent(LoginActivity.this,
							FeedBackActivity.class);
					startActivity(intent);
					finish();
				}
				AssistantUtil.ShowToast2(LoginActivity.this,
						"会员登录成功，您可以继续操作了", Toast.LENGTH_SHORT);
			} else if (result.equals("0")) {
				AssistantUtil.ShowToast2(LoginActivity.this, "请输入正确的帐号或密码",
						Toast.LENGTH_SHORT);
			} else if (result.equals("-1")) {
				AssistantUtil.ShowToast2(LoginActivity.this, "帐号或密码不能为空",
						Toast.LENGTH_SHORT);
			} else if (result.equals("-2")) {
				AssistantUtil.ShowToast2(LoginActivity.this, "服务异常，请联系我们",
						Toast.LENGTH_SHORT);
			} else if (result.equals("-9")) {
				AssistantUtil.ShowToast2(LoginActivity.this, "程序异常，请联系我们",
						Toast.LENGTH_SHORT);
			}
		}
	}

	class btnBackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 退出
			finish();
		}
	}

	class btnLoginListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The progress dialog created here is dismissed in onPostExecute for every result
			// code.
			LoginAsynTask loginAsyn = new LoginAsynTask();
			loginAsyn.execute();
			if ("feedback".equals(sReturnUrl) || "cart".equals(sReturnUrl)) {
				progressDialog = AssistantUtil.ShowMyDialog(LoginActivity.this);
			} else
				progressDialog = AssistantUtil.ShowMyDialog(LoginActivity.this);
		}
	}

	class btnRegisterListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The login screen is not finished here, so backing out of registration returns to it.
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
		}
	}

	class chkShowPwdListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isCheck) {
			// HideReturnsTransformationMethod shows the password in clear text; unchecking
			// restores the masking dots.
			if (chkShowPwd.isChecked()) {
				edtPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				edtPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
		}

	}

	// 找回密码监听事件
	class findpwdListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, FindPwd.class));
			// Login is closed, so leaving password recovery does not return to this form.
			finish();
		}

	}
}
