/*
 * Lets a user set a new password for the phone number passed in the Intent extras and, on success,
 * logs them in. The number is shown in a text view. The submit button runs LoginAsynTask, which
 * checks that the two entries match and their lengths, then sends the number and the MD5Encode
 * result of the password to RegPwd. On state 1 it stores the returned user record in the
 * wimart_login_info preferences. onPostExecute closes the progress dialog and maps the string
 * result code to a toast, moving to UserCenterActivity only on success.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.RegPwd;
import com.cyneria.wimart.model.UserInfo;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.List;

public class RePwd extends Activity {
	private TextView btnBack,txtHeader;
	private TextView num;
	Bundle bundle = null;
	Intent intent = null;
	// 从登录页面传过来的手机号码
	private String number = null;
	private Button btnLogin = null;
	private EditText edtPwd;//密码
	private EditText edtRePwd; //确认密码 
	List<UserInfo> list = null;
	private Dialog progressDialog;
	// 配置文件
	SharedPreferences settings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.repwd);

		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		getBundle();
		prepareView();
		getBundle();
	}

	private void getBundle() {
		try {
			bundle = this.getIntent().getExtras();

			// A missing number throws on trim and is only logged, leaving the text view as it was.
			number = bundle.getString("number").trim();
			if (number != null) {

				num.setText(number.toString().trim());
			}
		} catch (Exception e) {
			Log.i("", "：" + e);
		}
	}

	private void prepareView() {
		// 头部信息
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);

		// 输入信息
		num = (TextView) findViewById(R.id.num);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtRePwd = (EditText) findViewById(R.id.edtRePwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		txtHeader.setText("重新设置密码");
		btnBack.setOnClickListener(new btnBackListener());
		btnLogin.setOnClickListener(new btnLoginListener());
	}

	private class btnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 提交按钮
	 * 
	 */
	private class btnLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LoginAsynTask loginAsyn = new LoginAsynTask();
			loginAsyn.execute();
			progressDialog = AssistantUtil.ShowMyDialog(RePwd.this);
		}
	}

	private class LoginAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// 获取用户输入的密码
			String uid = num.getText().toString().trim();
			String pwd = edtPwd.getText().toString().trim();
			String rePwd = edtRePwd.getText().toString().trim();

			// Result codes: 1 success, 0 refused by the server, -1 entries differ, -2 empty, -5 no
			// data returned, -6 too short, -9 unknown state or exception.
			String result = "";
			RegPwd reg = new RegPwd();
			try {

				// 验证两次密码是否一致
				if (rePwd.equals(pwd)) {

					if (!"".equals(uid) && !"".equals(pwd)) {

						// Both the number and the password must have at least 6 characters; e.g. a
						// 5-character password gives -6.
						if (uid.length() > 5 && pwd.length() > 5) {

							// The password bytes pass through AssistantUtil.MD5Encode before being
							// sent with the number.
							list = reg.init(uid,
									AssistantUtil.MD5Encode(pwd.trim()
											.getBytes()), null);
							if (list != null && list.size() > 0) {

								// 重设状态，1：成功；0：失败
								String sRegState = list.get(0).state.trim();

								if ("1".equals(sRegState)) {
									result = "1";
									// 使用SharedPreferences储存用户的登录信息
									settings = getSharedPreferences(
											"wimart_login_info",
											MODE_PRIVATE);
									// 获取编辑器对象
									SharedPreferences.Editor editor = settings
											.edit();

									// Only the first returned record is stored; the id is joined
									// with an empty string so it is saved as text.
									editor.putString("id", list.get(0).getId()
											+ "");
									editor.putString("uid", list.get(0)
											.getUsername());
									editor.putString("password", list.get(0)
											.getPassword());
									editor.putString("name", list.get(0)
											.getRealName());
									editor.putString("sex", list.get(0)
											.getGender());
									editor.putString("age", list.get(0)
											.getAge());
									editor.putString("face_img", list.get(0)
											.getAvatar());
									editor.putString("state", list.get(0)
											.getState());

									editor.putString("remember", "1");

									// 登录状态，1：登录；0：未登录
									editor.putString("login_state", "1");
									// commit writes synchronously, which this background thread
									// can afford before the result reaches the UI.
									editor.commit();

								} else if ("0".equals(sRegState)) {
									result = "0";
								} else {
									result = "-9";
								}
							} else {
								result = "-5";//未获取到数据
							}

						} else {
							result = "-6";//帐号或密码小于6位
						}
					} else {
						result = "-2";
					}
				} else {

					result = "-1";
				}
			} catch (Exception e) {
				// Any exception, including one from RegPwd, ends as -9, the same code as an
				// unknown state value.
				result = "-9";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// 关闭加载动画
			progressDialog.dismiss();

			// 重设密码是否成功
			if (result.equals("1")) {
				// Only success leaves this screen; every other code shows a toast and keeps the
				// entries for another try.
				AssistantUtil.ShowToast2(RePwd.this,
						"重设密码并登录成功，现在随便逛逛吧", Toast.LENGTH_SHORT);
				startActivity(new Intent(RePwd.this,
						UserCenterActivity.class));
				finish();

			} else if (result.equals("0")) {
				AssistantUtil.ShowToast2(RePwd.this,
						"重设密码失败，请稍后再试", Toast.LENGTH_SHORT);
			} else if (result.equals("-1")) {
				AssistantUtil.ShowToast2(RePwd.this,
						"两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT);
			} else if (result.equals("-2")) {
				AssistantUtil.ShowToast2(RePwd.this,
						"帐号或密码不能为空", Toast.LENGTH_SHORT);
			} 
			else if (result.equals("-5")) {
				AssistantUtil.ShowToast2(RePwd.this,
						"数据加载错误，请稍后再试", Toast.LENGTH_SHORT);
			} else if (result.equals("-6")) {
				AssistantUtil.ShowToast2(RePwd.this, "密码不能小于6位", Toast.LENGTH_SHORT);
			} else if (result.equals("-9")) {
				AssistantUtil.ShowToast2(
						RePwd.this, "程序异常，请联系我们，谢谢您的支持",
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 获取返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back finishes and consumes the key; other keys return false without the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
