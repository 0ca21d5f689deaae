/*
 * Fetches the products of one order. init sends the trimmed sOid to the GetGoodsListForOid service
 * through SoapHelper, and parse turns each child of the response into an OrderOfGoods. Unlike the
 * Goods parsers, this one keeps quantity and sellPrice as trimmed strings, so no number parsing
 * takes place. Callbacks follow the same rule as the other service wrappers: netSuccess for any
 * non-null list and netFailed for a null response.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.OrderOfGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 根据订单id获取订单中的商品列表
 * 
 */
public class GetGoodsListForOid {

	// 当前类名称
	private final static String TAG = "GetGoodsListForOid";

	// 当前方法名称
	private final static String METHOD = "GetGoodsListForOid";

	/**
	 * Overwritten by every init call.
	 */
	private SoapObject result = null;// 接口返回值

	/**
	 * 初始化
	 */
	public List<OrderOfGoods> init(String sOid, ICallBack callBack) {

		List<OrderOfGoods> goodsList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(METHOD);

		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sOid", sOid.trim());

		// 调用方法并传入需要的参数,得到返回的对象
		result = soapHelper.init(callBack, m);

		// An exception from SoapHelper.init or parse is not caught here; it reaches the caller
		// without any callback being made.
		if (result != null)
			goodsList = parse(result);// 解析数据

		// 通知回调
		if (callBack != null)
			if (goodsList != null)
				callBack.netSuccess();
			else
				callBack.netFailed();

		return goodsList;
	}

	/**
	 * 解析数据
	 */
	private List<OrderOfGoods> parse(SoapObject result) {
		if (result == null)
			return null;

		List<OrderOfGoods> list = new ArrayList<OrderOfGoods>();
		SoapObject itemObject;
		OrderOfGoods orderOfGoods;

		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			orderOfGoods = new OrderOfGoods();
			if (itemObject.getProperty("productId") != null)
				orderOfGoods.setProductId(itemObject.getProperty("productId")
						.toString().trim());
			if (itemObject.getProperty("productName") != null)
				orderOfGoods.setProductName(itemObject.getProperty("productName")
						.toString().trim());
			// A missing cover, or one whose text is anyType{}, becomes an empty string, so cover
			// is always set.
			if (itemObject.getProperty("cover") != null && !"anyType{}".equals(itemObject.getProperty("cover").toString().trim())){
				orderOfGoods.setCover(itemObject.getProperty("cover").toString().trim());
			}else{
				orderOfGoods.setCover("");
			}
			if (itemObject.getProperty("quantity") != null)
				orderOfGoods.setQuantity(itemObject.getProperty("quantity").toString().trim());
			if (itemObject.getProperty("sellPrice") != null)
				orderOfGoods.setSellPrice(itemObject.getProperty("sellPrice").toString().trim());
			if (itemObject.getProperty("addDateTime") != null)
				orderOfGoods.setAddDateTime(itemObject.getProperty("addDateTime").toString().trim());
			if (itemObject.getProperty("brandId") != null)
				orderOfGoods.setBrandId(itemObject.getProperty("brandId").toString().trim());

			list.add(orderOfGoods);
		}
		return list;
	}

}
