/*
 * Fetches a goods description for a serial string from the GetGoodsDescribeForSN web-service
 * operation and returns the raw reply text, or "" when the reply is null or empty or the call
 * throws.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GetGoodsDescribeForSN {
	// 方法名称
		private static final String METHOD = "GetGoodsDescribeForSN";			
		// 调试标签
		private static final String TAG = METHOD;
		
		/**
		 * * 接口初始化方法
		 * @param sSN
		 * @return
		 */
		public String init(String sSN, ICallBack callBack) {
			String returnStr = "";
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("sSN", sSN.trim());
			
			try {
				String result = soapHelper.initReturnString(callBack, m);
				if(result != null && !result.equals("")) {
					// A non-empty reply is logged at debug level before it is returned.
					Log.d(TAG, result);
					returnStr = result;
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return returnStr;
		}
}
