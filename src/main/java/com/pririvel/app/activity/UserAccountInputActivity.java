/*
 * Collects the phone number or email address a user wants to register with, checks its format, and
 * then asks the server whether that account already exists. `authType` from the launching intent
 * picks the input mode. The text watchers keep `submitFlag` and the arrow icon in step with the
 * input. The submit click stores `authAccount` and calls `queryUserByAccount`, whose reply comes
 * back to `activityHandler` as `QUERY_ACCOUNT`. `queryAccount` then opens the login screen or
 * requests a verification code. The reply to that request arrives as `SEND_VERIFY_CODE` and
 * `sendVerifyCode` opens the code entry screen.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

/**
 * 验证账号
 */
public class UserAccountInputActivity extends BaseActivity {

	private static final String TAG = UserAccountInputActivity.class
			.getSimpleName();

	private LinearLayout userAccountLayout;
	private EditText account;
	private TextView border;
	private ImageView flag;
	private ImageView submit;
	private TextView tip;

	/**
	 * Shared singleton that makes both server requests; their results come back as messages on
	 * activityHandler.
	 */
	private UserManager userManager = UserManager.getInstance();

	/**
	 * Read once in initData and used for the input mode, the submit validation and every intent
	 * started later.
	 */
	private String authType;
	/**
	 * Filled only when submit passes the gate; both async callbacks read it afterwards, so it must
	 * hold the value that was sent.
	 */
	private String authAccount;
	/**
	 * Gate for the submit click, written only by the text watchers and the initial length check.
	 */
	private boolean submitFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_account_input);
		initData();
		initSimpleTitle(getString(R.string.title_account_input));
		initView();
	}

	/**
	 * 	初始化参数
	 */
	private void initData() {
		// If the extra is absent or matches neither auth type, initView attaches no watcher and
		// submitFlag stays false, so submit does nothing.
		authType = getIntent().getStringExtra("authType");
	}

	private void initView() {

		userAccountLayout = (LinearLayout) findViewById(R.id.user_account_layout);
		Drawable background = getResources().getDrawable(
				R.drawable.rounded_view_white_medium_corner);
		// Alpha runs 0 to 255, so 120 leaves the white rounded background a little under half
		// opaque.
		background.setAlpha(120);
		userAccountLayout.setBackgroundDrawable(background);

		submit = (ImageView) findViewById(R.id.user_account_submit);
		tip = (TextView) findViewById(R.id.user_account_tip);
		border = (TextView) findViewById(R.id.user_account_border);
		flag = (ImageView) findViewById(R.id.user_account_mobile_flag);

		flag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgUtil.showToast(UserAccountInputActivity.this
						.getBaseContext(), getString(R.string.mobile_flag_tip));
			}
		});

		account = (EditText) findViewById(R.id.user_account_input);

		if (UserAuthType.手机授权.getCode().equals(authType)) {

			tip.setText(getString(R.string.mobile_input_tip));

			account.setInputType(InputType.TYPE_CLASS_NUMBER);

			// Input is capped at 11 characters, so the ">= 11" checks below can only be true at
			// exactly 11.
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			account.setFilters(filters);

			// Covers any text already in the field before the watcher is attached, since the
			// watcher fires only on later edits.
			if (account.getText().length() >= 11) {
				submit.setImageResource(R.drawable.arrow_right_pink_40_40);
				submitFlag = true;
			}

			account.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					// Only the length is checked here; the real mobile format check runs on submit
					// through StringUtil.isMobileNo.
					if (s.length() >= 11) {
						submit.setImageResource(R.drawable.arrow_right_pink_40_40);
						submitFlag = true;
					} else {
						submit.setImageResource(R.drawable.arrow_right_gray_40_40);
						submitFlag = false;
					}
				}
			});

		} else if (UserAuthType.邮箱授权.getCode().equals(authType)) {

			tip.setText(getString(R.string.email_input_tip));

			account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			account.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					String[] arrayAt = s.toString().split("@");

					if (arrayAt.length == 2) {

						String[] arrayPoint = arrayAt[1].split("\\.");

						// The domain needs at least one dot with text after it: "b.c" splits into
						// two parts and enables submit, while "b." splits into one and does not.
						if (arrayPoint.length >= 2) {
							submit.setImageResource(R.drawable.arrow_right_pink_40_40);
							submitFlag = true;
						} else {
							submit.setImageResource(R.drawable.arrow_right_gray_40_40);
							submitFlag = false;
						}

					} else {
						submit.setImageResource(R.drawable.arrow_right_gray_40_40);
						submitFlag = false;
					}

				}
			});

			// The phone flag icon and its border only apply to phone input, so they are hidden for
			// email.
			flag.setVisibility(View.GONE);
			border.setVisibility(View.GONE);

		}

		submit = (ImageView) findViewById(R.id.user_account_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// When the flag is false the click is silently ignored, with no toast.
				if (submitFlag) {

					// Saved to the field rather than a local because queryAccount and
					// sendVerifyCode read it when their responses arrive.
					authAccount = account.getText().toString();

					// 手机号码验证
					if (UserAuthType.手机授权.getCode().equals(authType)) {

						if (!StringUtil.isMobileNo(authAccount)) {

							MsgUtil.showToast(UserAccountInputActivity.this
									.getBaseContext(), getString(R.string.mobile_error));

							return;
						}

						// 邮箱验证
					} else if (UserAuthType.邮箱授权.getCode().equals(authType)) {

						// Length is checked before format, so a 65-character address shows the
						// length error even if it would also fail isEmail.
						if (authAccount.length() > 64) {

							MsgUtil.showToast(UserAccountInputActivity.this
									.getBaseContext(), getString(R.string.email_length_error));

							return;
						}

						if (!StringUtil.isEmail(authAccount)) {

							MsgUtil.showToast(UserAccountInputActivity.this
									.getBaseContext(), getString(R.string.email_error));

							return;
						}

					}

					// 注册
					showLoadingDialog(getString(R.string.loading));
					// The loading dialog stays up until activityHandler receives QUERY_ACCOUNT.
					userManager.queryUserByAccount(
							UserAccountInputActivity.this.getBaseContext(),
							activityHandler, HandlerMessage.QUERY_ACCOUNT,
							authType, authAccount);

				}

			}
		});
	}

	// --------------- 异步数据处理Start ---------------

	private class HandlerMessage {

		// 检测账号
		public static final int QUERY_ACCOUNT = 2;
		// 发送验证码
		public static final int SEND_VERIFY_CODE = 1;

	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The dialog is dismissed before dispatch, so it closes on success and failure alike.
			// The follow-up verify-code request runs without a dialog.
			hideLoadingDialog();

			// Every message handled here is expected to carry a ServerResponse in obj.
			ServerResponse serverResponse = (ServerResponse) msg.obj;

			switch (msg.what) {

			// 检测账号
			case HandlerMessage.QUERY_ACCOUNT:
				queryAccount(serverResponse);
				break;

			// 发送验证码
			case HandlerMessage.SEND_VERIFY_CODE:
				sendVerifyCode(serverResponse);
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any dialog still showing when the user comes back from a screen this activity
		// started.
		hideLoadingDialog();
	}

	/**
	 * 发送验证码
	 * 
	 * @param serverResponse
	 */
	private void sendVerifyCode(ServerResponse serverResponse) {

		// Opens code entry in register mode with the same auth type and account, so the next
		// screen knows what was verified.
		if (serverResponse.isSuccess()) {

			Intent intent = new Intent(this.getBaseContext(),
					VerifyCodeActivity.class);
			intent.putExtra("authType", authType);
			intent.putExtra("authAccount", authAccount);
			intent.putExtra("method", "register");
			startActivity(intent);

		} else {

			MsgUtil.showAlertDialog(UserAccountInputActivity.this,
					serverResponse.getErrorTip());

		}

	}

	/**
	 * 检测该账号是否已经注册
	 */
	protected void queryAccount(ServerResponse serverResponse) {

		if (serverResponse.isSuccess()) {

			UserResult userResult = serverResponse
					.getBody(UserResult.class);

			// An existing account that already has a password goes to the login screen with its
			// user id.
			if (BooleanEnum.是.getCode().equals(userResult.getHasPassword())) {

				Intent intent = new Intent(this.getBaseContext(),
						LoginActivity.class);
				intent.putExtra("userId", userResult.getId());
				intent.putExtra("authType", authType);
				intent.putExtra("authAccount", authAccount);
				startActivity(intent);

			} else {

				// An existing account without a password is treated like a new one and gets a
				// verification code.
				userManager.sendVerifyCode(this.getBaseContext(),
						activityHandler, HandlerMessage.SEND_VERIFY_CODE,
						authType, authAccount);

			}

		} else if (serverResponse.getRespCode().equals(
				ResponseCode.USER_DOES_NOT_EXIST.getCode())) {

			// A "user does not exist" error is the expected path for a new registration, not a
			// failure, so it also requests a code.
			userManager.sendVerifyCode(this.getBaseContext(), activityHandler,
					HandlerMessage.SEND_VERIFY_CODE, authType, authAccount);

		} else {

			// Any other error code is shown to the user and the flow stops here.
			MsgUtil.showAlertDialog(UserAccountInputActivity.this,
					serverResponse.getErrorTip());

		}

	}

	// --------------- 异步数据处理End ---------------

}
