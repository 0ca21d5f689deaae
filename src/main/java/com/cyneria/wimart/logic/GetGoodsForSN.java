/*
 * Looks up goods by a serial string through GetGoodsForSN, and offers two single-value lookups:
 * stock by product id, and product id by bar code. init trims the serial, stores the SoapObject
 * reply in the result field, parses it into Goods items and reports netSuccess or netFailed to the
 * callback. getProductStock and getIdForBarCode each call their own operation through
 * SoapHelper.initReturnString and return the raw string. In both, "" stands for a null or empty
 * reply or a thrown exception, and neither signals the callback itself.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class GetGoodsForSN {
	// 方法名称
	private static final String METHOD = "GetGoodsForSN";

	// 调试标签
	private static final String TAG = METHOD;

	private SoapObject result = null;

	/**
	 * * 接口初始化方法
	 * 
	 * @param sSN
	 * @return
	 */
	public List<Goods> init(String sSN, ICallBack callBack) {
		List<Goods> goodsList = null;
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sSN", sSN.trim());
		// Prints the trimmed serial before the request and the reply after it to standard output.
		// These prints do not affect the result.
		System.out.println("goods>764>>>>"+sSN.trim());
		result = soapHelper.init(callBack, m);
		System.out.println("goods>765>>>>"+result );
		if (result != null) {
			goodsList = parse(result);
		}
		if (callBack != null) {
			if (goodsList != null) {
				callBack.netSuccess();
			} else {
				callBack.netFailed();
			}
		}
		return goodsList;
	}

	private List<Goods> parse(SoapObject result) {
		if (result != null) {
			List<Goods> list = new ArrayList<Goods>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject itemObject = (SoapObject) result.getProperty(i);
				Goods goods = new Goods();

				if (itemObject.getProperty("id") != null) {
					goods.setId(itemObject.getProperty("id").toString()
							.trim());
				}
				if (itemObject.getProperty("productName") != null) {
					goods.setProductName(itemObject
							.getProperty("productName").toString().trim());
				}
				if (itemObject.getProperty("cover") != null) {
					goods.setCover(itemObject.getProperty("cover").toString()
							.trim());
				}
				// Prices go through new Double and stock through new Integer, so "12.50" becomes
				// 12.5 and "7" becomes 7. Text such as "anyType{}", or "7.0" for stock, throws
				// NumberFormatException, which escapes init before the callback is told anything.
				if (itemObject.getProperty("marketPrice") != null) {
					goods.setMarketPrice(new Double(itemObject.getProperty(
							"marketPrice").toString().trim()));
				}
				if (itemObject.getProperty("sellPrice") != null) {
					goods.setSellPrice(new Double(itemObject.getProperty(
							"sellPrice").toString().trim()));
				}
				if (itemObject.getProperty("stock") != null) {
					goods.setStock(new Integer(itemObject.getProperty("stock")
							.toString().trim()));
				}
				if (itemObject.getProperty("addDateTime") != null) {
					goods.setAddDateTime(itemObject
							.getProperty("addDateTime").toString().trim());
				}
				if (itemObject.getProperty("brandId") != null) {
					goods.setBrandId(itemObject.getProperty("brandId")
							.toString().trim());
				}
				list.add(goods);
			}
			return list;
		} else
			return null;
	}
	
	/**
	 * 获取商品库存信息
	 * @param sProductId 商品id
	 * @param callBack
	 * @return
	 */
	public String getProductStock(String sProductId, ICallBack callBack) {
		String returnStr = "";
		String sMethod = "GetProductStock";
		String sTAG = sMethod;
		
		SoapHelper soapHelper = new SoapHelper(sMethod);  
		Map<String, Object> m = new HashMap<String, Object>();  
		m.put("sProductId", sProductId);
		
		try {
			String result = soapHelper.initReturnString(callBack, m);
			// An empty reply is treated like no reply, leaving "" as the stock result.
			if (result != null && !result.equals("")) {
				returnStr = result;
			}	
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		
		return returnStr;
	}
	
	/**
	 * 根据条形码获取商品id
	 * @param sBarCode 商品条形码
	 * @param callBack
	 * @return
	 */
	public String getIdForBarCode(String sBarCode, ICallBack callBack) {
		String returnStr = "";
		String sMethod = "GetIdForBarCode";
		String sTAG = sMethod;
		
		SoapHelper soapHelper = new SoapHelper(sMethod);  
		Map<String, Object> m = new HashMap<String, Object>();  
		// The bar code is sent untrimmed. As in getProductStock, "" comes back when no id text was
		// obtained.
		m.put("sBarCode", sBarCode);
		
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
