/*
 * Main screen: while it exists it is listed in ActivityUtils and listens for the Myserver.EXIT
 * broadcast, which opens LoginActivity and finishes this screen; showLeft switches the side panel
 * between visible and gone.
 */
package com.example.tiaoqinghuishou_sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dc.june.ac.myservice.Myserver;
import com.dc.june.app.utils.ActivityUtils;
import com.fphs.tiaoqinghuishou_sell.R;

/**
 * 主界面：左边的侧滑菜单（LeftFragment）盖在主页（ViewPageFragment）上，默认隐藏。
 */
public class HomeActivity extends FragmentActivity {

	private View layout_left;
	/**
	 * 账号在别处登录时 Myserver 发出 EXIT：回到登录页重新登录
	 */
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// LoginActivity asks ActivityUtils whether this screen is still open.
		ActivityUtils.addActivity(this);
		layout_left = findViewById(R.id.layout_left);
		// Paired with unregisterReceiver in onDestroy; an unregister with no matching register
		// throws IllegalArgumentException.
		registerReceiver(exitReceiver, new IntentFilter(Myserver.EXIT));
	}

	/**
	 * 打开或关闭侧滑菜单
	 */
	public void showLeft() {
		if (layout_left.getVisibility() == View.VISIBLE) {
			layout_left.setVisibility(View.GONE);
		} else {
			layout_left.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
		// Removal here keeps ActivityUtils from holding a destroyed activity.
		ActivityUtils.removeActivity(this);
	}
}
