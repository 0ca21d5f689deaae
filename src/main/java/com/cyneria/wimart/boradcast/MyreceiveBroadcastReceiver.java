/*
 * Handles a push broadcast: it copies the ad URL, title and SQL filter from the intent into the
 * shared application object, resets its goods map to a single title entry, raises
 * HomeActivityGroup.pushRollBool and then opens RollGoodsActivity.
 */
package com.cyneria.wimart.boradcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyneria.wimart.activity.RollGoodsActivity;
import com.cyneria.wimart.activityGroup.HomeActivityGroup;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.model.Goods;

import java.util.HashMap;
import java.util.List;

/**
 * Push 广播响应
 */
public class MyreceiveBroadcastReceiver extends BroadcastReceiver {
    private PalmarStoreApplication mApp;
    private HashMap<String, List<Goods>> initPushInfo = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mApp = (PalmarStoreApplication) context.getApplicationContext();
        // A new map is built on every broadcast, so data from an earlier push is replaced, not
        // merged.
        initPushInfo = new HashMap<String, List<Goods>>();
        System.out.println("===我已经收到消息====");
        String sAdUrl = intent.getStringExtra("ad_url");
        String sAdTitle = intent.getStringExtra("ad_title");
        String sSqlWhere = intent.getStringExtra("sql_where");
        mApp.setsAdUrl(sAdUrl);
        mApp.setsAdTitle(sAdTitle);
        mApp.setsSqlWhere(sSqlWhere);
        // The value is null, so the list for this title has to be loaded later; a null title gives
        // a null key.
        initPushInfo.put(sAdTitle, null);
        mApp.setGoodsInfos(initPushInfo);
        HomeActivityGroup.pushRollBool = true;
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
        Intent rollIntent = new Intent(context, RollGoodsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(rollIntent);
    }
}
