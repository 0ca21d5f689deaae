/*
 * Requests the app list for a phone number and IMSI through the GetAppList web-service operation
 * and converts each reply item into an AppInfo. init passes the untrimmed values to SoapHelper and
 * parses a non-null reply. It then reports netSuccess or netFailed to the callback, according to
 * whether a list was built. parse reads every field without null checks and converts several of
 * them to Integer.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.AppInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GetAppList {
	// 方法名称
		private static final String METHOD = "GetAppList";
		// 调试标签
		private static final String TAG = METHOD;

		/**
		 * * 接口初始化方法
		 * @param phone
		 * @param IMSI
		 * @return
		 */
		public List<AppInfo> init(String phone, String IMSI, ICallBack callBack) {
			List<AppInfo> appList = null;
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> m = new HashMap<String, Object>();
			// The keys "Phone" and "IMSi" are sent exactly as spelled. The values are not trimmed,
			// and no method is called on them here.
			m.put("Phone", phone);
			m.put("IMSi", IMSI);
			SoapObject result = soapHelper.init(callBack, m);
			if (result != null) {
				appList = parse(result);
			}
			if (callBack != null) {
				if (appList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
			return appList;
		}

		private List<AppInfo> parse(SoapObject result) {
			if (result != null) {
				List<AppInfo> list = new ArrayList<AppInfo>();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				for (int i = 0; i < result.getPropertyCount(); i++) {
					SoapObject itemObject = (SoapObject) result.getProperty(i);
					AppInfo appInfo = new AppInfo();
					// ID, Flag, Feature, State, Type and Standard all go through new Integer. A
					// null property throws NullPointerException on toString, and non-numeric text
					// throws NumberFormatException; either one leaves init without calling the
					// callback.
					appInfo.setID(new Integer(itemObject.getProperty("ID")
							.toString()));
					appInfo.setFlag(new Integer(itemObject.getProperty("Flag")
							.toString()));
					appInfo.setFeature(new Integer(itemObject.getProperty(
							"Feature").toString()));
					// Only the exact text "true" sets the flag, so "True" or "1" both yield false.
					if ("true".equals(itemObject.getProperty("IsDefalut")
							.toString())) {
						appInfo.setDefalut(true);
					} else {
						appInfo.setDefalut(false);
					}
					appInfo.setAppName(itemObject.getProperty("AppName")
							.toString());
					appInfo.setState(new Integer(itemObject.getProperty("State")
							.toString()));
					appInfo.setIcon(itemObject.getProperty("Icon").toString());
					Date date;
					// CrateTime must match yyyy-MM-ddTHH:mm:ss. Text that does not fit falls back
					// to the current time and logs an error, rather than failing the whole list.
					try {
						date = sdf.parse(itemObject.getProperty("CrateTime")
								.toString());
					} catch (ParseException e) {
						date = new Date();
						Log.e(TAG, "日期格式错误");
					}
					appInfo.setCrateTime(date);
					appInfo.setType(new Integer(itemObject.getProperty("Type")
							.toString()));
					appInfo.setStandard(new Integer(itemObject.getProperty(
							"Standard").toString()));
					list.add(appInfo);
				}
				return list;
			} else {
				return null;
			}
		}
}
