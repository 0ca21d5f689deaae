/*
 * Displays the help layout with its header titled for usage help and a back button that finishes
 * the screen. Like the other screens, it registers with AssistantUtil's activity list and checks
 * the network.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyneria.wimart.util.AssistantUtil;

/**
 * 使用帮助
 */
public class HelpActivity extends Activity {
	private TextView btnBack;

	private TextView txtHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		prepareView();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txtHeader.setText("使用帮助");
		btnBack.setOnClickListener(new btnBackListener());
	}

	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			// Returns to the screen below this one.
			HelpActivity.this.finish();
		}
	}
}
