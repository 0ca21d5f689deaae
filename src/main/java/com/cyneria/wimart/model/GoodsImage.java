/*
 * Holds one image record of a goods entry as a plain bean. Its fields store text unchanged.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one image of a goods entry.
 */
public class GoodsImage {

	private String id;
	private String productId;
	/**
	 * fileName, productId and addDateTime match the three arguments that
	 * AssistantUtil.GetGoodsInfoImgUrl takes.
	 */
	private String fileName;
	private String addDateTime;

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAddDateTime() {
		return addDateTime;
	}

	public void setAddDateTime(String addDateTime) {
		this.addDateTime = addDateTime;
	}

}
