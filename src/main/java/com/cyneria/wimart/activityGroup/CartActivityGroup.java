/*
 * Hosts the cart tab: on creation it runs CartActivity inside itself through its local activity
 * manager and uses that child's window as its own content. The static group field holds the most
 * recently created instance, and the back key is passed on to the current child.
 */
package com.cyneria.wimart.activityGroup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyneria.wimart.activity.CartActivity;

public class CartActivityGroup extends ActivityGroup {

	public static ActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

		Intent intent = new Intent(this, CartActivity.class);
		Window w = group.getLocalActivityManager().startActivity(
				"CartActivity", intent);
		View view = w.getDecorView();
		group.setContentView(view);

	}
	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
