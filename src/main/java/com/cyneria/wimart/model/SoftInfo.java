/*
 * Holds the software version entry as a plain bean of Strings, each stored unchanged by its
 * setter.
 */
package com.cyneria.wimart.model;

/**
 * Holder for the software version entry: version code, APK link, size and remark.
 */
public class SoftInfo {

	private String id;
	private String soft_name;
	/**
	 * version_code is text, so comparing versions as strings goes wrong: "10" sorts before "9".
	 * Parse both values to integers before deciding whether an update exists.
	 */
	private String version_code;
	private String soft_link;
	/**
	 * file_size is free text with no unit fixed here, so it suits display rather than arithmetic.
	 */
	private String file_size;
	private String remark;
	private String add_time;
	private String update_time;

	public void setId(String id) {
		this.id = id;
	}

	public String getSoft_name() {
		return soft_name;
	}

	public void setSoft_name(String soft_name) {
		this.soft_name = soft_name;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getSoft_link() {
		return soft_link;
	}

	public void setSoft_link(String soft_link) {
		this.soft_link = soft_link;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
