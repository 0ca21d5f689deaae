/*
 * Holds one category from a goods list query as a plain bean, with a getter and setter for each
 * text field.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one category of a goods list query.
 */
public class Types {

	private String id;
	private String categoryName;
	/**
	 * urlPath is stored as given, and nothing here checks or joins it with a base URL.
	 */
	private String urlPath;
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

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

}
