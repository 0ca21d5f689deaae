/*
 * Holds one store's location record as plain strings: an identifier, an image address, a name and
 * a longitude/latitude pair. The fields are public and each also has a plain getter and setter.
 */
package com.cyneria.wimart.model;

public class LBSStoreInfo {

	// 商店标识
	public String stId;
	// 商店图片
	public String stUrl;
	// 商店名称
	public String stName;
	// 商店经度
	public String stLongitude;
	// 商店纬度
	public String stLatitude;

	public String getStId() {
		return stId;
	}

	public void setStId(String stId) {
		this.stId = stId;
	}

	public String getStUrl() {
		return stUrl;
	}

	public void setStUrl(String stUrl) {
		this.stUrl = stUrl;
	}

	public String getStName() {
		return stName;
	}

	public void setStName(String stName) {
		this.stName = stName;
	}

	/**
	 * Coordinates are kept as text, so callers must parse them before any numeric use.
	 */
	public String getStLongitude() {
		return stLongitude;
	}

	public void setStLongitude(String stLongitude) {
		this.stLongitude = stLongitude;
	}

	public String getStLatitude() {
		return stLatitude;
	}

	public void setStLatitude(String stLatitude) {
		this.stLatitude = stLatitude;
	}

}
