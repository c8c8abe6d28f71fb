/*
 * Offers four ways to sign in or register. Phone and email open UserAccountInputActivity in
 * register mode with the matching auth type. WeChat and QQ set `authType` and start platform
 * authorization. The platform result arrives on `activityHandler` as `THIRDPARTY_AUTH` and is
 * passed to `loginThirdParty`. That reply arrives as `LOGIN`, and on success the app opens the
 * home screen in a fresh task.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.bean.ThirdPartyAuthResult;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册主页面
 */
public class UserAuthActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = UserAuthActivity.class.getSimpleName();

	/**
	 * Set just before a third-party request and read in loadThirdPartyResult, so it must be
	 * assigned before weixinAuth or thirdPartyAuth is called.
	 */
	private String authType;

	private UserManager userManager = UserManager.getInstance();

	private boolean isThirdPartyLogin = false;
	private View mobileLogin;
	private View emailLogin;
	private View weixinLogin;
	private View qqLogin;

	// 第三方验证结果
	private ThirdPartyAuthResult thirdPartyAuthResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_auth);
		initSimpleTitle(getString(R.string.title_user_auth));
		initView();
	}

	private void initView() {

		weixinLogin = findViewById(R.id.user_auth_weixin_login);
		mobileLogin = findViewById(R.id.user_auth_mobile_login);

		emailLogin = findViewById(R.id.user_auth_email_login);
		qqLogin = findViewById(R.id.user_auth_qq_login);

		weixinLogin.setOnClickListener(this);
		mobileLogin.setOnClickListener(this);
		emailLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
	}

	// --------------- 点击事件Start ---------------

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 手机登录
		case R.id.user_auth_mobile_login:

			// Records an analytics event whose label names the chosen account type.
			MobclickAgent.onEvent(this, "PAGE_UserAuth_ClickAccountTypeBtn",
					"手机");

			Intent intent = new Intent(getBaseContext(),
					UserAccountInputActivity.class);
			// The auth type code tells the input screen whether to validate a phone number or an
			// email.
			intent.putExtra("authType", UserAuthType.手机授权.getCode());
			intent.putExtra("method", "register");
			startActivity(intent);

			break;

		// 微信登录
		case R.id.user_auth_weixin_login:

			MobclickAgent.onEvent(this, "PAGE_UserAuth_ClickAccountTypeBtn",
					"微信");

			weixinLogin();

			break;

		// QQ登录
		case R.id.user_auth_qq_login:

			MobclickAgent.onEvent(this, "PAGE_UserAuth_ClickAccountTypeBtn",
					"QQ");

			// Assigned before the request because loadThirdPartyResult passes this value to
			// loginThirdParty.
			authType = UserAuthType.QQ授权.getCode();

			showLoadingDialog(getString(R.string.loading));

			isThirdPartyLogin = true;
			// The reply comes back as THIRDPARTY_AUTH carrying a ThirdPartyAuthResult, not a
			// ServerResponse.
			userManager.thirdPartyAuth(getBaseContext(),
					activityHandler, HandlerMessage.THIRDPARTY_AUTH,
					PlatformEnum.QQ);

			break;

		// 邮箱登录
		case R.id.user_auth_email_login:

			MobclickAgent.onEvent(this, "PAGE_UserAuth_ClickAccountTypeBtn",
					"邮箱");

			intent = new Intent(getBaseContext(),
					UserAccountInputActivity.class);
			intent.putExtra("authType", UserAuthType.邮箱授权.getCode());
			intent.putExtra("method", "register");
			startActivity(intent);

			break;

		}
	}

	private void weixinLogin() {

		authType = UserAuthType.微信授权.getCode();

		showLoadingDialog(getString(R.string.loading));

		isThirdPartyLogin = true;
		userManager.weixinAuth(getBaseContext(), activityHandler,
				HandlerMessage.THIRDPARTY_AUTH);
	}

	// --------------- 点击事件End ---------------

	// --------------- 异步数据处理Start ---------------

	private class HandlerMessage {

		/**
		 * Codes keep the two async replies apart: platform authorization first, then the server
		 * login it triggers.
		 */
		public static final int THIRDPARTY_AUTH = 2;
		public static final int LOGIN = 1;

	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case HandlerMessage.LOGIN:

				hideLoadingDialog();

				loadLoginResult((ServerResponse) msg.obj);

				break;

			// 第三方登录服务
			case HandlerMessage.THIRDPARTY_AUTH:

				// The platform result is kept in a field as well as handed on directly.
				thirdPartyAuthResult = (ThirdPartyAuthResult) msg.obj;

				loadThirdPartyResult(thirdPartyAuthResult);

				break;

			}

		}
	};

	@Override
	protected void onResume() {
		
		super.onResume();
		// Dismisses any dialog left over from a request when the screen comes back.
		hideLoadingDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Also dismissed when leaving, since platform authorization may show its own screen over
		// this one.
		hideLoadingDialog();
	}

	/**
	 * 第三方验证
	 */
	private void loadThirdPartyResult(ThirdPartyAuthResult response) {

		if (response.isSuccess()) {

			// A second request starts here, so the dialog is shown again until LOGIN arrives.
			showLoadingDialog(getString(R.string.loading));

			// Forwards the platform identity, token, avatar, name and WeChat open id together with
			// the auth type chosen at click time.
			userManager.loginThirdParty(getBaseContext(), activityHandler,
					HandlerMessage.LOGIN, authType, response.getUserId(),
					response.getToken(), response.getUserIcon(),
					response.getUsername(), response.getWxOpenId());

		} else {

			hideLoadingDialog();

			MsgUtil.showToast(this.getBaseContext(), response.getRespMsg());

		}
	}

	private void loadLoginResult(ServerResponse serverResponse) {

		if (serverResponse.isSuccess()) {

			Intent intent = new Intent(this.getBaseContext(), HomeActivity.class);
			// Starting home with NEW_TASK and CLEAR_TASK removes the sign-in screens from the back
			// stack; finish closes this one as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			// App-wide setup that depends on the logged-in state runs after home has been started.
			App.getInstance().initAfterLogin();

		} else {

			MsgUtil.showToast(UserAuthActivity.this.getBaseContext(),
					serverResponse.getRespMsg());

		}

	}

	// --------------- 异步数据处理End ---------------

}
