/*
 * Verification-code screen: it shows the masked account, takes a four-digit code from an on-screen
 * numeric keyboard, and sends it to the server to check. A resend button has a countdown: a Timer
 * posts CHANGE_REST_TIME every second to activityHandler, which counts resendRestSeconds down and
 * re-enables resend at zero. Both server calls also report to that handler. After a successful
 * check, method decides the next step: bindMobile and bindEmail return the account and verifyToken
 * to the caller, and any other value opens LoginPwdActivity with the intent data and token.
 * initData must run before initView, because initView reads authType.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.R;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码界面
 *
 */
public class VerifyCodeActivity extends BaseActivity {

	private static final String TAG = VerifyCodeActivity.class.getSimpleName();
	private String authType;
	private String authAccount;
	private String method;
	private String userId;
	private TextView resend;
	private TextView account;
	private LinearLayout verifyCodeLayout;
	private UserManager userManager = UserManager.getInstance();
	private Timer timer;
	/**
	 * Seconds before resend is enabled. It starts at 30 and is reset to 30 after each successful
	 * resend. The first tick fires at once and shows 29; the tick one second later than the one
	 * that showed 0 enables the button, about 30 seconds after the start.
	 */
	private int resendRestSeconds;

	private class HandlerMessage {
		public final static int CHECK_VERIFY_CODE = 1;
		public final static int RESEND_VERIFY_CODE = 2;
		public final static int CHANGE_REST_TIME = 3;
	}

