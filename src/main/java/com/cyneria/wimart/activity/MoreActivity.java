/*
 * Shows the More menu as a rounded list of five entries built from parallel label and icon arrays,
 * and dispatches taps by row to feedback, help, about, an update check and a confirmed exit. The
 * update check shows a progress dialog, then runs CheckUpdateRunnable through a main-thread
 * Handler; the runnable asks UpdateApkVersion for an update and dismisses the dialog on every
 * outcome. Exiting rewrites the wimart_login_info preferences that LoginActivity fills, then calls
 * AssistantUtil.exitClient.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.UpdateApkVersion;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends Activity {
	private static String TAG = "更多MoreActivity>>>>>";
	private TextView txtHeader = null;
	private TextView btnBack = null;
	private CornerListView clv_more = null;
	private SimpleAdapter listAdapter = null;
	private Dialog progressDialog;
	// 保存数据
	private SharedPreferences settings = null;
	private ArrayList<HashMap<String, String>> list = null;
	private ImageView imageView1;
	private int[] sModuleImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes after super.onCreate but still before setContentView, which it must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		setContentView(R.layout.more);
		AssistantUtil.AddActivityList(MoreActivity.this);
		AssistantUtil.chkNetWorkState(MoreActivity.this);
		prepareView();
		setListData();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		txtHeader.setText(R.string.category_more);
	}

	private void setListData() {
		// Icon order must match sModule index by index; both hold five entries, and the loop below
		// reads sModuleImg with the label index.
		sModuleImg = new int[5];
		sModuleImg[0] = R.drawable.about_icon1;
		sModuleImg[1] = R.drawable.about_icon2;
		sModuleImg[2] = R.drawable.about_icon4;
		sModuleImg[3] = R.drawable.about_icon5;
		sModuleImg[4] = R.drawable.about_icon6;

		String[] sModule = { "意见反馈","使用帮助", "关于我们", "版本更新", "退出优随享" };
		list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < sModule.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", sModule[i].toString().trim());
			// The drawable id is stored as a decimal string; when SimpleAdapter binds a String to
			// an ImageView it parses it as a resource id and sets that image.
			map.put("icon", sModuleImg[i] + "");
			list.add(map);
		}

		// The from and to arrays pair icon with img_icon and key with txtModule.
		listAdapter = new SimpleAdapter(this, list, R.layout.more_item,
				new String[] { "icon", "key" }, new int[] {
						R.id.img_icon,R.id.txtModule });
		clv_more = (CornerListView) findViewById(R.id.clv_more);
		clv_more.setAdapter(listAdapter);
		clv_more.setOnItemClickListener(new OnItemListSelectedListener());
	}

	class OnItemListSelectedListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// A SimpleAdapter reports each row's position as its id, so ids 0 to 4 follow the
			// order of sModule.
			if (id == 0) {
				// 意见反馈
				startActivity(new Intent(MoreActivity.this,
						FeedBackActivity.class));
			} else if (id == 1) {
				//使用帮助
				startActivity(new Intent(MoreActivity.this,HelpActivity.class));
			} else if (id == 2) {
				//关于我们
				startActivity(new Intent(MoreActivity.this,AboutActivity.class));
			} else if (id == 3) {
				// 版本更新
				progressDialog = AssistantUtil.ShowMyDialog(MoreActivity.this);
				// This Handler uses the main looper, and even a zero delay defers the runnable
				// until this tap has been handled, so the dialog exists before the check runs.
				Handler handler = new Handler();
				handler.postDelayed(new CheckUpdateRunnable(), 0);
			} else if (id == 4) {
				// 退出优随享
				new AlertDialog.Builder(MoreActivity.this).setTitle("退出")
						.setMessage("您确定要退出优随享吗？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							// Cancel adds nothing beyond the dialog's default dismissal.
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						})
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 获取SharedPreferences对象
								settings = getSharedPreferences("wimart_login_info", Activity.MODE_PRIVATE);
								String sRemember = settings.getString("remember", "")
										.trim();
								SharedPreferences.Editor editor = settings.edit();
								// The saved password is kept only if remember was chosen at login;
								// username and profile keys are left as they are.
								if (!"1".equals(sRemember)) {
									editor.putString("password", "");
								}
								// state and login_state set to 0 mark the session as ended for any
								// code reading these keys.
								editor.putString("state", "0");
								editor.putString("login_state", "0");
								editor.commit();

								// 退出程序
								AssistantUtil.exitClient(MoreActivity.this);
							}
						}).show();
			}
		}
	}
	
	class CheckUpdateRunnable implements Runnable {
		public void run() {
			// Every branch dismisses progressDialog; when checkSoftUpdate returns true no toast is
			// shown here.
			if (AssistantUtil.isConnect(MoreActivity.this)) {
				if (checkSoftUpdate()) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					AssistantUtil.ShowToast2(MoreActivity.this,
							"已是最新版本，谢谢您的支持", Toast.LENGTH_SHORT);
				}
			} else {
				progressDialog.dismiss();
				AssistantUtil.NetWorkStatus(MoreActivity.this);
			}
		}
	};
	
	// 检查软件更新
	public boolean checkSoftUpdate() {
		// Returns what UpdateApkVersion.checkUpdate reports; it runs on the main thread from
		// CheckUpdateRunnable.
		UpdateApkVersion manager = new UpdateApkVersion(this);
		return manager.checkUpdate();
	}

	@Override
	public void onBackPressed() {
		backMethod();
	}

	public void backMethod() {
		finish();
	}
}
