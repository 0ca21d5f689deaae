/*
 * Shows one store's details behind two action-bar tabs. onCreate reads name, address and id from
 * the launching intent's extras and fetches further fields for that id from StoreTesting. It then
 * builds the header and tabs. initBundle runs first because onTabSelected copies those fields into
 * the text views whenever the shop tab is selected. Selecting a tab toggles which of shop_layout
 * and parcel_layout is visible, and the phone image opens the dialer with the number the tel view
 * holds.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.util.AssistantUtil;

@SuppressLint("InlinedApi")
public class OneStoreInfoActivity extends SherlockActivity implements
		ActionBar.TabListener {

	private ListView mList;
	private TextView txtHeader;
	private ActionBar mBar;
	private ActionBar.Tab shopInfo;
	private ActionBar.Tab parcelInfo;
	private ImageView imageView3;
	private LinearLayout shop_layout;
	private LinearLayout parcel_layout;
	private TextView nameTx, addressTx, numberTx, areaTx, businessTx, telTx,
			mainCommoditiesTx, otherTx;

	private PalmarStoreApplication mApp;
	private String storeName = "";
	private String storeAddress = "";
	private String storeId = "";
	private Bundle bundle;
	private String[] testingData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_storeinfo_view);
		AssistantUtil.AddActivityList(OneStoreInfoActivity.this);
		AssistantUtil.chkNetWorkState(OneStoreInfoActivity.this);
		initBundle();
		prepareView();
	}

	private void initBundle() {
		// Assumes the extras exist with "name", "address" and "id", as
		// NearlyStoreCustomView.selectServiceType puts them; with no extras getString would be
		// called on null.
		bundle = getIntent().getExtras();
		storeName = bundle.getString("name");
		storeAddress = bundle.getString("address");
		storeId = bundle.getString("id");
		// The returned array needs at least six entries, since onTabSelected reads indices 0 to 5.
		testingData = StoreTesting.getTestingData(storeId);
	}

	private void prepareView() {
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		mList = (ListView) findViewById(R.id.coupon_point_List);
		nameTx = (TextView) findViewById(R.id.storeName);
		addressTx = (TextView) findViewById(R.id.storeAddress);
		numberTx = (TextView) findViewById(R.id.storeNumber);
		areaTx = (TextView) findViewById(R.id.storeArea);
		businessTx = (TextView) findViewById(R.id.storeBusiness);
		telTx = (TextView) findViewById(R.id.storeTel);
		mainCommoditiesTx = (TextView) findViewById(R.id.storeMainCommodities);
		otherTx = (TextView) findViewById(R.id.storeOtherService);
		mList = (ListView) findViewById(R.id.packageInfo);
		shop_layout = (LinearLayout) findViewById(R.id.shop_layout);
		parcel_layout = (LinearLayout) findViewById(R.id.parcel_layout);

		mApp = (PalmarStoreApplication) getApplication();
		mBar = getSupportActionBar();
		mBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_edittext_bg2));
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.subpage_header, null);
		txtHeader = (TextView) headerView.findViewById(R.id.txtHeader);
		// The custom header view stands in for the title, which is why title and logo display are
		// switched off.
		mBar.setCustomView(headerView);
		mBar.setDisplayShowCustomEnabled(true);
		mBar.setDisplayShowTitleEnabled(false);
		mBar.setDisplayUseLogoEnabled(false);
		txtHeader.setText("连锁店");
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		shopInfo = getSupportActionBar().newTab();
		shopInfo.setText("商铺信息");
		// Both tabs share this activity as listener; onTabSelected tells them apart only by their
		// title text.
		shopInfo.setTabListener(this);
		mBar.addTab(shopInfo);

		parcelInfo = getSupportActionBar().newTab();
		parcelInfo.setText("包裹信息");
		parcelInfo.setTabListener(this);
		mBar.addTab(parcelInfo);

		imageView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String call = telTx.getText().toString();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. The number is read at click time, so before the shop tab has filled telTx
				// it is whatever the layout set.
				Uri uri = Uri.parse("tel:" + call);
				Intent mIntent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Compares against the exact titles set in prepareView, so renaming a tab means changing
		// both places. The shop fields are rewritten on each selection from the values loaded in
		// initBundle.
		if ("商铺信息".equals(tab.getText())) {
			shop_layout.setVisibility(View.VISIBLE);
			parcel_layout.setVisibility(View.GONE);

			nameTx.setText(storeName);
			addressTx.setText(storeAddress);
			numberTx.setText(testingData[0]);
			areaTx.setText(testingData[1]);
			businessTx.setText(testingData[2]);
			telTx.setText(testingData[3]);
			mainCommoditiesTx.setText(testingData[4]);
			otherTx.setText(testingData[5]);

		} else if ("包裹信息".equals(tab.getText())) {
			shop_layout.setVisibility(View.GONE);
			parcel_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (SampleList.THEME == com.actionbarsherlock.R.style.Theme_Sherlock_Light) {

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the activity, yet true is returned for every item, so all of
		// them are reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();

			break;
		}

		return true;
	}

}
