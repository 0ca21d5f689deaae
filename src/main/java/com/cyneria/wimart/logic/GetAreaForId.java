/*
 * Fetches areas for an id and type from the GetAreaForId web-service operation and maps each reply
 * item into an Area holding its id and name. init trims both arguments, keeps the reply in the
 * result field and parses a non-null reply. It then reports netSuccess or netFailed to the
 * callback, depending on whether a list was produced.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GetAreaForId {
	// 方法名称
		private static final String METHOD = "GetAreaForId";
		// 调试标签
		private static final String TAG = METHOD;

		private SoapObject result = null;
		
		/**
		 * * 接口初始化方法
		 * @param sId
		 * @param sType
		 * @return
		 */
		public List<Area> init(String sId, String sType, ICallBack callBack) {
			List<Area> areaList = null;
			SoapHelper soapHelper = new SoapHelper(METHOD);
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("sId", sId.trim());
			m.put("sType", sType.trim());
			result = soapHelper.init(callBack, m);
			if (result != null) {
				areaList = parse(result);
			}
			if (callBack != null) {
				if (areaList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
			return areaList;
		}

		private List<Area> parse(SoapObject result) {
			if (result != null) {
				List<Area> list = new ArrayList<Area>();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					SoapObject itemObject = (SoapObject) result.getProperty(i);
					Area area = new Area();
					
					// Each property that is present is kept as trimmed text, and an absent one
					// leaves the Area field unset. No "anyType{}" filtering is done here, so that
					// literal text can reach areaId or areaName.
					if (itemObject.getProperty("areaId") != null) {
						area.setAreaId(itemObject.getProperty("areaId").toString().trim());
					}
					if (itemObject.getProperty("areaName") != null) {
						area.setAreaName(itemObject.getProperty("areaName").toString().trim());
					}
					list.add(area);
				}
				return list;
			} else
				return null;
		}
}
