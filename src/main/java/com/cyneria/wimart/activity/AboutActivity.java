/*
 * Shows an about screen with a version line taken from the installed package. onCreate hides the
 * title bar, loads the layout, registers the activity with AssistantUtil and checks network state
 * before it binds the views and fills in the version. The back key and the header's back button
 * both finish the activity.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyneria.wimart.util.AssistantUtil;

public class AboutActivity extends Activity {
	private TextView btnBack;

	private TextView txtHeader;

	private TextView txt_version;

	private TextView txt_about;

	private String sVersionCode = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		// prepare view
		prepareView();
		getVersion();
	}

	// initialize header
	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_about = (TextView) findViewById(R.id.txt_about);
		txtHeader.setText(R.string.category_about);
		btnBack.setOnClickListener(new btnBackListener());
	}

	private void getVersion() {
		try {
			// The package is looked up by a fixed name. If it is not installed, the exception is
			// printed and the layout's own version text stays.
			PackageInfo pi = getPackageManager().getPackageInfo(
					"com.cyneria.wimart.activity", 0);
			sVersionCode = pi.versionName.trim();
			// A versionName of "1.0" keeps the layout text. Any other value, such as "1.2",
			// replaces it with the built version line.
			if (!"1.0".equals(sVersionCode.trim())) {
				txt_version.setText("优随享客户端V" + sVersionCode.trim()
						+ " Beta For Android");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txtHeader.setText(R.string.category_about);
	}
	
	// 自定义back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys return false without calling super, so they are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else
			return false;
	}

	/**
	 * 监听android的返回btn
	 * 
	 */

	class btnBackListener implements View.OnClickListener {

		public void onClick(View v) {
			AboutActivity.this.finish();
		}

	}

}
