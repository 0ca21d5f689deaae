/*
 * Holds one member delivery address as a plain bean. The fields are public, so they can be set
 * directly as well as through the setters.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one delivery address of a member.
 */
public class OrderAddress {

	public String id;
	public String memberId;
	/**
	 * The consignee fields are stored as given, so a phone number keeps whatever format it arrived
	 * in.
	 */
	public String consignee;
	public String consigneeAddress;
	public String consigneePhone;
	/**
	 * area and disId are both text, so an area id compares as a string, where "10" differs from
	 * "010".
	 */
	public String area;
	public String disId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDisId() {
		return disId;
	}

	public void setDisId(String disId) {
		this.disId = disId;
	}

}
