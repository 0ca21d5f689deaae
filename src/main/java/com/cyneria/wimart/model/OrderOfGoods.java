/*
 * Holds one goods line of an order as a plain bean. Price and quantity are text, and the other
 * fields are stored unchanged.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one goods line of an order.
 */
public class OrderOfGoods {

	private String productId;
	private String productName;
	private String cover;
	/**
	 * sellPrice and quantity are both Strings, so a line total needs both parsed, for example
	 * "12.50" and "2" give 25.0.
	 */
	private String sellPrice;
	private String quantity;
	/**
	 * brandId is text, and addDateTime is kept unparsed.
	 */
	private String brandId;
	private String addDateTime;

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

}
