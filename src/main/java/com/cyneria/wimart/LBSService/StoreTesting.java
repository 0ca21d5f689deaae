/*
 * Holds fixed sample store locations for several districts and for delivery centres, plus
 * per-store detail records that getTestingData looks up by store ID. Each location row is a String
 * array with the columns ID, name, longitude, latitude and address, so callers must parse the
 * coordinates from strings. The detail arrays live in public static fields and are returned by
 * reference, so a caller that writes into one changes it for every later lookup.
 */
package com.cyneria.wimart.LBSService;

import java.util.HashMap;

/**
 * 写死的测试门店数据
 * ID 门店名称 经度 纬度 地址
 */
public class StoreTesting {

	// 南明区门店点位数据
	public static String[][] nanMingArea = { 
		{ "NM0", "凤凰便利店", "106.695849", "26.556526", "南明区示例路100号" },
		{ "NM1", "张记便利店", "106.695396", "26.557209", "南明区示例路100号" },
		{ "NM2", "羊城便利店", "106.695751", "26.55958", "南明区示例路100号" },
		{ "NM3", "华康便利店", "106.696986", "26.557415", "南明区示例路100号" }, 
		{ "NM4", "绿香便利店", "106.696909","26.55718", "南明区示例路100号" }};
		
	/**
	 * Uses the same column layout as the other district arrays, and each of its IDs, YY0 to YY4,
	 * has a detail record in getTestingData.
	 */
	public static String[][] yunYanArea = { 
		{ "YY0", "万家便利店", "106.720685", "26.598179", "云岩区示例路100号" },
		{ "YY1", "兴旺便利店", "106.720348", "26.597161", "云岩区示例路100号" },
		{ "YY2", "京都便利店", "106.719392", "26.59616",  "云岩区示例路100号" },
		{ "YY3", "留一手便利店", "106.719266", "26.596135", "云岩区示例路100号" },
		{ "YY4", "和平便利店", "106.720339", "26.596232",  "云岩区示例路100号" } };

	/**
	 * The IDs here skip XH3, so the rows XH4, XH5 and XH6 resolve to XHTesting5, XHTesting6 and
	 * XHTesting7 in getTestingData.
	 */
	public static String[][] xiaoHeArea = { 
		{ "XH0", "果纯便利店", "106.70893", "26.527633", "小河区示例路100号" },
		{ "XH1", "富康便利店", "106.704627", "26.52706", "小河区示例路100号" },
		{ "XH2", "惠城便利店", "106.706557", "26.520483", "小河区示例路100号" },
		{ "XH4", "沙县便利店", "106.707622", "26.522273", "小河区示例路100号" },
		{ "XH5", "春天便利店", "106.708444", "26.522536", "小河区示例路100号" },
		{ "XH6", "开心便利店", "106.6849", "26.511958", "小河区示例路100号" } };

	/**
	 * These rows reuse the XH IDs, so a lookup by any of them returns the detail record for the
	 * same ID in xiaoHeArea.
	 */
	public static String[][] jinYanArea = {
			{ "XH0", "测试便利店1", "106.701287", "26.605298", "小河区示例路100号" },
			{ "XH1", "测试便利店2", "106.632544", "26.63337", "小河区示例路100号" },
			{ "XH2", "测试便利店3", "106.661043", "26.696226", "小河区示例路100号" },
			{ "XH4", "测试便利店4", "106.581704", "26.677633", "小河区示例路100号" },
			{ "XH5", "测试便利店5", "106.585729", "26.583072", "小河区示例路100号" },
			{ "XH6", "测试便利店6", "106.760791", "26.615376", "小河区示例路100号" } };
															 						
	// 配送中心：ID 名称 经度 纬度 地址 电话
	public static String[][] serviceCentre = {
			{ "1", "小河区配送中心", "106.711045", "26.526773", "小河区测试路段...", "0851-5550100" },
			{ "2", "南明区配送中心", "106.726999", "26.573311", "南明区测试路段...", "0851-5550100" },
			{ "3", "云岩区配送中心", "106.720388", "26.607879", "云岩区测试路段...", "0851-5550100" },
			{ "4", "花溪区配送中心", "106.679569", "26.401995", "花溪区测试路段...", "0851-5550100" },
			{ "5", "白云区配送中心", "106.644499", "26.674014", "白云区测试路段...", "0851-5550100" },
			{ "6", "乌当区配送中心", "106.760057", "26.616148", "乌当区测试路段...", "0851-5550100" } };

	// 南明区便利店数据
	public static String[] NMTesting1 = { "ZZBX-201301001001", "贵阳市南明区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	/**
	 * Each detail record has six fields: a code, the district, opening hours, phone, goods and
	 * services. Within a group, only the code differs from record to record.
	 */
	public static String[] NMTesting2 = { "ZZBX-201301001002", "贵阳市南明区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] NMTesting3 = { "ZZBX-201301001003", "贵阳市南明区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] NMTesting4 = { "ZZBX-201301001004", "贵阳市南明区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] NMTesting5 = { "ZZBX-201301001005", "贵阳市南明区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	// 云岩区便利店数据
	public static String[] YYTesting1 = { "ZZBX-201301001001", "贵阳市云岩区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] YYTesting2 = { "ZZBX-201301001002", "贵阳市云岩区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] YYTesting3 = { "ZZBX-201301001003", "贵阳市云岩区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] YYTesting4 = { "ZZBX-201301001004", "贵阳市云岩区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] YYTesting5 = { "ZZBX-201301001005", "贵阳市云岩区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	// 小河区便利店数据
	public static String[] XHTesting1 = { "ZZBX-201301001001", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting2 = { "ZZBX-201301001002", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting3 = { "ZZBX-201301001003", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting4 = { "ZZBX-201301001004", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting5 = { "ZZBX-201301001005", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting6 = { "ZZBX-201301001006", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	public static String[] XHTesting7 = { "ZZBX-201301001007", "贵阳市小河区", "上午9:00---晚上23:00", "0851-5550100", "烟酒、杂货",
			"代缴话费和水电费" };

	/**
	 * The map is rebuilt on every call, which costs seventeen puts per lookup. Its keys must match
	 * the IDs used in the area arrays, or those stores get no details.
	 */
	public static String[] getTestingData(String storeId) {
		HashMap<String, String[]> mMap = new HashMap<String, String[]>();

		mMap.put("NM0", NMTesting1);
		mMap.put("NM1", NMTesting2);
		mMap.put("NM2", NMTesting3);
		mMap.put("NM3", NMTesting4);
		mMap.put("NM4", NMTesting5);
		
		mMap.put("YY0", YYTesting1);
		mMap.put("YY1", YYTesting2);
		mMap.put("YY2", YYTesting3);
		mMap.put("YY3", YYTesting4);
		mMap.put("YY4", YYTesting5);

		mMap.put("XH0", XHTesting1);
		mMap.put("XH1", XHTesting2);
		mMap.put("XH2", XHTesting3);
		// No row in xiaoHeArea uses XH3, and from this key on, each XH key maps to the array
		// numbered one higher; for example, XH4 returns XHTesting5.
		mMap.put("XH3", XHTesting4);
		mMap.put("XH4", XHTesting5);
		mMap.put("XH5", XHTesting6);
		mMap.put("XH6", XHTesting7);
		// Returns null for any ID not put above, such as a serviceCentre ID like 1, so callers
		// must check the result before indexing into it.
		return mMap.get(storeId);
	}
}
