// Stand-in for the Baidu map SDK's map controller: keeps the map's centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	GeoPoint center;
	float zoom = 12f;
	boolean clickEnabled;

	MapController() {
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	/** Recentres on point; the stand-in map has no animation. */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
