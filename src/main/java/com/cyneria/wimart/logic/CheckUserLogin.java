/*
 * Sends a user id and password to the CheckUserLogin web-service operation and turns the reply
 * into a list of UserInfo records. init builds the parameter map and passes it, with the callback,
 * to SoapHelper. If the returned SoapObject is not null, init parses it, then calls netSuccess or
 * netFailed depending on whether a list came back. parse reads each child object in turn. Profile
 * fields are copied only when that record's state is "1", while the state itself is copied for
 * every record.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 用户校验操作
 */
public class CheckUserLogin {
	// 方法名称
	private static final String METHOD = "CheckUserLogin";
	// 调试标签
	private static final String TAG = METHOD;

	/**
	 * * 接口初始化方法
	 * 
	 * @param sUid
	 * @return
	 */
	public List<UserInfo> init(String sUid, String sPwd, ICallBack callBack) {
		List<UserInfo> userList = null;
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Map<String, Object> m = new HashMap<String, Object>();
		// Both credentials are trimmed before sending, so a null sUid or sPwd throws
		// NullPointerException here before any request is made.
		m.put("sUid", sUid.trim());
		m.put("sPwd", sPwd.trim());
		// 验证账号密码
		SoapObject result = soapHelper.init(callBack, m);
		if (result != null) {
			// 解析校验信息
			userList = parse(result);
		}
		// Success depends only on whether parsing produced a list. An empty list still counts as
		// success, and a null SoapObject from SoapHelper leads to netFailed.
		if (callBack != null) {
			if (userList != null) {
				// 网络请求成功
				callBack.netSuccess();
			} else {
				// 网络请求失败
				callBack.netFailed();
			}
		}
		return userList;
	}

	private List<UserInfo> parse(SoapObject result) {
		if (result != null) {
			List<UserInfo> list = new ArrayList<UserInfo>();
			//webservice返回的空值是"anyType{}",而不是null
			String sErr="anyType{}";  
			//定义日期格式
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");  
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject itemObject = (SoapObject) result.getProperty(i);
				UserInfo userInfo = new UserInfo();
				
				// Profile fields are filled only when state is "1". For any other state, the
				// UserInfo added to the list holds just the state value.
				if ("1".equals(itemObject.getProperty("state").toString().trim())) {
					if (itemObject.getProperty("id") != null && !sErr.equals(itemObject.getProperty("id").toString().trim())) {
						// The id text goes through new Integer, so it must be a decimal integer
						// string such as "42". Other text throws NumberFormatException out of
						// parse and init, before the callback is notified.
						userInfo.setId(new Integer(itemObject.getProperty("id").toString().trim()));
					}
					
					if (itemObject.getProperty("username") != null && !sErr.equals(itemObject.getProperty("username").toString().trim())) {
						userInfo.setUsername(itemObject.getProperty("username")
								.toString().trim());
					}
					if (itemObject.getProperty("password") != null && !sErr.equals(itemObject.getProperty("password").toString().trim())) {
						userInfo.setPassword(itemObject.getProperty("password")
								.toString().trim());
					}
					if (itemObject.getProperty("realName") != null && !sErr.equals(itemObject.getProperty("realName").toString().trim())) {
						userInfo.setRealName(itemObject.getProperty("realName")
								.toString().trim());
					}
					if (itemObject.getProperty("gender") != null && !sErr.equals(itemObject.getProperty("gender").toString().trim())) {
						userInfo.setGender(itemObject.getProperty("gender")
								.toString().trim());
					}
					if (itemObject.getProperty("age") != null && !sErr.equals(itemObject.getProperty("age").toString().trim())) {
						userInfo.setAge(itemObject.getProperty("age")
								.toString().trim());
					}
					if (itemObject.getProperty("avatar") != null && !sErr.equals(itemObject.getProperty("avatar").toString().trim())) {
						userInfo.setAvatar(itemObject.getProperty("avatar")
								.toString().trim());
					}
				}
				// The state is set outside the state-"1" branch, so every record carries it,
				// whether it was filled or not.
				if (itemObject.getProperty("state") != null) {
					userInfo.setState(itemObject.getProperty("state")
							.toString().trim());
				}
				list.add(userInfo);
			}
			return list;
		} else {
			return null;
		}
	}
}
