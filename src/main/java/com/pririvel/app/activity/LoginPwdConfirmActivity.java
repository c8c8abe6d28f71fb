/*
 * Provides the second password entry for the registration and forgotten-password flows. Extras
 * carry the auth type and account, the method, the first password, the user id and a verify token.
 * Submit compares both entries. In forgetPassword mode it resets the password and, on success,
 * logs in with the new one; otherwise it logs in directly with the verify token. A successful
 * login clears the task, opens HomeActivity or the icon and nickname setup screen, then runs App's
 * post-login initialization.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.dao.UserInfo;

/**
 * 登录密码确认视图（注册、忘记密码）
 */
public class LoginPwdConfirmActivity extends BaseActivity {

    /**
     * Both codes share activityHandler. A successful reset chains into a LOGIN request, so LOGIN
     * handling serves both flows.
     */
    private class HandlerMessage {
        public static final int LOGIN = 1;
        public static final int RESET_PASSWORD = 2;
    }

    private EditText loginPwdConfirm;
    private ImageView loginPwdConfirmSubmit;
    private LinearLayout loginPwdConfirmLayout;

    private String authType;
    private String authAccount;
    /** 验证方法: register / forgetPassword */
    private String method;
    /** 第一次输入的密码 */
    private String pwd;
    private String userId;
    private String verifyToken;

    private UserManager userManager = UserManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.RESET_PASSWORD:
                    resetPassword((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.LOGIN:
                    login((ServerResponse) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login_pwd_confirm);
        initSimpleTitle(getString(R.string.title_login_pwd_confirm));

        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        this.authType = intent.getStringExtra("authType");
        this.authAccount = intent.getStringExtra("authAccount");
        this.method = intent.getStringExtra("method");
        this.pwd = intent.getStringExtra("pwd");
        this.userId = intent.getStringExtra("userId");
        this.verifyToken = intent.getStringExtra("verifyToken");
    }

    private void initView() {
        this.loginPwdConfirm = (EditText) findViewById(R.id.login_pwd_confirm);
        this.loginPwdConfirmSubmit = (ImageView) findViewById(R.id.login_pwd_confirm_submit);
        this.loginPwdConfirmLayout = (LinearLayout) findViewById(R.id.login_pwd_confirm_layout);

        Drawable drawable = getResources().getDrawable(R.drawable.rounded_view_white_medium_corner);
        // Alpha 120 out of 255, about 47% opaque, lets the screen behind show through the white
        // rounded input panel.
        drawable.setAlpha(120);
        this.loginPwdConfirmLayout.setBackgroundDrawable(drawable);

        this.loginPwdConfirmSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entries are compared exactly, without trimming, so a trailing space makes
                // them differ.
                if (!pwd.equals(loginPwdConfirm.getText().toString())) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_confirm_error));
                    return;
                }

                // The dialog stays open across the reset-then-login chain. It is hidden in
                // resetPassword only on failure, and otherwise in login.
                showLoadingDialog(getString(R.string.loading));

                if ("forgetPassword".equals(method)) {
                    userManager.resetPassword(getBaseContext(), activityHandler, HandlerMessage.RESET_PASSWORD, userId, pwd, verifyToken);
                } else {
                    // 注册：带验证令牌登录
                    userManager.login(getBaseContext(), activityHandler, HandlerMessage.LOGIN, authType, authAccount, pwd, verifyToken);
                }
            }
        });
    }

    private void resetPassword(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            // 用新密码登录
            userManager.login(getBaseContext(), activityHandler, HandlerMessage.LOGIN, authType, authAccount, pwd, null);
        } else {
            hideLoadingDialog();
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void login(ServerResponse serverResponse) {
        // The dialog is hidden before branching, so both success and failure end with it closed.
        hideLoadingDialog();

        if (serverResponse.isSuccess()) {
            Intent intent;
            if ("forgetPassword".equals(method)) {
                intent = new Intent(getBaseContext(), HomeActivity.class);
            } else {
                // 新用户设置头像昵称
                UserInfo userInfo = userManager.queryLoginInfo();
                // Prefills the setup screen with the icon and nickname held in the stored login
                // info.
                intent = new Intent(getBaseContext(), UpdateIconNicknameActivity.class);
                intent.putExtra("method", method);
                intent.putExtra("iconFileId", userInfo.getUserIcon());
                intent.putExtra("nickname", userInfo.getNickname());
            }
            // NEW_TASK together with CLEAR_TASK removes this screen and the earlier steps of the
            // flow, so Back does not return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

            // Post-login initialization runs after the next screen is started and this one is
            // finished.
            App.getInstance().initAfterLogin();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

}
