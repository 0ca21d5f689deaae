/*
 * Holds custom permission name strings for location service listening and JPush message receiving.
 */
package com.cyneria.wimart.activity;

public final class Manifest {
    public static final class permission {
        //百度定位监听
    	public static final String BAIDU_LOCATION_SERVICE
        = "android.permission.BAIDU_LOCATION_SERVICE";
    	
    	//JPush消息接收
    	public static final String JPUSH_MESSAGE = "com.cyneria.wimart.activity.permission.JPUSH_MESSAGE";
    }
}
