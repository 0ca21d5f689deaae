/*
 * Holds one collected goods entry as a plain bean. Every value, including the price and the dates,
 * is kept as text exactly as set.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one goods entry of a member's collection.
 */
public class Collection {

	/**
	 * The fields are public as well as having accessors, so they can be changed without the
	 * setters.
	 */
	public String productId;
	public String productName;
	public String fileName;
	/**
	 * sellPrice is a String here, unlike Goods.sellPrice, which is a Double, so comparing or
	 * summing prices needs parsing first.
	 */
	public String sellPrice;
	public String addDateTime;
	public String brandId;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

}
