/*
 * Shows one store's details and a coupon panel behind two action-bar tabs, with fewer shop fields
 * than the store info screen. onCreate reads name, address and id from the intent extras and looks
 * up further fields for that id through StoreTesting. It then builds the header and tabs. Choosing
 * the shop tab fills the text views and shows shop_layout, while choosing the coupon tab shows
 * discount_layout instead. The phone image dials the number currently in telTx.
 */
package com.cyneria.wimart.LBSService;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.util.AssistantUtil;

@SuppressLint("InlinedApi")
public class SingleCouponsActivity extends SherlockActivity implements
		ActionBar.TabListener {

	private TextView txtHeader;
	private ActionBar mBar;
	private ActionBar.Tab shopInfo;
	private ActionBar.Tab discountInfo;
	private ImageView imageView3;
	private LinearLayout shop_layout;
	private LinearLayout discount_layout;
	private TextView btnBack;
	private TextView nameTx, addressTx, numberTx, areaTx, businessTx, telTx;

	private PalmarStoreApplication mApp;
	private Bundle bundle;
	private String storeName = "";
	private String storeAddress = "";
	private String storeId = "";
	private String[] testingData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the content view inflated next uses it.
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_coupon_store_info);
		AssistantUtil.AddActivityList(SingleCouponsActivity.this);
		AssistantUtil.chkNetWorkState(SingleCouponsActivity.this);
		// Must precede prepareView: onTabSelected reads storeName, storeAddress and testingData,
		// which are only set here.
		initBundle();
		prepareView();
	}

	private void prepareView() {
		imageView3 = (ImageView) findViewById(R.id.imageView3);

		nameTx = (TextView) findViewById(R.id.couponNa);
		addressTx = (TextView) findViewById(R.id.couponAddr);
		numberTx = (TextView) findViewById(R.id.couponNum);
		areaTx = (TextView) findViewById(R.id.couponsArea);
		businessTx = (TextView) findViewById(R.id.couponsBusiness);
		telTx = (TextView) findViewById(R.id.couponsTel);
		shop_layout = (LinearLayout) findViewById(R.id.shop_layout);
		discount_layout = (LinearLayout) findViewById(R.id.discount_layout);

		mApp = (PalmarStoreApplication) getApplication();
		mBar = getSupportActionBar();
		mBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_edittext_bg2));
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.subpage_header, null);
		txtHeader = (TextView) headerView.findViewById(R.id.txtHeader);
		mBar.setCustomView(headerView);
		mBar.setDisplayShowCustomEnabled(true);
		mBar.setDisplayShowTitleEnabled(false);
		mBar.setDisplayUseLogoEnabled(false);
		txtHeader.setText("优惠信息");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		shopInfo = getSupportActionBar().newTab();
		shopInfo.setText("商铺信息");
		shopInfo.setTabListener(this);
		mBar.addTab(shopInfo);

		discountInfo = getSupportActionBar().newTab();
		// This title is the string onTabSelected matches, so the two must stay identical.
		discountInfo.setText("优惠券");
		discountInfo.setTabListener(this);
		mBar.addTab(discountInfo);

		imageView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String call = telTx.getText().toString();
				// Builds a tel: URI from the displayed text, and ACTION_DIAL shows it in the
				// dialer without calling. Before the shop tab is filled, telTx holds only the
				// layout's initial text.
				Uri uri = Uri.parse("tel:" + call);
				Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(mIntent);
			}
		});
	}

	private void initBundle() {
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with "name", "address" and "id" as NearlyStoreCustomView does.
		bundle = getIntent().getExtras();
		storeName = bundle.getString("name");
		storeAddress = bundle.getString("address");
		storeId = bundle.getString("id");
		// Only indices 0 to 3 are read here, so an array shorter than four entries fails when the
		// shop tab is shown.
		testingData = StoreTesting.getTestingData(storeId);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if ("商铺信息".equals(tab.getText())) {
			shop_layout.setVisibility(View.VISIBLE);
			discount_layout.setVisibility(View.GONE);

			nameTx.setText(storeName);
			addressTx.setText(storeAddress);
			// Only name and address come from the intent; number, area, business and phone are
			// taken from testingData by position.
			numberTx.setText(testingData[0]);
			areaTx.setText(testingData[1]);
			businessTx.setText(testingData[2]);
			telTx.setText(testingData[3]);
		} else if ("优惠券".equals(tab.getText())) {
			shop_layout.setVisibility(View.GONE);
			discount_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	};

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	};

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (SampleList.THEME == com.actionbarsherlock.R.style.Theme_Sherlock_Light) {

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true reports every item as handled, but only the action-bar home item closes
		// the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

			break;
		}

		return true;
	}

}
