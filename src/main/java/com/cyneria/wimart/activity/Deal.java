/*
 * Shows a screen titled with the deal category whose only control closes it, as the hardware back
 * key also does; on creation it registers itself in AssistantUtil's activity list and runs the
 * network-state check before binding its views.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyneria.wimart.util.AssistantUtil;

public class Deal extends Activity {
	private TextView txtHeader = null;
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deal);
		
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);
		
		prepareView();
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (Button) findViewById(R.id.btn_fw);

		txtHeader.setText(R.string.category_deal);
		btnBack.setOnClickListener(new btnBackListener());
	}

	class btnBackListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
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
			break;
		}
		return bool;
	}
}
