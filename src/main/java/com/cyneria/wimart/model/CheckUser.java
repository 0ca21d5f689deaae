/*
 * Plain holder whose public fields AssistantUtil.checkLogin fills directly from saved preferences.
 */
package com.cyneria.wimart.model;

/**
 * Login state as saved on the device, as AssistantUtil.checkLogin reads it: a field is "" when
 * nothing is saved, never null.
 */
public class CheckUser {

	public String username;
	public String password;
	public String id;
	public String avatar;
	public String remember;

}
