/*
 * Holds one app context setting as a plain bean. Each setter stores its argument unchanged, with
 * no checks or conversion, and the fields may be set in any order.
 */
package com.cyneria.wimart.model;

import java.util.Date;

/**
 * Holder for one app context setting read from the server.
 */
public class AppContextInfo {

	private Integer kId;
	private String name;
	private String value;
	private Integer type;
	private Integer orderByID;
	private Date crateTime;
	/**
	 * This is a primitive boolean, so it reads false until setApp is called, while the Integer and
	 * Date fields start as null.
	 */
	private boolean app;

	public void setkId(Integer kId) {
		this.kId = kId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setOrderByID(Integer orderByID) {
		this.orderByID = orderByID;
	}

	public void setCrateTime(Date crateTime) {
		this.crateTime = crateTime;
	}

	public void setApp(boolean app) {
		this.app = app;
	}

}
