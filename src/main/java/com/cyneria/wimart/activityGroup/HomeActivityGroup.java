/*
 * Hosts the home tab and chooses its child activity on every resume from static flags. With no
 * flags set it shows HomeActivity; pushRollBool shows RollGoodsActivity; actTarget ng or ba shows
 * NewGoodsActivity or BrandActivity. These one-shot flags are cleared after use, so the next
 * resume goes back to HomeActivity. The back key goes to the current child, and results for
 * request code 0 are passed to it.
 */
package com.cyneria.wimart.activityGroup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyneria.wimart.activity.BrandActivity;
import com.cyneria.wimart.activity.HomeActivity;
import com.cyneria.wimart.activity.NewGoodsActivity;
import com.cyneria.wimart.activity.RollGoodsActivity;
import com.cyneria.wimart.application.PalmarStoreApplication;

public class HomeActivityGroup extends ActivityGroup {

	public static boolean scanResultBoolean = false; //二次进入，设为true
	public static boolean pushRollBool = false; //true：进入滚动商品页面
	public static String actTarget = ""; //ng代表：新品 ba代表：品牌分类
	public static  ActivityGroup group;
	
	private PalmarStoreApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
	}
	
	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If scanResultBoolean is true and nothing else is set, no branch matches and the current
		// content stays on screen.
		if(!scanResultBoolean && !pushRollBool && "".equals(actTarget)){
			Intent intent = new Intent(this,HomeActivity.class);
			Window w = group.getLocalActivityManager().startActivity("HomeActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}else if(pushRollBool && "".equals(actTarget)){
			Intent intent = new Intent(this,RollGoodsActivity.class);
			Window w = group.getLocalActivityManager().startActivity("RollGoodsActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
			pushRollBool = false;
		}else if("ng".equals(actTarget)){//新品
			Intent intent = new Intent(this,NewGoodsActivity.class);
			Window w = group.getLocalActivityManager().startActivity("NewGoodsActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
			actTarget = "";
		}else if("ba".equals(actTarget)){//品牌
			Intent intent = new Intent(this,BrandActivity.class);
			Window w = group.getLocalActivityManager().startActivity("BrandActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
			actTarget = "";
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The current child must be a HomeActivity here for the cast to succeed.
		if(requestCode==0){
			HomeActivity homeActivity = (HomeActivity) getLocalActivityManager().getCurrentActivity();
			homeActivity.handleActivityResult(requestCode, resultCode, data);//交给当前的HomeActivity处理
		}
	}
}
