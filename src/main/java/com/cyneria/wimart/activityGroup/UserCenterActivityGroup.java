/*
 * Hosts the member tab and checks the stored login on every resume. An empty username or password
 * shows LoginActivity; otherwise UserCenterActivity is shown. The back key is passed on to the
 * current child.
 */
package com.cyneria.wimart.activityGroup;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyneria.wimart.activity.LoginActivity;
import com.cyneria.wimart.activity.UserCenterActivity;
import com.cyneria.wimart.model.CheckUser;
import com.cyneria.wimart.util.AssistantUtil;

public class UserCenterActivityGroup extends ActivityGroup {

	public static ActivityGroup group;
	private CheckUser checkUser = null; // 登录用户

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
		init();
	}

	public void init() {
		// Runs on every resume, so logging in or out elsewhere changes which child is shown the
		// next time this tab comes forward.
		checkUser = AssistantUtil.checkLogin(this);// 用户名/密码

		try {
			if ("".equals(checkUser.username) || "".equals(checkUser.password)) {
				Intent intent = new Intent(this,
						LoginActivity.class);
				Window w = group.getLocalActivityManager().startActivity("LoginActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else {
				Intent intent = new Intent(this,
						UserCenterActivity.class);
				Window w = group.getLocalActivityManager().startActivity("UserCenterActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			}
		} catch (Exception e) {
			// Any exception, including one from a null checkUser, is only printed, and the
			// previous content stays shown.
			System.out.println("会员中心init()："+e);
		}
	}
}
