/*
 * Hosts a product page with two tabs over two FrameLayouts: product information, added at once,
 * and the description, added the first time it is requested. Both fragments read product data
 * cached in PalmarStoreApplication, and onCreate clears that cache first. A broadcast carrying a
 * new SN makes the receiver store the SN and discard the description fragment, so the next
 * description tap builds one for the new product. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cyneria.wimart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.fragment.GoodsDesicFragment;
import com.cyneria.wimart.fragment.GoodsInfoFragment;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;

/**
 * 商品详情：商品信息和商品描述两个标签
 */
public class GoodsInfoFragmentActivity extends FragmentActivity {
	private static String TAG = "商品详情GoodsInfoFragmentActivity>>>>>";
	private PalmarStoreApplication mApp;
	private TextView txtHeader, btnBack;
	private TextView tab_info, tab_desc;
	private FrameLayout fragment_info, fragment_desc;
	private GoodsInfoFragment mGoodsInfo;
	private GoodsDesicFragment mGoodsDesic = null;
	private Bundle bundle = null;
	/**
	 * After a broadcast this holds the new product's SN. Only a description fragment created later
	 * receives it.
	 */
	private String sSn = "";
	private String sName = "";
	private String bId = "";
	private GoodsInfoBroadcastReceiver goodsInfoBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_info_fragment);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		mApp = (PalmarStoreApplication) getApplication();
		GetBundle();
		// The fragments reuse whatever the application still caches, so a newly opened product
		// starts from empty caches.
		mApp.setGoodsInfoArr(null);
		mApp.setGoodsInfoImg(null);
		mApp.setGoodsInfoCai(null);
		mApp.setGoodsDescribe(null);
		prepareView();

		mGoodsInfo = new GoodsInfoFragment();
		// The product values are set before the add transaction is committed.
		mGoodsInfo.initGoodInfo(sSn, sName, bId);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_info, mGoodsInfo).commit();

		// GoodsInfoFragment announces a switch to a recommended product with its SN.
		goodsInfoBroadcastReceiver = new GoodsInfoBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstant.ACTION_GOODINFO);
		registerReceiver(goodsInfoBroadcastReceiver, intentFilter);
	}

	/**
	 * goods_sn、goods_name、bId；target、AGTarget、sql_where、actGroupName不影响本页
	 */
	private void GetBundle() {
		try {
			bundle = getIntent().getExtras();
			// Missing keys read as "". A missing extras bundle throws into the catch and leaves
			// all three fields empty.
			sSn = bundle.getString("goods_sn", "").trim();
			sName = bundle.getString("goods_name", "").trim();
			bId = bundle.getString("bId", "").trim();
		} catch (Exception e) {
			Log.i(TAG, "获取商品数据失败：" + e);
		}
	}

	private void prepareView() {
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnBack = (TextView) findViewById(R.id.btnBack);
		tab_info = (TextView) findViewById(R.id.tab_info);
		tab_desc = (TextView) findViewById(R.id.tab_desc);
		fragment_info = (FrameLayout) findViewById(R.id.fragment_info);
		fragment_desc = (FrameLayout) findViewById(R.id.fragment_desc);

		// 标题最多显示8个字
		if (sName.length() > 8) {
			// For example, a 10-character name shows its first 8 characters followed by "...".
			txtHeader.setText(sName.substring(0, 8) + "...");
		} else {
			txtHeader.setText(sName);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs only toggles visibility. Neither fragment is removed, so each
				// keeps what it has loaded.
				fragment_info.setVisibility(View.VISIBLE);
				fragment_desc.setVisibility(View.GONE);
			}
		});
		tab_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GoodsDesicFragment fetches the description only when the product information is
				// already cached, so it is created once that has arrived.
				if (mGoodsDesic == null) {
					if (mApp.getGoodsInfoArr() == null) {
						AssistantUtil.ShowToast2(GoodsInfoFragmentActivity.this, "商品信息加载中，请稍候", Toast.LENGTH_SHORT);
						return;
					}
					mGoodsDesic = new GoodsDesicFragment();
					mGoodsDesic.initGoodInfo(sSn);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.fragment_desc, mGoodsDesic).commit();
				}
				fragment_desc.setVisibility(View.VISIBLE);
				fragment_info.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(goodsInfoBroadcastReceiver);
	}

	/**
	 * 切换到推荐商品后，商品描述按新商品重新加载
	 */
	class GoodsInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sSn = intent.getExtras().getString("sSnId");
			// If the description tab is showing when this arrives, its frame stays empty until the
			// tab is tapped again, which builds a fragment for the new SN.
			if (mGoodsDesic != null) {
				getSupportFragmentManager().beginTransaction()
						.remove(mGoodsDesic).commit();
				mGoodsDesic = null;
			}
		}
	}
}
