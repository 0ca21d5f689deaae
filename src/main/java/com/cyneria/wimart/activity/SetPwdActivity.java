/*
 * Lets a user whose number came from the previous screen set a password, registers them and logs
 * them in. onCreate binds the views, shows the passed "number" extra and wires the back and
 * register buttons. Register starts LoginAsynTask, which checks the input off the UI thread, calls
 * RegUser.init with the MD5 of the password and maps the returned state to a result code. On
 * success it saves the user profile to the "wimart_login_info" preferences. onPostExecute turns
 * the code into a toast and opens UserCenterActivity only on "1"; back always returns to
 * LoginActivity.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.RegUser;
import com.cyneria.wimart.model.UserInfo;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.List;

/**
 * 验证成功，设置密码
 * 
 * **/
public class SetPwdActivity extends Activity{
	
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private TextView btnRegister = null;
	private TextView txtNumber = null;
	private EditText edtPwd = null;
	private CheckBox chkDisPwd = null;
	private Dialog progressDialog;
	Bundle bundle = null;
	Intent intent = null;
	private String number = "";
	List<UserInfo> list = null;
	SharedPreferences settings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this has to
		// stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpwd);
		
		//把当前活动添加导需要关闭的活动列表中，在一个地方管理未被一起摧毁的多个窗体
		AssistantUtil.AddActivityList(this);
		//判断网络是否连接，未连接则推送网络设置窗口
		AssistantUtil.chkNetWorkState(this);
		
		prepareView();
		
		// Must run after prepareView, because it writes into txtNumber, which is null until
		// findViewById has run.
		getBundle();

		btnBack.setOnClickListener(new btnBackListener());
		
		btnRegister.setOnClickListener(new btnRegisterListener());
	}
	
	//接收上一个窗体传过来的值
	private void getBundle() {
		// A missing extras bundle or "number" key throws here and is only logged, so number stays
		// "" and the field keeps its layout text; registration later reads the field, not the
		// number field of this class.
		try {
			bundle = getIntent().getExtras();
			number = bundle.getString("number").trim();
			Log.i("",number);
			txtNumber.setText(number.toString().trim());
		} catch (Exception e) {
			Log.i("", "号码获取失败："+e);
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txtNumber = (TextView) findViewById(R.id.number);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		btnRegister = (TextView) findViewById(R.id.btnRegister);
		chkDisPwd = (CheckBox) findViewById(R.id.chkDisPwd);
		txtHeader.setText(R.string.category_register);
		
		//登录按钮绑定监听器
		btnRegister.setOnClickListener(new btnRegisterListener()); 
	}
	
	//返回按钮响应
	class btnBackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Starts LoginActivity explicitly and then finishes, so leaving this screen always
			// lands on the login screen.
			startActivity(new Intent(SetPwdActivity.this,LoginActivity.class));
			SetPwdActivity.this.finish();
		}
		
	}
	
	//登录按钮响应
	class btnRegisterListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			LoginAsynTask loginAsyn = new LoginAsynTask();
			loginAsyn.execute();
			// The dialog is assigned after execute, but onPostExecute is posted to the UI thread
			// and runs only after this onClick returns, so it finds progressDialog set.
			progressDialog = AssistantUtil.ShowMyDialog(SetPwdActivity.this);
		}
		
	}
	
	//监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key returns false as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			startActivity(new Intent(SetPwdActivity.this,LoginActivity.class));
			finish();
			return true;
		} 
		return false;
	}
	
	//Android中提供了一种有效的工作线程和UI线程结合方式-那就是AsyncTask。
	//使用AsyncTask实现工作线程和UI线程交互，onPreExecute, 
	//doInBackground，onProgressUpdate和onPostExecute，它们会在适当的时机被调用。
	class LoginAsynTask extends AsyncTask<Void, Void, String>{

		/**
		 * background method, used to perform heavy time cost work flow. 
		 * 
		 * **/
		@Override
		protected String doInBackground(Void... params) {
			// Result codes: "-2" empty input, "-6" either value 5 characters or fewer, "-5" no
			// rows returned, "1"/"0"/"-1" copied from the first row's state, and "-9" for any
			// other state or an exception. For example, the number "13800" with password "abcdef"
			// gives "-6".
			String result = "";
			String sUid = txtNumber.getText().toString().trim();
			String sPwd = edtPwd.getText().toString().trim();
			RegUser regUser = new RegUser();
			
			try {
				if ("".equals(sUid) || "".equals(sPwd)){
					result = "-2";
				}else{
					if(sUid.length()>5 && sPwd.length()>5){
						// The password is trimmed and hashed from its platform-default bytes; only
						// the first returned UserInfo decides the outcome.
						list = regUser.init(sUid, AssistantUtil.MD5Encode(sPwd.trim().getBytes()),null);
					if (list != null && list.size() > 0){
						String sRegState = list.get(0).state.trim();
						if ("1".equals(sRegState)){
							result = "1";
							
							//取得配置文件对象，存储UID
							settings = getSharedPreferences("wimart_login_info", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("id", list.get(0).getId() + "");
							editor.putString("uid", list.get(0).getUsername());
							editor.putString("password", list.get(0).getPassword());
							editor.putString("name", list.get(0).getRealName());
							editor.putString("sex", list.get(0).getGender());
							editor.putString("age", list.get(0).getAge());
							editor.putString("face_img", list.get(0).getAvatar());
							editor.putString("state", list.get(0).getState());
							editor.putString("remember", "1");
							editor.putString("login_state", "1");
							editor.commit();
							
						}else if ("0".equals(sRegState)){
							result = "0";
						}else if ("-1".equals(sRegState)){
							result = "-1";
						}else{
							result = "-9";
						}
					}else{
						result = "-5";
					}
					}else{
						result = "-6";
					}
				}
			} catch (Exception e) {
						result = "-9";
			}
			
			return result;
		}
        
		
		 /**
		  * runs on the UI thread after doInBackground() method,
		  * the result of the doInBackground is passed to this method.
		  * 
		  * **/
		protected void onPostExecute(String result) {
			// Any code not listed below only dismisses the dialog and shows nothing.
			progressDialog.dismiss();
			if (result.equals("1")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "注册并登录成功，现在随便逛逛吧", Toast.LENGTH_SHORT);
				startActivity(new Intent(SetPwdActivity.this, UserCenterActivity.class));
				SetPwdActivity.this.finish();
				
			}else if (result.equals("0")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "注册失败，请稍后再试", Toast.LENGTH_SHORT);
			}else if (result.equals("-1")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "该帐号已经被使用，请换一个重新注册吧", Toast.LENGTH_SHORT);
			}else if (result.equals("-2")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "帐号或密码不能为空", Toast.LENGTH_SHORT);
			}else if (result.equals("-5")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "数据加载错误，请稍后再试", Toast.LENGTH_SHORT);
			}else if (result.equals("-6")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "帐号或密码不能小于6位", Toast.LENGTH_SHORT);
			}else if (result.equals("-9")){
				AssistantUtil.ShowToast2(SetPwdActivity.this, "程序异常，请联系我们，谢谢您的支持", Toast.LENGTH_SHORT);
			}
		}
	}

}
