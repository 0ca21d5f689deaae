// Stand-in for the Baidu map SDK's my-location layer: holds the location data and mode that
// the map shows for the device.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, COMPASS
	}

	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public boolean enableCompass() {
		// Always true here, even on a device with no compass sensor.
		compass = true;
		return true;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** Called when the my-location mark is tapped; true when handled. */
	protected boolean dispatchTap() {
		return false;
	}
}
