/*
 * Draws nearby stores as tappable map markers and shows a popup card for the tapped store;
 * clicking the card opens a detail screen chosen by the drawable resource passed in at
 * construction. Marker i is read against row i of storeInfo, so addOverlay must be called in the
 * same order as the rows. onTap copies the marker's data into fields, then createStorePointPaopa
 * builds the card and records the row in index, which selectServiceType later reads to fill the
 * intent extras.
 */
package com.cyneria.wimart.LBSService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyneria.wimart.activity.R;

import java.util.ArrayList;

public class NearlyStoreCustomView extends ItemizedOverlay<OverlayItem>{

	/**
	 * Mirrors every item handed to addItem, so size and createItem answer the base class from the
	 * same list.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context context;
	private Intent intent;
	private Bundle bundle;
	private String[][] storeInfo;
	private double stLongitude = 0;
	private double stLatitude = 0;
	private String storeName = "";
	private String storeId = "";
	private GeoPoint popupPoint;
	private int drawableRes = 0;
	private int index;
	private PopupOverlay pop = null;
	private MapView mMapView;
	private LayoutInflater inflater;

	// 初始化
	public NearlyStoreCustomView(Drawable drawable, MyLocationMapView mapView,
			String[][] storeInfo, Context context, int serviceItem) {
		super(drawable, mapView);
		this.mMapView = mapView;
		this.storeInfo = storeInfo;
		this.context = context;
		this.drawableRes = serviceItem;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the local list and the base overlay in step; adding to only one would make size and
	 * createItem disagree with what the overlay draws.
	 */
	public void addOverlay(OverlayItem overlayItem) {
		mOverlays.add(overlayItem);
		addItem(overlayItem);
	}

	// 获取覆盖物的个数
	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	/**
	 * Handles a tap on marker i. The E6 values are integer microdegrees, for example 39.9 degrees
	 * is 39900000, so storing them in doubles and casting back in createStorePointPaopa loses
	 * nothing. Returning true marks the tap as handled.
	 */
	@Override
	protected boolean onTap(int i) {
		OverlayItem item = mOverlays.get(i);
		storeName = item.getTitle();
		storeId = item.getSnippet();
		stLongitude = item.getPoint().getLongitudeE6();
		stLatitude = item.getPoint().getLatitudeE6();
		createStorePointPaopa(i);
		return true;
	}

	/**
	 * Returns false whatever the base call does, so a tap on the map itself is not reported as
	 * consumed.
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		super.onTap(pt, mMapView);
		return false;
	}

	private void createStorePointPaopa(final int indexInfo) {
		// 创建弹出的商铺信息视图
		View viewCache = inflater.inflate(R.layout.lbs_paopa_view,
				null);
		TextView shopNaTx = (TextView) viewCache.findViewById(R.id.shopNa);
		ImageView shopImg = (ImageView) viewCache.findViewById(R.id.shopImg);
		TextView addressTx = (TextView) viewCache.findViewById(R.id.shopAddr);
		LinearLayout popupLayout = (LinearLayout) viewCache.findViewById(R.id.paopaoId);

		shopNaTx.setText(storeName);
		// Column 4 of the tapped row is shown as the address; selectServiceType sends the same
		// column under "address".
		addressTx.setText(storeInfo[indexInfo][4]);
		// The card's click listener reads this field only when the card is clicked, so the most
		// recent tap decides which row is sent.
		index = indexInfo;

		shopImg.setImageDrawable(context.getResources().getDrawable(drawableRes));

		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int popupIndex) {
				Log.v("click", "clickapoapo");
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
		// Publishes the newest popup in a static field of MyLocationMapView, so code there can
		// reach whichever popup is currently shown.
		MyLocationMapView.pop = pop;
		popupPoint = new GeoPoint((int) stLatitude, (int) stLongitude);
		pop.showPopup(viewCache, popupPoint, 60);

		popupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectServiceType(drawableRes);
			}
		});
	}

	/**
	 * Picks the target screen by the drawable id given at construction. Column 1 always goes out
	 * as "name"; the second and third cases also send column 4 as "address" and column 0 as "id",
	 * which the detail activities read in initBundle. An id that matches no case starts nothing.
	 */
	protected void selectServiceType(int drawableId) {
		switch (drawableId) {
		case R.drawable.xianshang:
			intent = new Intent(context.getApplicationContext(),
					MemberShipService.class);
			bundle = new Bundle();
			bundle.putString("name", storeInfo[index][1]);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.drawable.xianxia:
			intent = new Intent(context.getApplicationContext(),
					OneStoreInfoActivity.class);
			bundle = new Bundle();
			bundle.putString("name", storeInfo[index][1]);
			bundle.putString("address", storeInfo[index][4]);
			bundle.putString("id", storeInfo[index][0]);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.drawable.youhui:
			intent = new Intent(context.getApplicationContext(),
					SingleCouponsActivity.class);
			bundle = new Bundle();
			bundle.putString("name", storeInfo[index][1]);
			bundle.putString("address", storeInfo[index][4]);
			bundle.putString("id", storeInfo[index][0]);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
	}
}
