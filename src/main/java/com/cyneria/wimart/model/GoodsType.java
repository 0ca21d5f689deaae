/*
 * Holds one goods category as a plain bean, with a getter and setter for each text field.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one goods category.
 */
public class GoodsType {

	private String id;
	private String categoryName;
	/**
	 * typeUrl is kept as text exactly as set; nothing here checks that it is a valid URL.
	 */
	private String typeUrl;
	private String addDateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTypeUrl() {
		return typeUrl;
	}

	public void setTypeUrl(String typeUrl) {
		this.typeUrl = typeUrl;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

}
