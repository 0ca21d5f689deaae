/*
 * Sends a code to the Confirmation remote method and returns the trimmed reply text, or "" when
 * the call fails or replies with nothing. A null code throws NullPointerException before the call.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 验证
 */
public class YanYan {

	private static final String METHOD = "Confirmation";
	private static final String TAG = "Confirmation";
	private SoapObject result = null;

	public String init(String code, ICallBack callBack) {

		String returnStr = "";
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("code",code.trim());
		try {
			String result = soapHelper.initReturnString(callBack, m);
			if (result != null && !result.equals("")) {
				returnStr = result;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return returnStr;
	}
}
