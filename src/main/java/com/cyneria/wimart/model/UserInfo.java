/*
 * Holds one member as a plain bean. Everything is private except state, which is public beside its
 * accessors.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one member as the server returns it. id is an Integer.
 */
public class UserInfo {

	/**
	 * id is an Integer here, while CheckUser.id is a String, so moving between the two needs
	 * conversion and a null check.
	 */
	private Integer id;
	private String username;
	/**
	 * The password is stored exactly as it is set; this class neither hashes nor checks it.
	 */
	private String password;
	private String realName;
	private String gender;
	private String age;
	private String avatar;
	/**
	 * state is public, so code can change it without going through setState.
	 */
	public String state;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
