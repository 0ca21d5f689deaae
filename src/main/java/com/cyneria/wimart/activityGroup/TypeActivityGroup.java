/*
 * Hosts the category tab and chooses its child on each resume. It shows TypeActivity when
 * scanResultBoolean is false and actTarget is empty, and TypeTwoActivity when actTarget is 4. Any
 * other combination leaves the current content in place. The back key is passed on to the current
 * child.
 */
package com.cyneria.wimart.activityGroup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyneria.wimart.activity.TypeActivity;
import com.cyneria.wimart.activity.TypeTwoActivity;

public class TypeActivityGroup extends ActivityGroup {

	
	public static boolean scanResultBoolean = false; //二次进入，设为true
	public static String actTarget = ""; 
	
	public static ActivityGroup group;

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
		if(!scanResultBoolean && "".equals(actTarget)){
			Intent intent = new Intent(this, TypeActivity.class);
			Window w = group.getLocalActivityManager().startActivity("TypeActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}else if("4".equals(actTarget)){ //actTarget为4时进入TypeTwoActivity
			Intent intent = new Intent(this, TypeTwoActivity.class);
			Window w = group.getLocalActivityManager().startActivity("TypeTwoActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
			// Clearing it makes the next resume show TypeActivity again, unless scanResultBoolean
			// is true.
			actTarget="";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
