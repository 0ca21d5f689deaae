/*
 * Holds one category placed on the home screen as a plain bean. Unlike GoodsType it adds an image
 * number and a flage string.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one category the user placed on the home screen. img is an int: an index or a
 * drawable id.
 */
public class TypeCustom {

	private String id;
	private String categoryName;
	private String typeUrl;
	private String addDateTime;
	/**
	 * img is a primitive int, so it is 0 until setImg is called, and 0 is never a valid resource
	 * id.
	 */
	private int img;
	/**
	 * flage is a String stored unchanged; any meaning it carries is given by the code that sets
	 * and reads it.
	 */
	private String flage;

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

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getFlage() {
		return flage;
	}

	public void setFlage(String flage) {
		this.flage = flage;
	}

}
