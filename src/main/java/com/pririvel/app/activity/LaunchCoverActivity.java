/*
 * Shows a full-screen splash with the app version, animates the logo, name and slogan, then after
 * AUTO_LOADING_NEXT_TIME opens HomeActivity and finishes. The delayed start is posted to a Handler
 * that onDestroy clears, so leaving the splash early does not open the home screen later.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.R;

/**
 * 启动封面视图
 */
public class LaunchCoverActivity extends BaseActivity {

	private static final String TAG = LaunchCoverActivity.class.getSimpleName();

	/**
	 * Delay in milliseconds before loadingNext opens the home screen.
	 */
	private static final int AUTO_LOADING_NEXT_TIME = 3000;

	private TextView vAppVersion;
	private ImageView slogan;

	private LinearLayout vRootLayout;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.fullScreen();

		setContentView(R.layout.activity_launch_cover);
		initView();
        showCoverImage();
        loadingNext();
	}


	private void initView() {
		this.vRootLayout = (LinearLayout) this.findViewById(R.id.launch_cover_layout);
		this.vAppVersion = (TextView) this.vRootLayout.findViewById(R.id.app_version);
		this.slogan = (ImageView) this.vRootLayout.findViewById(R.id.app_slogan);

		// For example, a version of "1.2" is shown as "V 1.2".
		this.vAppVersion.setText("V " + App.getAppVersion());
	}


	/**
	 * 渐变展示启动页面
	 */
	private void showCoverImage() {
		Animation animLogo = AnimationUtils.loadAnimation(this, R.anim.launch_logo);
		this.findViewById(R.id.app_logo).startAnimation(animLogo);

		Animation animText = AnimationUtils.loadAnimation(this, R.anim.launch_text);
		this.findViewById(R.id.app_name).startAnimation(animText);
		// The same Animation instance drives the name and the slogan, so the two run in step.
		this.slogan.startAnimation(animText);
	}

	/**
	 * 延时后进入主视图
	 */
	private void loadingNext(){
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(getBaseContext(), HomeActivity.class);
				startActivity(intent);
				// finish removes the splash, so Back from the home screen does not return to it.
				finish();
			}
        },
        AUTO_LOADING_NEXT_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, including the delayed start.
		handler.removeCallbacksAndMessages(null);
	}
}
