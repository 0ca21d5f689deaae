// Stand-in for the Baidu map SDK's my-location data, shown by MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	/** Radius in metres. */
	public float accuracy;
	/** Heading in degrees. */
	public float direction;
}
