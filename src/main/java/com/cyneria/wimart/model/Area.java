/*
 * Holds an area's id and name. toString returns areaName unchanged, so an area whose name was
 * never set yields null.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one area (province, city or county). toString gives the area name, which is what
 * the spinner adapters show.
 */
public class Area {

	/**
	 * The fields are public, so code may set them directly without going through the setters.
	 */
	public String areaId;
	public String areaName;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	@Override
	public String toString() {
		return areaName;
	}

}
