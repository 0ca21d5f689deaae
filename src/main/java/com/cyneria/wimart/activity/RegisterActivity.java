/*
 * Drives phone-number sign-up: the number field is prefilled from the SIM where possible, the code
 * button checks the number, starts a countdown timer and runs QuestYZCodeTask to request a
 * verification code, and the register button runs VlidateCodeIsSuccessTask to submit the entered
 * code. Both tasks share the one DefaultHttpClient created in prepareView. The shared number field
 * is refreshed from the input by the code request, and the success path hands it to
 * SetPwdActivity. The timer posts ticks to handler, which restores the code button once the count
 * reaches zero; back navigation returns to LoginActivity.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.R;
import com.cyneria.wimart.model.UserInfo;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.util.HttpClientUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;

public class RegisterActivity extends Activity {
	private DefaultHttpClient httpClient;
	private Dialog progressDialog;
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private TextView btnYan = null;
	private TextView btnRegister = null;
	private EditText edtUser = null;
	private TextView deal=null;
	private EditText edtYan = null;
	/**
	 * Last trimmed phone number, written by prepareView, the code button and QuestYZCodeTask, and
	 * read when forwarding to SetPwdActivity.
	 */
	private String number = "";
	private String yannum = "";
	
	/**
	 * Created anew on each valid code request; cancelled by handler at the zero tick and again in
	 * onDestroy.
	 */
	private Timer timer;
	private CheckBox chkService = null;
	List<UserInfo> list = null;
	SharedPreferences settings = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		AssistantUtil.AddActivityList(this);
		prepareView();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		btnYan = (TextView) findViewById(R.id.btn_yan);
		edtUser = (EditText) findViewById(R.id.edtUser);
		edtYan = (EditText) findViewById(R.id.yan);
		deal=(TextView)findViewById(R.id.deal);
		btnRegister = (TextView) findViewById(R.id.btnRegister);
		chkService = (CheckBox) findViewById(R.id.chkService);
		txtHeader.setText(R.string.category_register);
		deal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterActivity.this,Deal.class);
				startActivity(intent);
			}
			
		});
		try {
			// If getSimPhone throws or returns null, the exception is caught and logged below and
			// the field is left empty for manual entry.
			number = AssistantUtil.getSimPhone(RegisterActivity.this).trim();
			if (!"".equals(number)) {
				edtUser.setText(number);
			}
		} catch (Exception ex) {
			System.out.println("RegisterActivity===============");
			ex.printStackTrace();
		}
		// http请求的对象httpClient
		httpClient = new DefaultHttpClient();
		btnYan.setOnClickListener(new btnYanListener());

		btnRegister.setOnClickListener(new YanListener());

		btnBack.setOnClickListener(new btnBackListener());
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the final tick acts: the task sends 60, 59, down to 0, and at 0 the button text
			// and enabled state are restored and the timer stops; earlier ticks change nothing.
			if(msg.what <= 0){
				btnYan.setFocusable(false);
				btnYan.setFocusableInTouchMode(false);
				btnYan.setText(R.string.acess_yan);
				btnYan.setEnabled(true);
				timer.cancel();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Back always returns to LoginActivity and closes this screen; returning true consumes the
	 * key, while other keys return false without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			finish();
			return true;
		}

		return false;
	}

	class btnYanListener implements View.OnClickListener {
		public void onClick(View v) {
			number = edtUser.getText().toString().trim();
			
			// Requires exactly 11 characters that PhoneNumberUtils accepts as a global number;
			// otherwise a toast asks for re-entry and no request is sent.
			if (PhoneNumberUtils.isGlobalPhoneNumber(number) && number.length()==11) {
				
				btnYan.setText(R.string.yan);
				btnYan.setFocusable(true);
				btnYan.setFocusableInTouchMode(true);
				// The button stays disabled until handler receives the zero tick, which blocks
				// repeat requests during the countdown.
				btnYan.setEnabled(false);
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					int i = 60;
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
				};
				// First tick after 3 s, then one per second: i runs from 60 down to 0 over 61
				// ticks, so the button is re-enabled about 63 s after the click.
				timer.schedule(timerTask, 3000, 1000);
				QuestYZCodeTask mResultTask = new QuestYZCodeTask();
				mResultTask.execute();
			} else {
				Toast.makeText(RegisterActivity.this, "你输入的号码不对，请重新输入！", Toast.LENGTH_LONG)
						.show();
			}
			
		}
	}
	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			finish();
		}
	}

	class YanListener implements View.OnClickListener {
		public void onClick(View v) {
			VlidateCodeIsSuccessTask mResultTask = new VlidateCodeIsSuccessTask();
			mResultTask.execute();
		}
	}
	class QuestYZCodeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = "0";
			number = edtUser.getText().toString().trim();
			System.out.println("======AsyncTask3=======" + number);

			// The reply is mapped in onPostExecute: "true" means the code was requested, "0" means
			// the number is already registered, and anything else is reported as a request
			// failure.
			result = HttpClientUtil.init(number, httpClient, "tel", "GetCode");
			System.out.println("======AsyncTask=======" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("true".equals(result)){
				AssistantUtil.ShowToast2(RegisterActivity.this, "验证码已请求，请您注意查收！", Toast.LENGTH_SHORT);
			}else if("0".equals(result)){
				AssistantUtil.ShowToast2(RegisterActivity.this, "该号码已经注册过！", Toast.LENGTH_SHORT);
			}else{
				AssistantUtil.ShowToast2(RegisterActivity.this, "验证码请求失败, 请检查网络！", Toast.LENGTH_SHORT);
			}
		}
	}
	class VlidateCodeIsSuccessTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String rest = "";
			// The agreement box must be checked; otherwise the local marker "-3" is returned
			// without any request, and onPostExecute shows the agreement notice.
			if (chkService.isChecked()) {
				yannum = edtYan.getText().toString().trim();
				rest = HttpClientUtil.init(yannum, httpClient, "code",
						"Confirmation");
			} else {
				rest = "-3";
			}
			return rest;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if("true".equals(result)){
				AssistantUtil.ShowToast2(RegisterActivity.this, "验证成功！", Toast.LENGTH_SHORT);
				Intent intent = new Intent(RegisterActivity.this,SetPwdActivity.class);
				Bundle bundle = new Bundle();
				// Forwards number as last set by the code request or the SIM prefill, not the
				// current text of the input.
				bundle.putString("number", number);
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(result.equals("-3")){
				AssistantUtil.ShowToast2(RegisterActivity.this, "您必须同意我们的交易协议才能注册会员", Toast.LENGTH_SHORT);
			}else{
				AssistantUtil.ShowToast2(RegisterActivity.this, "验证失败！", Toast.LENGTH_SHORT);
			}
		}
	}
}
