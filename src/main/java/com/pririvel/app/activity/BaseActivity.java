/*
 * Base class for the app's screens. Each resume records the activity as App's current activity.
 * Subclasses also get helpers for a full-screen window, a custom title bar with a back button, and
 * a single tracked loading dialog.
 */
package com.pririvel.app.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.util.MsgUtil;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	private Dialog loadingDialog;

	@Override
	protected void onResume() {
		super.onResume();
		App.setCurrentActivity(this);
	}

	/**
	 * 全屏显示, 在setContentView之前调用
	 */
	protected void fullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 简单标题栏: 标题 + 返回按钮
	 */
	protected void initSimpleTitle(String title) {
		// This needs FEATURE_CUSTOM_TITLE to be requested before setContentView, as the
		// subclasses' onCreate methods do. The title views looked up below live in this layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_normal);
		((TextView) findViewById(R.id.title)).setText(title);

		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Both extra title buttons are hidden, so a simple title shows only the text and the back
		// area.
		findViewById(R.id.title_button1).setVisibility(View.GONE);
		findViewById(R.id.title_button2).setVisibility(View.GONE);
	}

	protected void showLoadingDialog(String msg) {
		// The previous dialog is passed to the hide helper before a new one is created, so only
		// one dialog is tracked at a time.
		MsgUtil.hideLoadingDialog(loadingDialog);
		loadingDialog = MsgUtil.showLoadingDialog(this, msg, loadingDialog);
	}

	protected void hideLoadingDialog() {
		MsgUtil.hideLoadingDialog(loadingDialog);
		// Clearing the field lets the next show start fresh, and a repeated hide then passes null.
		loadingDialog = null;
	}
}
