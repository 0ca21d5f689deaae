// Stand-in for the Baidu location SDK's fix: a plain value object that LocationClient fills
// from the host's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	boolean hasRadius;
	float radius;
	float direction;
	String addrStr;
	String province;
	String city;
	String district;
	String street;
	int locType;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return hasRadius;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	/** null when the fix has no address. */
	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/** See LocationClient: 61 GPS fix, 161 fix from another provider, 62 no fix. */
	public int getLocType() {
		return locType;
	}
}
