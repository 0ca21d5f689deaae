/*
 * Lets a logged-in user type feedback and submit it. On creation checkLogin reads the stored
 * login; if any field is empty it opens LoginActivity with return_url "feedback", and otherwise it
 * keeps the user id in sUserID. Submit runs SubmitAsynTask, which sends the text through
 * GetMore.saveFeedBack off the main thread and maps the returned code to a toast or a login
 * redirect.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.GetMore;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.util.AssistantUtil;

/**
 * 反馈意见
 */
public class FeedBackActivity extends Activity {
	private static String TAG = "意见反馈FeedBackActivity>>>>>";
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private Dialog progressDialog;
	private EditText edt_content = null;
	private Button btn_submit = null;
	private String sUserID = "";
	private CheckUser checkUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		prepareView();
		checkLogin();
	}

	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	class btnSubmitListener implements View.OnClickListener {
		public void onClick(View v) {
			SubmitAsynTask submitAsyn = new SubmitAsynTask();
			submitAsyn.execute();
			// Assigned after execute(), but onPostExecute runs later on this main thread, so the
			// dialog exists when it is dismissed.
			progressDialog = AssistantUtil.ShowMyDialog(FeedBackActivity.this);
		}
	}
	
	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		edt_content = (EditText) findViewById(R.id.edt_content);
		btn_submit = (Button)findViewById(R.id.btn_submit);

		txtHeader.setText(R.string.category_feedback);
		btnBack.setOnClickListener(new btnBackListener());
		btn_submit.setOnClickListener(new btnSubmitListener());
	}

	class SubmitAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String submitResult = "0";
			String sContent = edt_content.getText().toString().trim();
			
			GetMore getMore = new GetMore();
			// Returns "2" without any network call when either the text or the user id is empty.
			if(!"".equals(sContent) && !"".equals(sUserID)){
				submitResult = getMore.saveFeedBack(sContent, sUserID, null);
			}
			else{
				submitResult = "2";
			}
			
			return submitResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// "1" clears the text box and "0" and "9" show their toasts; any other code shows
			// nothing.
			if (result.equals("1")) {
				AssistantUtil.ShowToast2(FeedBackActivity.this, "提交成功，谢谢您的支持！",Toast.LENGTH_LONG);
				edt_content.setText("");
			} else if (result.equals("0")) {
				AssistantUtil.ShowToast2(FeedBackActivity.this, "提交反馈失败，请稍候再试",Toast.LENGTH_SHORT);
			}
			else if (result.equals("2")) {
				// Code "2" is split here: a missing user id sends the user to login, and otherwise
				// the cause was empty content.
				if("".equals(sUserID)){
					Intent intent = new Intent(FeedBackActivity.this,LoginActivity.class);
					intent.putExtra("return_url", "feedback");
					startActivity(intent);
				}else{
					AssistantUtil.ShowToast2(FeedBackActivity.this, "反馈内容不能为空",Toast.LENGTH_SHORT);
				}
			}
			else if (result.equals("9")) {
				AssistantUtil.ShowToast2(FeedBackActivity.this,"提交异常，请联系我们",Toast.LENGTH_SHORT);
			}
		}
	}
	
	private void checkLogin(){
		//检查本地登录信息是否有用户名和密码
		checkUser = AssistantUtil.checkLogin(this);
		
		// An empty username, password or id each counts as not logged in. This screen stays open
		// beneath the login screen with sUserID left as "".
		if("".equals(checkUser.username) || "".equals(checkUser.password)
				 || "".equals(checkUser.id)){
			//没有登录验证信息，转到登录页面登录后再进行操作
			Intent intent = new Intent(FeedBackActivity.this,LoginActivity.class);
			intent.putExtra("return_url", "feedback");
			startActivity(intent);
		}else{
			//存在登录信息，记录用户ID
			sUserID = checkUser.id;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			bool = true;
			break;
		default:
			bool = false;
			break;
		}
		return bool;
	}
}
