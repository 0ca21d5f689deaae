/*
 * Wraps several web-service calls that return product, brand and category lists. Each public
 * method builds a parameter map, hands it with a method name to SoapHelper, and turns the returned
 * SoapObject into model objects with a matching private parser. Every parser walks the response's
 * child properties in order, casts each one to SoapObject, and copies only the named fields that
 * are present, trimming their text. When a callback is given, it gets netSuccess if a list came
 * back (even an empty one) and netFailed if the list is null. Apart from the result field written
 * by init, the calls share no state and may be made in any order.
 */
package com.cyneria.wimart.logic;

import android.util.Log;

import com.cyneria.wimart.model.Brands;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.model.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 根据大类id或品牌id获取商品列表
 * 
 */
public class GetGoodsForTid {

	// 当前类名称
	private final static String TAG = "GetGoodsForTid";

	// 当前方法名称
	private final static String METHOD = "GetGoodsForTid";

	/**
	 * Holds the last response from init and is overwritten by every init call; the other public
	 * methods keep their response in a local variable instead.
	 */
	private SoapObject result = null;// 接口返回值

	/**
	 * 初始化
	 */
	public List<Goods> init(String sTid, // 大类id或者品牌id
			String sWhere, // 查询条件
			String sOrderBy,// 排序字段
			ICallBack callBack) {

		List<Goods> goodsList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(METHOD);
		Log.d(TAG, "soapHelper2:" + sTid+ ":" + sWhere+ ":" + sOrderBy+ ":" + callBack);
		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		// trim() is called on every argument, so a null sTid, sWhere or sOrderBy throws
		// NullPointerException here, before any request is sent.
		m.put("sTid", sTid.trim());
		m.put("sWhere", sWhere.trim());
		m.put("sOrderBy", sOrderBy.trim());

		// 调用方法并传入需要的参数,得到返回的对象
		result = soapHelper.init(callBack, m);

		// A null response leaves goodsList null, which leads to netFailed below; a response with
		// zero children gives an empty list and netSuccess. Unlike the other public methods, init
		// has no try block, so an exception from the request or from parse reaches the caller and
		// no callback is made.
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
	private List<Goods> parse(SoapObject result) {
		if (result == null)
			return null;

		// 空值标识
		String sErr = "anyType{}";

		List<Goods> list = new ArrayList<Goods>();
		SoapObject itemObject;
		Goods goods;

		for (int i = 0; i < result.getPropertyCount(); ++i) {
			// Each child must itself be a SoapObject; any other kind of child makes this cast
			// throw ClassCastException.
			itemObject = (SoapObject) result.getProperty(i);
			goods = new Goods();
			// A field missing from the item leaves its Goods setter uncalled, so the Goods keeps
			// whatever value it starts with for that field.
			if (itemObject.getProperty("id") != null)
				goods.setId(itemObject.getProperty("id").toString().trim());
			if (itemObject.getProperty("productName") != null)
				goods.setProductName(itemObject.getProperty("productName")
						.toString().trim());

			// A cover whose text is anyType{} (the text ksoap2 prints for an empty element) is
			// stored as an empty string. This makes cover the one field that is always set.
			if (itemObject.getProperty("cover") != null
					&& !sErr.equals(itemObject.getProperty("cover").toString()
							.trim()))
				goods.setCover(itemObject.getProperty("cover").toString()
						.trim());
			else
				goods.setCover("");

			// Prices and stock are parsed from text, so 12.5 becomes 12.5, but any non-numeric
			// text, anyType{} included, throws NumberFormatException and ends the whole parse.
			if (itemObject.getProperty("marketPrice") != null)
				goods.setMarketPrice(new Double(itemObject.getProperty(
						"marketPrice").toString().trim()));
			if (itemObject.getProperty("sellPrice") != null)
				goods.setSellPrice(new Double(itemObject.getProperty(
						"sellPrice").toString().trim()));
			if (itemObject.getProperty("stock") != null)
				goods.setStock(new Integer(itemObject.getProperty("stock")
						.toString().trim()));
			if (itemObject.getProperty("addDateTime") != null)
				goods.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			if (itemObject.getProperty("brandId") != null)
				goods.setBrandId(itemObject.getProperty("brandId").toString()
						.trim());
			// Here total and totalPage are copied from every item that carries them.
			// getGoodsListForCidParse instead reads them only from the first item of page 1.
			if (itemObject.getProperty("total") != null)
				goods.setTotal(itemObject.getProperty("total").toString()
						.trim());
			if (itemObject.getProperty("totalPage") != null)
				goods.setTotalPage(itemObject.getProperty("totalPage")
						.toString().trim());

			list.add(goods);
		}
		return list;
	}

	/**
	 * 调用GetGoodsListForCidAndBid接口,按大类id或品牌id分页获取商品列表
	 */
	public List<Goods> getGoodsListForCid(String sTid, // 大类id或者品牌id
			String sWhere, // 查询条件
			String sOrderBy,// 排序字段
			String sPageIndex, // 当前页码
			String sPageSize, // 当前页显示项的条数

			ICallBack callBack, boolean isCid) {
		String sTAG = "GetGoodsListForCid";
		String sMethod = "GetGoodsListForCidAndBid";

		List<Goods> goodsList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(sMethod);
		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		// isCid decides which slot receives sTid. For example, sTid 5 with isCid true sends sTid=5
		// and sBid empty; with isCid false it sends sTid empty and sBid=5. The other four
		// parameters are sent the same way in both cases.
		if(isCid){
			// 大类id
			m.put("sTid", sTid.trim());
			// 查询条件
			m.put("sWhere", sWhere.trim());
			// 品牌id
			m.put("sBid", "");
			// 排序字段
			m.put("sOrderBy", sOrderBy.trim());
			// 当前页码
			m.put("sPageIndex", sPageIndex.trim());
			// 当前页显示项的条数
			m.put("sPageSize", sPageSize.trim());
		}
		else{
			// 大类id
			m.put("sTid", "");
			// 品牌id
			m.put("sBid", sTid.trim());
			// 查询条件
			m.put("sWhere", sWhere.trim());// productName,addDateTime
			// 排序字段
			m.put("sOrderBy", sOrderBy.trim());
			// 当前页码
			m.put("sPageIndex", sPageIndex.trim());
			// 当前页显示项的条数
			m.put("sPageSize", sPageSize.trim());
		}
		// Only the request, parsing and callback are inside the try; building the map above can
		// still throw NullPointerException on a null argument.
		try {
			// 调用方法并传入需要的参数,得到返回的对象
			SoapObject result = soapHelper.init(callBack, m);
			Log.d(TAG, "soapHelper1:" + result);
			// The page index is passed on trimmed so that the parser can compare it exactly with
			// 1.
			if (result != null)
				// 解析数据
				goodsList = getGoodsListForCidParse(result, sPageIndex.trim());
			// 通知回调
			if (callBack != null) {
				if (goodsList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
		} catch (Exception e) {
			// When the exception comes from the request or the parser, the method returns null and
			// the callback gets neither netSuccess nor netFailed, because the exception skips that
			// block.
			Log.e(sTAG, e.toString());
			goodsList = null;
		}
		return goodsList;
	}

	/**
	 * 解析数据
	 */
	private List<Goods> getGoodsListForCidParse(SoapObject result,
			String sPageIndex) {
		if (result == null)
			return null;
		String sErr = "anyType{}";
		List<Goods> list = new ArrayList<Goods>();
		SoapObject itemObject;
		Goods goods;
		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			goods = new Goods();
			if (itemObject.getProperty("id") != null)
				goods.setId(itemObject.getProperty("id").toString().trim());
			if (itemObject.getProperty("productName") != null)
				goods.setProductName(itemObject.getProperty("productName")
						.toString().trim());

			if (itemObject.getProperty("cover") != null
					&& !sErr.equals(itemObject.getProperty("cover").toString()
							.trim()))
				goods.setCover(itemObject.getProperty("cover").toString()
						.trim());
			else
				goods.setCover("");

			if (itemObject.getProperty("marketPrice") != null)
				goods.setMarketPrice(new Double(itemObject.getProperty(
						"marketPrice").toString().trim()));
			if (itemObject.getProperty("sellPrice") != null)
				goods.setSellPrice(new Double(itemObject.getProperty(
						"sellPrice").toString().trim()));
			if (itemObject.getProperty("stock") != null)
				goods.setStock(new Integer(itemObject.getProperty("stock")
						.toString().trim()));
			if (itemObject.getProperty("addDateTime") != null)
				goods.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			if (itemObject.getProperty("brandId") != null)
				goods.setBrandId(itemObject.getProperty("brandId").toString()
						.trim());

			// 仅第一页的第一项带有总条数和总页数
			if (i == 0 && "1".equals(sPageIndex)) {
				// With sPageIndex 1, only the first item keeps total and totalPage. With 2, or
				// with 01, which does not equal 1, no item gets them even if the response carries
				// them.
				if (itemObject.getProperty("total") != null)
					goods.setTotal(itemObject.getProperty("total").toString()
							.trim());
				if (itemObject.getProperty("totalPage") != null)
					goods.setTotalPage(itemObject.getProperty("totalPage")
							.toString().trim());
				System.out.println("=====GetGoodsForTid======"+goods.total+":"+goods.totalPage);
			}

			list.add(goods);
		}
		return list;
	}

	/**
	 * getGoodsForSql 根据where条件查询商品列表
	 */
	public List<Goods> getGoodsForSql(String sSqlWhere,ICallBack callBack){
		String sMethod = "GetGoodsForSql";
		String sTAG = "GetGoodsForSql";
		List<Goods> goodsList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(sMethod);
		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sSqlWhere", sSqlWhere.trim());
		// Exceptions are only logged at debug level. goodsList is returned as it stands, so it is
		// null unless the exception was thrown by a callback after parsing succeeded.
		try {
			// 调用方法并传入需要的参数,得到返回的对象
			SoapObject result = soapHelper.init(callBack, m);
			if (result != null)
				// 解析数据
				goodsList = parseGoodsForSql(result);
			// 通知回调
			if(callBack != null){
				if (goodsList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		return goodsList;
	}
	/**
	 * 解析数据
	 */
	private List<Goods> parseGoodsForSql(SoapObject result){
		if (result == null) {
			return null;
		}
		// 空值标识
		String sErr = "anyType{}";
		List<Goods> list = new ArrayList<Goods>();
		SoapObject itemObject;
		Goods goods;
		
		// Uses the same field mapping as parse, except that total and totalPage are never read, so
		// these items never carry paging totals.
		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			goods = new Goods();
			if (itemObject.getProperty("id") != null) {
				goods.setId(itemObject.getProperty("id").toString().trim());
			}
			if (itemObject.getProperty("productName") != null) {
				goods.setProductName(itemObject.getProperty("productName")
						.toString().trim());
			}
			if (itemObject.getProperty("cover") != null
					&& !sErr.equals(itemObject.getProperty("cover").toString()
							.trim())) {
				goods.setCover(itemObject.getProperty("cover").toString()
						.trim());
			} else {
				goods.setCover("");
			}
			if (itemObject.getProperty("marketPrice") != null) {
				goods.setMarketPrice(new Double(itemObject.getProperty(
						"marketPrice").toString().trim()));
			}
			if (itemObject.getProperty("sellPrice") != null) {
				goods.setSellPrice(new Double(itemObject.getProperty(
						"sellPrice").toString().trim()));
			}
			if (itemObject.getProperty("stock") != null)
				goods.setStock(new Integer(itemObject.getProperty("stock")
						.toString().trim()));
			if (itemObject.getProperty("brandId") != null) {
				goods.setBrandId(itemObject.getProperty("brandId").toString()
						.trim());
			}
			if (itemObject.getProperty("addDateTime") != null) {
				goods.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			}
			list.add(goods);
		}
		return list;
	}
	/**
	 * GetGoodBrandForSql 根据where条件查询商品的品牌列表
	 */
	public List<Brands> GetGoodBrandForSql(String sSqlWhere,ICallBack callBack){
		String sMethod = "GetGoodBrandForSql";
		String sTAG = "GetGoodBrandForSql";
		List<Brands> brandList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(sMethod);
		// 设置调用方法的传入参数(品牌)
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("sSqlWhere", sSqlWhere.trim());
		// As in getGoodsForSql, an exception here is only logged, and brandList is returned as it
		// stood at that point.
		try {
			// 调用方法并传入需要的参数,得到返回的对象
			SoapObject result = soapHelper.init(callBack, m);
			Log.i("SoapObject", "==========="+result);
			if (result != null) {
				// 解析数据
				brandList = parseBrandsForSql(result);
			}
			// 通知回调
			if(callBack != null){
				if (brandList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		return brandList;
	}
	/**
	 * 解析数据
	 */
	private List<Brands> parseBrandsForSql(SoapObject result){
		if (result == null) {
			return null;
		}
		List<Brands> list = new ArrayList<Brands>();
		SoapObject itemObject;
		Brands brand;
		// Each brand item maps id, brandName, addDateTime and logoPath. logoPath is copied as
		// printed, with no anyType{} check like the one the goods parsers apply to cover.
		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			brand = new Brands();
			if (itemObject.getProperty("id") != null) {
				brand.setId(itemObject.getProperty("id").toString().trim());
			}
			if (itemObject.getProperty("brandName") != null) {
				brand.setBrandName(itemObject.getProperty("brandName")
						.toString().trim());
			}
			if (itemObject.getProperty("addDateTime") != null) {
				brand.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			}
			if (itemObject.getProperty("logoPath") != null) {
				brand.setLogoPath(itemObject.getProperty("logoPath")
						.toString().trim());
			}
			list.add(brand);
		}
		return list;
	}

	/**
	 * GetLikeGoods 查询相似商品
	 * 
	 * sDisTop : 显示多少条 sWhere : 查询条件 sBid : 大类id
	 */
	public List<Goods> getLikeGoods(String sDisTop, String sWhere,
			String sBid, ICallBack callBack){
		String sMethod = "GetLikeGoods";
		String sTAG = "GetLikeGoods";
		List<Goods> goodsList = null;
		// 创建SoapHelper
		SoapHelper soapHelper = new SoapHelper(sMethod);
		// 设置调用传入方法的参数
		Map<String, Object> m = new HashMap<String, Object>();
		// All three arguments are trimmed and sent as strings; a null in any of them throws before
		// the try below.
		m.put("sDisTop", sDisTop.trim()); // 显示多少条
		m.put("sWhere", sWhere.trim());
		m.put("sBid", sBid.trim());
		try {
			// 调用方法并传入需要的参数,得到返回的对象
			SoapObject result = soapHelper.init(callBack, m);

			if (result != null)
				// 解析数据
				goodsList = parseGetLikeGoods(result);
			// 通知回调
			if (callBack != null) {
				if (goodsList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		return goodsList;
	}

	/**
	 * 解析数据
	 */
	private List<Goods> parseGetLikeGoods (SoapObject result){
		if (result == null) {
			return null;
		}
		String sErr = "anyType{}";
		List<Goods> list = new ArrayList<Goods>();
		SoapObject itemObject;
		Goods goods;

		// Uses the same mapping as parseGoodsForSql, including the empty-cover rule, with no
		// paging totals.
		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			goods = new Goods();
			if (itemObject.getProperty("id") != null) {
				goods.setId(itemObject.getProperty("id").toString().trim());
			}
			if (itemObject.getProperty("productName") != null) {
				goods.setProductName(itemObject.getProperty("productName")
						.toString().trim());
			}
			if (itemObject.getProperty("cover") != null
					&& !sErr.equals(itemObject.getProperty("cover").toString()
							.trim())) {
				goods.setCover(itemObject.getProperty("cover").toString()
						.trim());
			} else {
				goods.setCover("");
			}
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
				goods.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			}
			if (itemObject.getProperty("brandId") != null) {
				goods.setBrandId(itemObject.getProperty("brandId").toString()
						.trim());
			}
			list.add(goods);
		}
		return list;
	}

	/**
	 * GetProductCategoriesForHOT 查询商品大类列表(包含HOT标识)
	 */
	public List<Types> getProductCategoriesForHOT(String sDisTop,
			ICallBack callBack) {
		String sMethod = "GetProductCategoriesForHOT";
		String sTAG = "GetProductCategoriesForHOT";
		List<Types> typeList = null;
		// 创建SoapHelper对象
		SoapHelper soapHelper = new SoapHelper(sMethod);
		// 设置调用方法的传入参数
		Map<String, Object> m = new HashMap<String, Object>();
		// 显示多少条
		m.put("sDisTop", sDisTop.trim());
		// A non-null typeList leads to netSuccess even when it is empty; an exception is only
		// logged and leaves typeList null.
		try {
			// 调用方法并传入需要的参数,得到返回的对象
			SoapObject result = soapHelper.init(callBack, m);
			if (result != null)
				// 解析数据
				typeList = parseProductCategoriesForHOT(result);
			// 通知回调
			if (callBack != null) {
				if (typeList != null) {
					callBack.netSuccess();
				} else {
					callBack.netFailed();
				}
			}
		} catch (Exception e) {
			Log.d(sTAG, e.toString());
		}
		return typeList;
	}

	/**
	 * 解析数据
	 */
	private List<Types> parseProductCategoriesForHOT(SoapObject result) {
		if (result == null) {
			return null;
		}
		List<Types> list = new ArrayList<Types>();
		SoapObject itemObject;
		Types type;

		for (int i = 0; i < result.getPropertyCount(); ++i) {
			itemObject = (SoapObject) result.getProperty(i);
			type = new Types();
			if (itemObject.getProperty("id") != null) {
				type.setId(itemObject.getProperty("id").toString().trim());
			}
			if (itemObject.getProperty("categoryName") != null) {
				type.setCategoryName(itemObject.getProperty("categoryName")
						.toString().trim());
			}
			if (itemObject.getProperty("addDateTime") != null) {
				type.setAddDateTime(itemObject.getProperty("addDateTime")
						.toString().trim());
			}
			// The logoPath field of each category is stored through setUrlPath.
			if (itemObject.getProperty("logoPath") != null) {
				type.setUrlPath(itemObject.getProperty("logoPath")
						.toString().trim());
			}
			list.add(type);
		}
		return list;
	}

}
