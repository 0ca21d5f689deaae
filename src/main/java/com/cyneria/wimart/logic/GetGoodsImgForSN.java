/*
 * Fetches the image records of one product. init sends the trimmed sSN to the GetGoodsImgForSN
 * service through SoapHelper, and parse maps each child of the response to a GoodsImage with id,
 * fileName, productId and addDateTime. The callback gets netSuccess for any non-null list, even an
 * empty one, and netFailed when the response was null. A null sSN throws NullPointerException
 * before the request is made.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.GoodsImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 根据商品编号获取商品图集合
 * 
 */
public class GetGoodsImgForSN {

	// 当前类名称
	private final static String TAG = "GetGoodsImgForSN";

	// 当前方法名称
	private final static String METHOD = "GetGoodsImgForSN";

	/**
	 * Overwritten by every init call.
	 */
	private SoapObject result = null;// 接口返回值

	/**
	 * 初始化
	 */
	public List<GoodsImage> init(String sSN, ICallBack callBack) {

		List<GoodsImage> imageList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(METHOD);

		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sSN", sSN.trim());

		// 调用方法并传入需要的参数,得到返回的对象
		result = soapHelper.init(callBack, m);

		if (result != null)
			imageList = parse(result);// 解析数据

		// 通知回调
		if (callBack != null)
			if (imageList != null)
				callBack.netSuccess();
			else
				callBack.netFailed();

		return imageList;
	}

	/**
	 * 解析数据
	 */
	private List<GoodsImage> parse(SoapObject result) {
		if (result == null)
			return null;

		List<GoodsImage> list = new ArrayList<GoodsImage>();
		SoapObject itemObject;
		GoodsImage goodsImage;

		// Each child is cast to SoapObject. A field missing from a child leaves its GoodsImage
		// setter uncalled, and fileName gets no anyType{} check.
		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			goodsImage = new GoodsImage();
			if (itemObject.getProperty("id") != null)
				goodsImage.setId(itemObject.getProperty("id").toString().trim());
			if (itemObject.getProperty("fileName") != null)
				goodsImage.setFileName(itemObject.getProperty("fileName")
						.toString().trim());
			if (itemObject.getProperty("productId") != null)
				goodsImage.setProductId(itemObject.getProperty("productId")
						.toString().trim());
			if (itemObject.getProperty("addDateTime") != null)
				goodsImage.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());

			list.add(goodsImage);
		}
		return list;
	}

}
