/*
 * Holds one brand as a plain bean with a getter and setter for each field. Values are kept as
 * text; addDateTime is not parsed into a date.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one brand entry.
 */
public class Brands {

	private String id;
	private String brandName;
	/**
	 * logoPath is stored exactly as given, with no check that it names a file or a URL.
	 */
	private String logoPath;
	private String addDateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

}
