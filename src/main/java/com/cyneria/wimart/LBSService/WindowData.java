/*
 * Shared static width and height of the work area, zero until set.
 */
package com.cyneria.wimart.LBSService;

public class WindowData {
	public static int screen_width;	//用于存储工作区域的宽
    public static int screen_height;	//用于存储工作区域的高

}
