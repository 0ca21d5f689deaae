/*
 * Loads commercial entries as Advert objects from the GetCommercialForAdvert web-service
 * operation, and fetches one entry's details as a string from GetCommercialInfoForId. init trims
 * its two filters, parses a non-null reply item by item and reports netSuccess or netFailed to the
 * callback. getCommercialInfoForId returns the raw string reply, or "" when the reply is null or
 * empty or the call throws. It does not signal the callback itself.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.Advert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GetCommercialForAdvert {
	// 方法名称
	private static final String METHOD = "GetCommercialForAdvert";

	// 调试标签
	private static final String TAG = METHOD;

	private SoapObject result = null;

	/**
	 * * 接口初始化方法
	 * 
	 * @param sDisTop
	 * @param sType
	 * @return
	 */
	public List<Advert> init(String sDisTop, String sType, ICallBack callBack) {
		List<Advert> adverts = null;
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sDisTop", sDisTop.trim());
		m.put("sType", sType.trim());
		result = soapHelper.init(callBack, m);
		if (result != null) {
			adverts = parse(result);
		}
		if (callBack != null) {
			if (adverts != null) {
				callBack.netSuccess();
			} else {
				callBack.netFailed();
			}
		}
		return adverts;
	}

	private List<Advert> parse(SoapObject result) {
		if (result != null) {
			List<Advert> list = new ArrayList<Advert>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject item = (SoapObject) result.getProperty(i);
				Advert advert = new Advert();
				// Only id, title, imageUrl and exeSql are mapped. Unlike GetAdvert, adType and
				// remark are not read and "anyType{}" is not stripped, so an empty field can
				// arrive as that literal text.
				if (item.getProperty("id") != null) {
					advert.setId(item.getProperty("id").toString().trim());
				}
				if (item.getProperty("title") != null) {
					advert.setTitle(item.getProperty("title").toString()
							.trim());
				}
				if (item.getProperty("imageUrl") != null) {
					advert.setImageUrl(item.getProperty("imageUrl")
							.toString().trim());
				}
				if (item.getProperty("exeSql") != null) {
					advert.setExeSql(item.getProperty("exeSql").toString()
							.trim());
				}
				list.add(advert);
			}
			return list;
		} else
			return null;
	}
	
	public String getCommercialInfoForId(String sId, ICallBack callBack) {
		String returnStr = "";
		String sMethod = "GetCommercialInfoForId";
		String sTAG = sMethod;
		
		SoapHelper soapHelper = new SoapHelper(sMethod);  
		Map<String, Object> m = new HashMap<String, Object>();  
		// sId is sent untrimmed and is put into the map as given.
		m.put("sId", sId);
		
		try {
			String result = soapHelper.initReturnString(callBack, m);
			if (result != null && !result.equals("")) {
				returnStr = result;
			}	
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		
		return returnStr;
	}
}
