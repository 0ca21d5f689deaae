/*
 * Plain data holder for one record with an id, a title, six type slots sType1 to sType6, a
 * background colour string and an image address. Every field is a public String and also has a
 * getter and setter, so callers may use either.
 */
package com.cyneria.wimart.model;

public class LBSVip {

	public String id;
	public String sTtitle;
	public String sType1;
	public String sType2;
	public String sType3;
	public String sType4;
	public String sType5;
	public String sType6;
	public String sBackColor;
	public String stUrl;

	/**
	 * Accessor names keep the field spelling after get/set, so the title getter is getsTtitle.
	 */
	public String getsTtitle() {
		return sTtitle;
	}

	public void setsTtitle(String sTtitle) {
		this.sTtitle = sTtitle;
	}

	public String getsBackColor() {
		return sBackColor;
	}

	public void setsBackColor(String sBackColor) {
		this.sBackColor = sBackColor;
	}

	public String getStUrl() {
		return stUrl;
	}

	public void setStUrl(String stUrl) {
		this.stUrl = stUrl;
	}

	public String getsType1() {
		return sType1;
	}

	public void setsType1(String sType1) {
		this.sType1 = sType1;
	}

	public String getsType2() {
		return sType2;
	}

	public void setsType2(String sType2) {
		this.sType2 = sType2;
	}

	public String getsType3() {
		return sType3;
	}

	public void setsType3(String sType3) {
		this.sType3 = sType3;
	}

	public String getsType4() {
		return sType4;
	}

	public void setsType4(String sType4) {
		this.sType4 = sType4;
	}

	public String getsType5() {
		return sType5;
	}

	public void setsType5(String sType5) {
		this.sType5 = sType5;
	}

	public String getsType6() {
		return sType6;
	}

	public void setsType6(String sType6) {
		this.sType6 = sType6;
	}

	/**
	 * Nothing in this class checks or fills id; it is read and written like the other fields.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