	/**
	 * Runs on the Timer's own thread, so it only posts a message; the UI changes happen in the
	 * handler on the thread that created it.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			HandlerUtil.delivery2Handler(activityHandler, HandlerMessage.CHANGE_REST_TIME, null);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case HandlerMessage.CHECK_VERIFY_CODE:
					hideLoadingDialog();
                    ServerResponse response = (ServerResponse) msg.obj;
                    if (response.isSuccess()){
                        String verifyToken = response.getBody(JSONObject.class).getString("verifyToken");
						// This break leaves the switch, so the LoginPwdActivity path below runs
						// only for other method values.
						if(method.equals("bindMobile")){
							Intent intent = new Intent();
							intent.putExtra("mobileNo", authAccount);
							intent.putExtra("verifyToken", verifyToken);
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
						}
						if(method.equals("bindEmail")){
							Intent intent = new Intent();
							intent.putExtra("email", authAccount);
							intent.putExtra("verifyToken", verifyToken);
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
						}
                        Intent intent = new Intent(getBaseContext(), LoginPwdActivity.class);
                        intent.putExtra("authType", authType);
                        intent.putExtra("authAccount", authAccount);
                        intent.putExtra("method", method);
                        intent.putExtra("userId", userId);
                        intent.putExtra("verifyToken", verifyToken);
                        startActivity(intent);
                        finish();
                    }else{
                        // A failed check empties all four cells so the code is retyped from the
                        // first cell.
                        clearInputVerifyCode();
						MsgUtil.showAlertDialog(VerifyCodeActivity.this, response.getErrorTip());
                    }
					
					break;
					
				case HandlerMessage.RESEND_VERIFY_CODE:
					hideLoadingDialog();
					// Input is cleared whether the resend succeeded or failed.
					clearInputVerifyCode();
					ServerResponse resp = (ServerResponse)msg.obj;
					if(resp.isSuccess()){
						resendRestSeconds = 30;
						resend.setEnabled(false);
						// The button stays disabled; the running timer keeps counting down from
						// the new 30.
						resend.setBackgroundResource(R.drawable.rounded_view_dark_grey_medium_corner);
						resend.setText(getString(R.string.verify_code_resend) + resendRestSeconds);
						MsgUtil.showToast(getBaseContext(), getString(R.string.verify_code_sent));
					}else{
						MsgUtil.showAlertDialog(VerifyCodeActivity.this, resp.getErrorTip());
					}
					break;
					
				case HandlerMessage.CHANGE_REST_TIME:
					// For example, at 1 the tick sets it to 0 and shows 0; the next tick sees 0
					// and takes the else branch.
					if(resendRestSeconds > 0){
						resend.setEnabled(false);
						resendRestSeconds--;
						resend.setText(getString(R.string.verify_code_resend) + resendRestSeconds);
					}
					else{
						resend.setEnabled(true);
						// At zero this branch repeats on every tick, setting the same enabled
						// state again.
						resend.setBackgroundResource(R.drawable.rounded_view_red_medium_corner);
						resend.setText(getString(R.string.verify_code_resend));
					}
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_verify_code);
		initData();
		initSimpleTitle(getString(R.string.title_verify_code));
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks; the Timer thread is not a daemon (false in initData), so it would
		// otherwise keep running.
		timer.cancel();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		authType = intent.getStringExtra("authType");
		authAccount = intent.getStringExtra("authAccount");
		method = intent.getStringExtra("method");
		userId = intent.getStringExtra("userId");
		// The countdown starts on screen entry, so resend is disabled until it first runs out.
		resendRestSeconds = 30;
		timer = new Timer(false);
		// Zero delay, 1000 ms period: one CHANGE_REST_TIME per second.
		timer.schedule(task, 0, 1000l);
	}
	
	/**
     * 初始化界面
     */
    @SuppressWarnings("deprecation")
	private void initView() {
    	verifyCodeLayout = (LinearLayout) findViewById(R.id.verify_code_input);
    	resend = (TextView) findViewById(R.id.verify_code_resend);
    	account = (TextView) findViewById(R.id.verify_code_account);
    	
    	// Any other auth type leaves the account label as the layout set it.
    	if (authType.equals(UserAuthType.手机授权.getCode())) {
    		account.setText(StringUtil.hideMobileNo(authAccount));
		} else if (authType.equals(UserAuthType.邮箱授权.getCode())) {
			account.setText(StringUtil.hideEmail(authAccount));
		}
    	
    	resend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                MobclickAgent.onEvent(VerifyCodeActivity.this, "PAGE_UserAuth_ClickResendCheckCodeBtn");
				showLoadingDialog(getString(R.string.loading));
				userManager.sendVerifyCode(getBaseContext(), activityHandler, HandlerMessage.RESEND_VERIFY_CODE, authType, authAccount);
			}
		});
    	
    	// The first four children of verifyCodeLayout are the code cells, cast to TextView here
    	// and in every input method below.
    	for(int i = 3; i>= 0; i--){
    		TextView et = (TextView)verifyCodeLayout.getChildAt(i);
        	Drawable drawable = getResources().getDrawable(R.drawable.rounded_view_white_medium_corner);
        	drawable.setAlpha(120);
        	et.setBackgroundDrawable(drawable);
    	}
    	
    	Keyboard keyboard = new Keyboard(getBaseContext(), R.drawable.keyboard_numeric);
    	KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
    	keyboardView.setKeyboard(keyboard);
    	keyboardView.setPreviewEnabled(false);
    	keyboardView.setOnKeyboardActionListener(new OnKeyboardActionListener() {
			
			@Override
			public void swipeUp() {
			}
			
			@Override
			public void swipeRight() {
			}
			
			@Override
			public void swipeLeft() {
			}
			
			@Override
			public void swipeDown() {
			}

			@Override
			public void onText(CharSequence text) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onPress(int primaryCode) {
			}
			
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				// Delete clears the rightmost non-blank cell. For example, cells "1","2","",""
				// become "1","","","".
				if(primaryCode == Keyboard.KEYCODE_DELETE){
					for(int i = 3; i >= 0; i--){
						TextView et = (TextView) verifyCodeLayout.getChildAt(i);
						if(StringUtil.isNotBlank(et.getText().toString())){
							et.setText("");
							break;
						}
					}
					
				}else{
					// primaryCode is turned directly into one character and placed in the first
					// blank cell.
					String value = Character.toString((char)primaryCode);
		    		// If all four cells are already filled, no cell is blank and the key is
		    		// ignored.
		    		for(int i = 0; i < 4; i ++){
		    			TextView et = (TextView) verifyCodeLayout.getChildAt(i);
		    			if(StringUtil.isBlank(et.getText().toString())){
		    				et.setText(value);
		    				// Filling cell 3 means all four digits are present, so the check
		    				// request starts automatically with no submit button.
		    				if(i == 3){
                                userManager.checkVerifyCode(getBaseContext(), activityHandler, HandlerMessage.CHECK_VERIFY_CODE, authAccount, getInputVerifyCode());
								Intent intent = new Intent(getBaseContext(), LoginPwdActivity.class);
								intent.putExtra("authType", authType);
								intent.putExtra("authAccount", authAccount);
								showLoadingDialog(getString(R.string.loading));
		    				}
		    				break;
		    			}
		    		}
				}
			}
		});
	}
    
    /**
     * @return 返回输入的验证码
     */
    private String getInputVerifyCode() {
    	// Joins the four cells left to right; a blank cell adds nothing.
    	StringBuffer verifyCode = new StringBuffer();
    	for(int i = 0; i < 4 ; i++){
    		TextView et = (TextView)verifyCodeLayout.getChildAt(i);
    		verifyCode.append(et.getText().toString());
    	}
    	return verifyCode.toString();
    }
    
    /**
     * 清空验证码输入
     */
    private void clearInputVerifyCode() {
    	// Empties all four cells, so the next key press fills cell 0.
    	for(int i = 0; i < 4 ; i++){
    		TextView et = (TextView)verifyCodeLayout.getChildAt(i);
    		et.setText("");
    	}
    }
}
