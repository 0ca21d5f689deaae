/*
 * Holds one goods entry as a plain bean. Prices and stock are boxed numbers, and the paging counts
 * sit beside the item fields. Setters store values unchanged.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one goods entry. Prices are Double and stock is Integer; total and totalPage carry
 * the paging counts of a list query.
 */
public class Goods {

	public String id;
	public String productName;
	public String cover;
	/**
	 * Both prices are Double, so they are null until set, and unboxing a null price into a double
	 * throws a NullPointerException.
	 */
	public Double marketPrice;
	public Double sellPrice;
	public String addDateTime;
	public String brandId;
	/**
	 * stock is an Integer, so it can be null as well as zero; code that unboxes it must check for
	 * null first.
	 */
	public Integer stock;
	/**
	 * total and totalPage are text, so a caller must parse them before comparing them with a page
	 * number.
	 */
	public String total;
	public String totalPage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Double getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(Double sellPrice) {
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

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

}
