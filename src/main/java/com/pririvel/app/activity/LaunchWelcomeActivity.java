/*
 * Full-screen welcome screen that sets its layout, then immediately opens LoginActivity and
 * finishes; enterBtnClick performs the same step from a click.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pririvel.app.R;

/**
 * 启动欢迎视图
 */
public class LaunchWelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.fullScreen();

		setContentView(R.layout.activity_launch_welcome);

		// 跳转到登录页面
		Intent intent = new Intent(getBaseContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void enterBtnClick(View view) {
		// 进入登录页面
		Intent intent = new Intent(getBaseContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
