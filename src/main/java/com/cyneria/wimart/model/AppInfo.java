/*
 * Holds one app entry as a plain bean. Each setter stores its value unchanged, so a null Integer
 * or Date passed in stays null, and the fields may be filled in any order.
 */
package com.cyneria.wimart.model;

import java.util.Date;

/**
 * Holder for one app entry of the app list read from the server.
 */
public class AppInfo {

	private Integer ID;
	private String appName;
	private String icon;
	private Integer type;
	private Integer feature;
	private Integer standard;
	private Integer flag;
	private Integer state;
	/**
	 * This is a primitive boolean, so it is false until setDefalut is called, while every other
	 * field starts as null.
	 */
	private boolean defalut;
	private Date crateTime;

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setFeature(Integer feature) {
		this.feature = feature;
	}

	public void setStandard(Integer standard) {
		this.standard = standard;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setDefalut(boolean defalut) {
		this.defalut = defalut;
	}

	public void setCrateTime(Date crateTime) {
		this.crateTime = crateTime;
	}

}
