/*
 * Holds an immutable pair of values set once in the constructor; nothing here checks either one
 * for null.
 */
package com.cyneria.wimart.util;

/**
 * What ImageLoaderTask loads: the cache key (file name) and the image URL.
 */
public class TaskParam {

	private String filename;
	private String imgUrl;

	public TaskParam(String filename, String imgUrl) {
		this.filename = filename;
		this.imgUrl = imgUrl;
	}

	public String getFilename() {
		return filename;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
