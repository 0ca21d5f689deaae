/*
 * Gathers process-wide string constants: broadcast action names, two server base addresses, and
 * the web-service, image and upgrade URLs built by appending paths to those bases. Both bases can
 * be overridden through the system properties wimart.server and wimart.imgserver, which are read
 * once when the class initializes.
 */
package com.cyneria.wimart.util;

public class AppConstant {
	
    public static String LBS_ADDR_INFO = "palmarstore_LBS_addr_info";// 描述位置信息
	/** 开启MainActivity至Roll的Service标识*/
    public static final String ACTION_ROLLINFO = "com.cyneria.wimart.MyReceiver.action.rollInfo";
    
	/** 开启MainActivity至FooterActivity的Service标识*/
    public static final String ACTION_GOODINFO = "com.cyneria.wimart.footerActivity.action.goodsInfo";
	/** 开启购物车数量OnCreate标识*/
    public static final String ACTION_CARTCOUNT = "com.cyneria.wimart.footerActivity.action.cartCount";
    public static final String ACTION_CARTREFRESH = "com.cyneria.wimart.footerActivity.action.refresh";
    
	/** WEB服务标识*/
	public static final String SERVICE_IP = System.getProperty("wimart.server", "http://203.0.113.10:8089/");
	/**
	 * Service and image bases are the same server here; the base ends in a slash, so the path
	 * suffixes below join directly.
	 */
	public static final String SERVICE_IMG_IP = SERVICE_IP;
	/**
	 * SOAP namespace paired with SERVICE_URL for calls to the .asmx endpoint.
	 */
	public static final String SERVICE_NAMESPACE = "http://tempuri.org/";
	public static final String SERVICE_URL = SERVICE_IP+"Admin/WiMartServer/Service/WiMartService.asmx";
	/** 用户信息标识*/
	public static final String WIMART_LOGIN_INFO = "wimart_login_info";
	public static final String USER_FACE_URL = "http://hiphotos.baidu.com/example/pic/item/";
	public static final String USER_FACE_DEFAULT_URL = SERVICE_IP+"Admin/WiMartServer/Images/";
	public static final String GOODS_IMG_DEFAULT_URL = SERVICE_IP+"Admin/WiMartServer/Images/";	
	/**
	 * Second base, on another port, used for goods and brand images.
	 */
	public static final String IMG_SERVER = System.getProperty("wimart.imgserver", "http://203.0.113.10:8085/");
	public static final String GOODS_IMG_URL = IMG_SERVER+"Attachments/";
	public static final String BRANDS_IMG_URL = IMG_SERVER+"Upload/Img/";
	public static final String AD_IMAGE_DEFAULT_URL = SERVICE_IP+"Admin/WiMartServer/Images/AdImg/";
	/** APP升级地址 */
	public static final String APP_UPDATE_URL = SERVICE_IP+"Upload/APP/";
	/** APP图片地址 */
	public static final String APP_IMAGE_DEFAULT_URL = SERVICE_IP+"Admin/WiMartServer/Images/AppImg/";
}
