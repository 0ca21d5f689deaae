package com.cyneria.wimart.logic;

/**
 * 接口回调
 */
public interface ICallBack {
	//联网成功
	void netSuccess();
	
	//联网失败
	void netFailed();

}
