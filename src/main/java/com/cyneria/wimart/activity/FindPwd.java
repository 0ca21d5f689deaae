/*
 * Runs password recovery. The user enters an 11-digit mobile number, requests an SMS code and
 * types it back; when the server answers "true", the app moves to RePwd with the number. Both
 * server calls go through HttpClientUtil on one shared DefaultHttpClient. Requesting a code
 * disables the button and starts a Timer whose ticks reach the UI through the handler, which
 * re-enables the button when the count reaches zero. Back, by key or by button, opens
 * LoginActivity.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.HttpClientUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 找回密码：手机号码短信验证，通过后到RePwd重新设置密码
 */
public class FindPwd extends Activity {
	private DefaultHttpClient httpClient;
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private TextView btnYan = null;
	private TextView btnNext = null;
	private EditText edtUser = null;
	private EditText edtYan = null;
	/**
	 * Saved when a code is requested and later handed to RePwd. It is therefore the number last
	 * requested, not whatever the field shows at verify time.
	 */
	private String number = "";
	private String yannum = "";

	/**
	 * Created for each code request and cancelled by the handler.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		prepareView();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		btnYan = (TextView) findViewById(R.id.btn_yan);
		edtUser = (EditText) findViewById(R.id.edtUser);
		edtYan = (EditText) findViewById(R.id.yan);
		btnNext = (TextView) findViewById(R.id.btnNext);
		txtHeader.setText("找回密码");
		// http请求的对象httpClient，获取和校验验证码共用，保持同一会话
		httpClient = new DefaultHttpClient();
		btnYan.setOnClickListener(new btnYanListener());
		btnNext.setOnClickListener(new YanListener());
		btnBack.setOnClickListener(new btnBackListener());
	}

	/**
	 * Timer ticks run on a background thread, so they only post messages; this handler touches the
	 * button on the main thread. Only the final message, whose what value is 0, changes anything.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what <= 0) {
				btnYan.setFocusable(false);
				btnYan.setFocusableInTouchMode(false);
				btnYan.setText(R.string.acess_yan);
				btnYan.setEnabled(true);
				timer.cancel();
			}
		}
	};

	/**
	 * Back opens LoginActivity explicitly instead of using the default back handling. Other keys
	 * return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(FindPwd.this, LoginActivity.class));
			finish();
			return true;
		}
		return false;
	}

	class btnYanListener implements View.OnClickListener {
		public void onClick(View v) {
			number = edtUser.getText().toString().trim();

			// The number must pass PhoneNumberUtils' global format check and be exactly 11
			// characters long.
			if (PhoneNumberUtils.isGlobalPhoneNumber(number) && number.length() == 11) {
				btnYan.setText(R.string.yan);
				btnYan.setFocusable(true);
				btnYan.setFocusableInTouchMode(true);
				btnYan.setEnabled(false);
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					// Counts down from 60 to 0. The first tick comes after 3 s and one more
					// follows each second, so the button re-enables about 63 s after the tap.
					int i = 60;
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
				};
				timer.schedule(timerTask, 3000, 1000);
				QuestYZCodeTask mResultTask = new QuestYZCodeTask();
				mResultTask.execute();
			} else {
				Toast.makeText(FindPwd.this, "你输入的号码不对，请重新输入！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(FindPwd.this, LoginActivity.class));
			finish();
		}
	}

	class YanListener implements View.OnClickListener {
		public void onClick(View v) {
			// The code is sent as typed, after trimming.
			yannum = edtYan.getText().toString().trim();
			VlidateCodeIsSuccessTask mResultTask = new VlidateCodeIsSuccessTask();
			mResultTask.execute();
		}
	}

	class QuestYZCodeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Sends the number as the "tel" parameter of GetCode, using the shared client.
			return HttpClientUtil.init(number, httpClient, "tel", "GetCode");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 服务器对已注册的号码回复"0"，对未注册的号码回复"true"
			if ("0".equals(result)) {
				AssistantUtil.ShowToast2(FindPwd.this, "验证码已请求，请您注意查收！", Toast.LENGTH_SHORT);
			} else if ("true".equals(result)) {
				AssistantUtil.ShowToast2(FindPwd.this, "该号码尚未注册", Toast.LENGTH_SHORT);
			} else {
				AssistantUtil.ShowToast2(FindPwd.this, "验证码请求失败, 请检查网络！", Toast.LENGTH_SHORT);
			}
		}
	}

	class VlidateCodeIsSuccessTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return HttpClientUtil.init(yannum, httpClient, "code", "Confirmation");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the literal "true" passes. Any other reply, including a failed request, shows
			// the failure toast.
			if ("true".equals(result)) {
				AssistantUtil.ShowToast2(FindPwd.this, "验证成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent(FindPwd.this, RePwd.class);
				Bundle bundle = new Bundle();
				bundle.putString("number", number);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				AssistantUtil.ShowToast2(FindPwd.this, "验证失败！", Toast.LENGTH_SHORT);
			}
		}
	}
}
