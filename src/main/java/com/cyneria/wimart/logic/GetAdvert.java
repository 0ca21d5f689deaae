/*
 * Calls the GetAdvertForWhere web-service operation with three trimmed filter strings and converts
 * the reply into a list of Advert objects. init stores the SoapObject in the result field and
 * parses it when it is not null. It then signals netSuccess or netFailed through the callback,
 * according to whether a list was produced. parse maps each child object field by field and leaves
 * absent fields unset.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.Advert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GetAdvert {
	// 方法名称
		private static final String METHOD = "GetAdvertForWhere";
		
		// 调试标签
		private static final String TAG = METHOD;
		
		/**
		 * Overwritten by every init call and read only within that same call.
		 */
		private SoapObject result = null;
		
		/**
		 * * 接口初始化方法
		 * @param sDisTop
		 * @param sType
		 * @return
		 */
		public List<Advert> init(String sDisTop, String sType, String sIdIn, ICallBack callBack) {
			List<Advert> adverts = null;
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("sDisTop", sDisTop.trim());
			m.put("sType", sType.trim());
			// All three arguments are trimmed before sending, so none of them may be null.
			m.put("sIdIn", sIdIn.trim());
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
					// An empty field arrives as the literal text "anyType{}", which is dropped here.
					if (item.getProperty("id") != null) {
						// trim runs before replace, so surrounding spaces go as well. For example,
						// " anyType{} " becomes "" while "12" stays "12".
						advert.setId(item.getProperty("id").toString().trim().replace("anyType{}", ""));
					}
					if (item.getProperty("adType") != null) {
						advert.setAdType(item.getProperty("adType").toString().trim().replace("anyType{}", ""));
					}
					if (item.getProperty("title") != null) {
						advert.setTitle(item.getProperty("title").toString().trim().replace("anyType{}", ""));
					}
					if (item.getProperty("imageUrl") != null) {
						advert.setImageUrl(item.getProperty("imageUrl").toString().trim().replace("anyType{}", ""));
					}
					if (item.getProperty("remark") != null) {
						advert.setRemark(item.getProperty("remark").toString().trim().replace("anyType{}", ""));
					}
					if (item.getProperty("exeSql") != null) {
						advert.setExeSql(item.getProperty("exeSql").toString().trim().replace("anyType{}", ""));
					}
					list.add(advert);
				}
				return list;
			} else
				return null;
		}
}
