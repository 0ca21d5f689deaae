package com.cyneria.wimart.activity;

/**
 * 定义应用中使用的常量类
 * @ClassName: Constans 
 */
public class Constans {

	/**
	 * Not final, so code can switch it at runtime.
	 */
	public static boolean DEBUG = true;
	
}
