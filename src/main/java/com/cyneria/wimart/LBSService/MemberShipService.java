/*
 * Shows the service point name received as the "name" extra and offers two choices. The VIP image
 * opens MemberShipActivity and the catalogue image opens HomeActivity, and both finish this screen
 * so back does not come back here. The back label only finishes. getBundle must run before
 * prepareView, because the label's text comes from servicePointNa.
 */
package com.cyneria.wimart.LBSService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneria.wimart.activity.HomeActivity;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.util.AssistantUtil;

/**
 * Lbs服务选择列表 (VIP客户，目录)
 */
public class MemberShipService extends Activity
{
	private TextView servicePointTx;
	private ImageView vipMember;
	private ImageView catalogue;
	private Intent intent;
	/**
	 * Set from the "name" extra in getBundle; it stays "" only until then.
	 */
	private String servicePointNa="";
	private Bundle bundle;
	private TextView txtHeader;
	private TextView btnBack;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, the order Android requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);  //去掉标题
		setContentView(R.layout.lbs_service_select_list);
		/* 將各Activity加入至Activity堆疊陣列中，方便一次將所有與系統相關之Activity結束*/
        AssistantUtil.AddActivityList(this);
        // 判断是否手机网络是否已打开
        AssistantUtil.chkNetWorkState(MemberShipService.this);
        getBundle();
        prepareView();
	}
	
	private void prepareView()
	{
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		
		txtHeader.setText("服务列表");
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MemberShipService.this.finish();
			}});
		servicePointTx = (TextView)findViewById(R.id.servicePointNa);
		vipMember = (ImageView)findViewById(R.id.vipCustomer);
		catalogue = (ImageView)findViewById(R.id.catalogue);
		// Shows the name that DistributionPointActivity took from column 1 of the tapped row.
		servicePointTx.setText(servicePointNa);
		vipMember.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				intent = new Intent(MemberShipService.this,MemberShipActivity.class);
				startActivity(intent);
				// Finishing right after starting the next screen takes this menu off the back
				// stack.
				MemberShipService.this.finish();
			}
		});
		catalogue.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				intent = new Intent(MemberShipService.this,HomeActivity.class);
				startActivity(intent);
				// The catalogue path leaves the LBS screens for HomeActivity and likewise drops
				// this menu from the back stack.
				MemberShipService.this.finish();
			}
		});
	}
	
	private void getBundle()
	{
		// getExtras gives null without extras, so this screen expects a "name" extra from the
		// screen that starts it.
		bundle = getIntent().getExtras();
		// A missing "name" key gives null here, and setText then shows an empty label.
		servicePointNa = bundle.getString("name");
	}
}
