/*
 * Holds one row of a member's order list as a plain bean. Every field is a String, and the fields
 * are public, so they can be set with or without the setters.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one order of a member's order list.
 */
public class OrderList {

	public String id;
	/**
	 * discountPrice is text, so totals over a list need each value parsed, for example "19.90"
	 * becomes 19.9.
	 */
	public String discountPrice;
	/**
	 * orderStateName and payTypeName hold display names as text rather than codes, so comparing
	 * them depends on the exact stored wording.
	 */
	public String orderStateName;
	public String addDateTime;
	public String payTypeName;
	public String distribution;
	/**
	 * The area, consignee, phone and address are copied onto the row, so one row shows its
	 * delivery details without a separate address lookup.
	 */
	public String area;
	public String consignee;
	public String consigneePhone;
	public String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getOrderStateName() {
		return orderStateName;
	}

	public void setOrderStateName(String orderStateName) {
		this.orderStateName = orderStateName;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

	public String getPayTypeName() {
		return payTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}

	public String getDistribution() {
		return distribution;
	}

	public void setDistribution(String distribution) {
		this.distribution = distribution;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
