/*
 * Plain data holder for one advert, with setters for all six fields. Only the title, image URL and
 * exeSql have getters, so callers can read back only these three.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one advert entry: its type, title, image and the where-clause that opens its goods.
 */
public class Advert {

	private String id;
	private String adType;
	private String title;
	private String imageUrl;
	private String remark;
	private String exeSql;

	public void setId(String id) {
		this.id = id;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExeSql() {
		return exeSql;
	}

	public void setExeSql(String exeSql) {
		this.exeSql = exeSql;
	}

}
