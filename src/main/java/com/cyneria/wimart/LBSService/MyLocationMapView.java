/*
 * A MapView subclass built from layout XML. It carries one static popup reference, shared by every
 * instance, so the last popup set stays reachable from other screens.
 */
package com.cyneria.wimart.LBSService;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * The map view of the baidu_map layout (R.id.bmapsView). pop is the popup shown last, set by
 * LBSActivity and NearlyStoreCustomView.
 */
public class MyLocationMapView extends MapView {

	public static PopupOverlay pop = null;

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
