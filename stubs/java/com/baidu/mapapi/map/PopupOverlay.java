// Stand-in for the Baidu map SDK's popup layer: shows a view on the map; a click on the view
// goes to the PopupClickListener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	private View shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	/**
	 * Replaces this overlay's popup with view. The stand-in map has no projection, so the popup
	 * sits at the map's centre, raised by yOffset pixels.
	 */
	public void showPopup(View view, GeoPoint point, int yOffset) {
		if (shown != null) {
			mapView.removeView(shown);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClickedPopup(0);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.bottomMargin = yOffset;
		mapView.addView(view, params);
		shown = view;
	}
}
