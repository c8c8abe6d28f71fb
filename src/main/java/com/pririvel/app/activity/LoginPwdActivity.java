/*
 * Collects a new login password, checks it locally, and hands it to LoginPwdConfirmActivity
 * together with authType, authAccount, method, userId and verifyToken from its own intent. No
 * request is made here, and those extras are forwarded unchanged. The checks run in order: length,
 * whitespace, then same characters. The first failure shows a toast and stops, and the screen
 * stays open after forwarding, so Back returns to it.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririvel.app.R;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

/**
 * 登录密码视图
 */
public class LoginPwdActivity extends BaseActivity {

	private static final String TAG = LoginPwdActivity.class.getSimpleName();

	private EditText loginPwd;
	private ImageView loginPwdSubmit;

	private LinearLayout loginPwdLayout;

	/** 验证方式 */
	private String authType;
	
	/** 手机号、邮箱*/
	private String authAccount;

	/** 验证方法 */
	private String method;

	/** 用户ID */
	private String userId;
	
	/** 验证令牌 */
	private String verifyToken;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login_pwd);
		initSimpleTitle(getString(R.string.title_login_pwd));

		initData();
		initView();
	}

	/**
	 * Every value is copied straight from the intent; any missing extra is null and is forwarded
	 * as null.
	 */
	private void initData() {
		Intent intent = getIntent();
		this.authType = intent.getStringExtra("authType");
		this.authAccount = intent.getStringExtra("authAccount");
		this.method = intent.getStringExtra("method");
		this.userId = intent.getStringExtra("userId");
		this.verifyToken = intent.getStringExtra("verifyToken");
	}

	private void initView() {
		this.loginPwd = (EditText) findViewById(R.id.login_pwd);
		this.loginPwdSubmit = (ImageView) findViewById(R.id.login_pwd_submit);
		this.loginPwdLayout = (LinearLayout) findViewById(R.id.login_pwd_layout);

		Drawable drawable = getResources().getDrawable(R.drawable.rounded_view_white_medium_corner);
		drawable.setAlpha(120);
		// The translucent white background is applied to the surrounding layout rather than to the
		// field.
		this.loginPwdLayout.setBackgroundDrawable(drawable);

		this.loginPwdSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = loginPwd.getText().toString();
				// Lengths from 6 to 30 are accepted: a 5-character password fails here, and a
				// 31-character one fails the next check.
				if(pwd.length() < 6){
					MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_length_min_error));
					return ;
				}

				if(pwd.length() > 30){
					MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_length_max_error));
					return ;
				}
				
				// Runs only after the length checks pass, so at most one toast is shown per click.
				if(StringUtil.containsWhitespace(pwd)){
					MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_whitespace_error));
					return ;
				}

				if(StringUtil.isSameChars(pwd)){
					MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_same_char_error));
					return ;
				}

				Intent intent = new Intent(getBaseContext(), LoginPwdConfirmActivity.class);
				intent.putExtra("authType", authType);
				intent.putExtra("authAccount", authAccount);
				intent.putExtra("method", method);
				// The text is read from the field again; it is the value that passed every check
				// above.
				intent.putExtra("pwd", loginPwd.getText().toString());
				intent.putExtra("userId", userId);
				intent.putExtra("verifyToken", verifyToken);
				startActivity(intent);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
}
