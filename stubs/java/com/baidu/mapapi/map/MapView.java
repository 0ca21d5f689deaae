// Stand-in for the Baidu map SDK's map view, standing for the map renderer: a plain view group
// that holds the overlays, the centre and zoom (MapController), the built-in zoom buttons and
// the popup views. It draws no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";
	private static final String KEY_LATITUDE_E6 = "com.baidu.mapapi.map.MapView.latitudeE6";
	private static final String KEY_LONGITUDE_E6 = "com.baidu.mapapi.map.MapView.longitudeE6";

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private ZoomControls zoomControls;
	private boolean traffic;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * There are no tiles to fetch, so the map counts as loaded once the view is attached to a
	 * window: onMapLoadFinish then runs on the main thread.
	 */
	public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onMapLoadFinish();
			}
		});
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom + 1);
					refresh();
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom - 1);
					refresh();
				}
			});
			addView(zoomControls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	public void setTraffic(boolean on) {
		// Only stored; no traffic layer is drawn, unlike the real map.
		traffic = on;
	}

	/** Nothing renders in the background, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
		zoomControls = null;
	}

	public void onSaveInstanceState(Bundle state) {
		state.putFloat(KEY_ZOOM, controller.zoom);
		if (controller.center != null) {
			state.putInt(KEY_LATITUDE_E6, controller.center.getLatitudeE6());
			state.putInt(KEY_LONGITUDE_E6, controller.center.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle state) {
		controller.setZoom(state.getFloat(KEY_ZOOM, controller.zoom));
		if (state.containsKey(KEY_LATITUDE_E6)) {
			controller.animateTo(new GeoPoint(state.getInt(KEY_LATITUDE_E6), state.getInt(KEY_LONGITUDE_E6)));
		}
	}
}
