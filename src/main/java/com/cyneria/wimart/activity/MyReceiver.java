/*
 * Handles JPush broadcasts. Most actions are only logged, but opening a notification fetches an
 * advert through GetAdvert and rebroadcasts its image URL, title and query condition as
 * AppConstant.ACTION_ROLLINFO. The log call at the top of onReceive goes through printBundle,
 * which also sets the shared static title from the last character of the notification's alert
 * text. The notification-opened branch then passes that title to GetAdvert, so the two steps must
 * keep this order.
 */
package com.cyneria.wimart.activity;

import com.cyneria.wimart.util.AppConstant;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyneria.wimart.logic.GetAdvert;
import com.cyneria.wimart.model.Advert;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private List<Advert> listAdvert=null;
	private String sImgUrl=AppConstant.AD_IMAGE_DEFAULT_URL;
	private String sAdUrl="";
	private String sAdTitle="";
	private String sSqlWhere="";
	/**
	 * Static, so the value printBundle sets persists across broadcasts in the same process; it is
	 * 2 until an alert has been seen.
	 */
	private static String title="2";
	private String sTitle="";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Must stay ahead of the action checks, since printBundle updates title as a side effect.
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//接受Registration Id
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {//接受UnRegistration Id
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//接受到推送下来的自定义消息
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//接受到推送下来的通知
			Log.d(TAG, "接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notificationId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//用户点击打开通知
			Log.d(TAG, "用户点击打开了通知");

			GetAdvert getAdvert=new GetAdvert();
			// Only the first advert returned is used. An alert ending in 5 makes title 5, passed
			// as the third argument with 8 as the first.
			listAdvert=getAdvert.init("8","",title.trim(), null);  
			// The advert's image path is appended to the base URL held in sImgUrl.
			sAdUrl = sImgUrl+listAdvert.get(0).getImageUrl().trim();
			sAdTitle = listAdvert.get(0).getTitle().trim();
			sSqlWhere = listAdvert.get(0).getExeSql().trim();
			
			// Receivers of ACTION_ROLLINFO get ad_url, ad_title and sql_where from the extras.
			Intent rollIntent = new Intent(AppConstant.ACTION_ROLLINFO);
			Bundle rollBundle = new Bundle();
			rollBundle.putString("ad_url", sAdUrl);
			rollBundle.putString("ad_title", sAdTitle);
			rollBundle.putString("sql_where", sSqlWhere);
			rollIntent.putExtras(rollBundle);
			rollIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(rollIntent);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {//用户收到到RICH PUSH CALLBACK
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 拼接Bundle内容用于日志，并从通知内容的最后一个字符取得广告标题
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is an int extra and is read with getInt; every other key is read
			// as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else{
				sb.append("\nkey:" + key + ", value1:" + bundle.getString(key));
				if("cn.jpush.android.ALERT".equals(key)){
					String alert = bundle.getString(key);
					// Keeps only the final character: an alert ending in 3 sets title to 3.
					title = alert.charAt(alert.length()-1)+"";
					sb.append("\nkey=========:" + title);	
				}
			}
		}
		return sb.toString();
	}
}
