/*
 * Reads, adds and removes a member's saved product collection through three web-service
 * operations. init sends the trimmed member id to GetCollectionForUid, parses the SoapObject reply
 * into Collection items and reports netSuccess or netFailed to the callback. saveCollection and
 * delCollection each build their own SoapHelper for SaveCollection or DelCollection and take the
 * plain string reply. They return "" when that reply is null or empty or the call throws, and they
 * never call netSuccess or netFailed themselves.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.Collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取收藏信息操作
 */
public class GetCollectionForUid {
	// 方法名称
	private static final String METHOD = "GetCollectionForUid";
	// 调试标签
	private static final String TAG = METHOD;

	/**
	 * Set only by init; saveCollection and delCollection keep their replies in local variables
	 * instead.
	 */
	private SoapObject result = null;

	/**
	 * * 接口初始化方法
	 * 
	 * @param sMemberId
	 * @return
	 */
	public List<Collection> init(String sMemberId, ICallBack callBack) {
		List<Collection> collectionList = null;
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sMemberId", sMemberId.trim());
		result = soapHelper.init(callBack, m);
		if (result != null) {
			collectionList = parse(result);
		}
		if (callBack != null) {
			if (collectionList != null) {
				callBack.netSuccess();
			} else {
				callBack.netFailed();
			}
		}
		return collectionList;
	}

	private List<Collection> parse(SoapObject result) {
		if (result != null) {
			String sErr="anyType{}";  
			List<Collection> list = new ArrayList<Collection>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject itemObject = (SoapObject) result.getProperty(i);
				Collection collection = new Collection();

				if (itemObject.getProperty("productId") != null) {
					collection.setProductId(itemObject.getProperty("productId")
							.toString().trim());
				}
				if (itemObject.getProperty("productName") != null) {
					collection.setProductName(itemObject.getProperty(
							"productName").toString().trim());
				}
				// fileName is the only field checked for the "anyType{}" marker. Either that
				// marker or a null property becomes "", so setFileName never receives null.
				if (itemObject.getProperty("fileName") != null && !sErr.equals(itemObject.getProperty("fileName").toString().trim())) {
					collection.setFileName(itemObject.getProperty("fileName")
							.toString().trim());
				}else {
					collection.setFileName("");
				}
				if (itemObject.getProperty("sellPrice") != null) {
					collection.setSellPrice(itemObject.getProperty("sellPrice")
							.toString().trim());
				}
				if (itemObject.getProperty("addDateTime") != null) {
					collection.setAddDateTime(itemObject.getProperty(
							"addDateTime").toString().trim());
				}
				list.add(collection);
			}
			return list;
		} else
			return null;
	}

	/**
	 * 保存会员收藏信息
	 * @param sProductId 要进行收藏的商品id
	 * @param sMemberId 会员id
	 * @param callBack
	 * @return
	 */
	public String saveCollection(String sProductId, String sMemberId, ICallBack callBack) {
		// This value is returned unchanged when the reply is null or empty, or when
		// initReturnString throws. So "" stands for all of those outcomes.
		String returnStr = "";
		String sMethod = "SaveCollection";
		String sTAG = sMethod;
		
		SoapHelper soapHelper = new SoapHelper(sMethod);  
		Map<String, Object> m = new HashMap<String, Object>();  
		m.put("sProductId", sProductId);
		m.put("sMemberId", sMemberId);
		
		try {
			// Any exception from the call is logged at debug level and swallowed, and this method
			// sends no success or failure notice to the callback.
			String result = soapHelper.initReturnString(callBack, m);
			if (result != null && !result.equals("")) {
				returnStr = result;
			}	
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		
		return returnStr;
	}
	
	/**
	 * 删除会员收藏信息
	 * @param sProductId 要进行删除的商品id
	 * @param sMemberId 会员id
	 * @param callBack
	 * @return
	 */
	public String delCollection(String sProductId, String sMemberId, String sType, ICallBack callBack) {
		String returnStr = "";
		String sMethod = "DelCollection";
		String sTAG = sMethod;
		
		SoapHelper soapHelper = new SoapHelper(sMethod);  
		Map<String, Object> m = new HashMap<String, Object>();  
		m.put("sProductId", sProductId);
		m.put("sMemberId", sMemberId);
		// sType is passed along with the two ids, and none of the three is trimmed.
		m.put("sType", sType);
		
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
