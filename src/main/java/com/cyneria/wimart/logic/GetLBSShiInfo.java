/*
 * Returns a fixed list of three LBSVip entries built from the data table. No service call is made,
 * and the province and callBack arguments are not read.
 */
package com.cyneria.wimart.logic;

import com.cyneria.wimart.model.LBSVip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取LBS店铺信息
 * 
 */

public class GetLBSShiInfo {

	// 当前类名称
	private final static String TAG = "GetLBSStoreInfo";

	// 当前方法名称
	private final static String METHOD = "";


	/**
	 * Each row holds ten strings in a fixed column order: an id, an image file name, a title, six
	 * type labels, and a background color string. parse reads them by index 0 to 9.
	 */
	private String[][] data = new String[][] { { "1","default.png", "送礼送健康   九阳营养王", "豆浆机",
			"榨汁机", "电饭煲", "电磁炉", "开水煲", "压力锅","#FFA500"
			}, 
			{ "2","default.png",
			"生活好帮手  认准联合利华", "洗衣粉", "洗洁精", "洗厕剂", "洗衣液", "肥皂", "漂白剂","#FF3E96"
			}, 
			{ "3","default.png","送礼自饮皆尽兴   尽在名酒汇","茅台", "五粮液",
					"习酒", "汾酒", "香槟酒", "葡萄酒","#00CD00"} };
	
	// 接口返回值
	private SoapObject result = null;

	private HashMap<String, String> mLBSMap = new HashMap<String, String>();

	/**
	 * 初始化,返回内置的静态数据
	 */
	public List<LBSVip> init(String province, ICallBack callBack) {
		// Each call builds a new list of new LBSVip objects from the same table.
		return parse(result);
	}

	/**
	 * 解析数据
	 */
	private List<LBSVip> parse(SoapObject result) {
		List<LBSVip> vipList = new ArrayList<LBSVip>();

		LBSVip vip;
		// The loop bound 3 must match the number of rows in data, and every row needs all ten
		// columns, or the indexing throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; ++i) {
			vip = new LBSVip();
				vip.setId(data[i][0]);
				vip.setStUrl(data[i][1]);
				vip.setsTtitle(data[i][2]);
				vip.setsType1(data[i][3]);
				vip.setsType2(data[i][4]);
				vip.setsType3(data[i][5]);
				vip.setsType4(data[i][6]);
				vip.setsType5(data[i][7]);
				vip.setsType6(data[i][8]);
				vip.setsBackColor(data[i][9]);
				vipList.add(vip);
			
		}
		return vipList;
	}

}
