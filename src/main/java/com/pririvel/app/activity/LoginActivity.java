/*
 * Password login screen for a user whose profile is stored locally. It reads the user id and auth
 * type and account from the intent, shows the local icon, nickname and level, and sends the
 * password through UserManager. UserManager replies by posting to activityHandler with a
 * HandlerMessage code in what and a ServerResponse in obj. handleMessage passes the reply to login
 * or sendVerifyCode, each of which first hides the loading dialog shown at the click.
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
import android.widget.TextView;

import com.pririvel.app.App;
import com.pririvel.app.R;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.dao.UserInfo;

/**
 * 登录视图
 */
public class LoginActivity extends BaseActivity {

    /**
     * The what codes are given to UserManager and switched on in activityHandler, so they must
     * stay distinct.
     */
    private class HandlerMessage {
        public static final int LOGIN = 1;
        public static final int SEND_VERIFY_CODE = 2;
    }

    private ImageView userIcon;
    private TextView submit;
    private EditText password;
    private TextView forgetPassword;
    private TextView nickname;
    private TextView level;

    private String userId;
    private String authType;
    private String authAccount;

    private UserManager userManager = UserManager.getInstance();

    /**
     * Created as a field of the activity, so it is bound to the main thread and its replies may
     * touch views; the lint annotation silences the non-static inner Handler warning.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.LOGIN:
                    // obj is cast to ServerResponse for both codes.
                    login((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.SEND_VERIFY_CODE:
                    sendVerifyCode((ServerResponse) msg.obj);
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
        setContentView(R.layout.activity_login);

        // initData runs before initView because initView looks up the local user by userId.
        initData();
        initSimpleTitle(getString(R.string.title_login));
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        this.userId = intent.getStringExtra("userId");
        this.authType = intent.getStringExtra("authType");
        this.authAccount = intent.getStringExtra("authAccount");
    }

    private void initView() {
        this.userIcon = (ImageView) findViewById(R.id.login_user_icon);
        this.submit = (TextView) findViewById(R.id.login_submit);
        this.password = (EditText) findViewById(R.id.login_password);

        Drawable drawable = getResources().getDrawable(R.drawable.rounded_view_white_medium_corner);
        // An alpha of 120 out of 255 makes the password field's background translucent.
        drawable.setAlpha(120);
        this.password.setBackgroundDrawable(drawable);

        this.forgetPassword = (TextView) findViewById(R.id.forget_password);
        this.nickname = (TextView) findViewById(R.id.login_nickname);
        this.level = (TextView) findViewById(R.id.login_level);

        // The profile comes from local storage and is keyed by the userId extra, not fetched from
        // the server.
        UserInfo userInfo = userManager.queryLocalUserInfo(userId);
        ImageUtil.loadImg(FileAreaEnum.用户头像, userInfo.getUserIcon(), ImageType.缩略图.getCode(), userIcon, R.drawable.placeholder_head);
        this.nickname.setText(userInfo.getNickname() );
        this.level.setText(userInfo.getCurrentLevelDesc() );

        this.submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = LoginActivity.this.password.getText().toString();
                // A blank password is rejected locally and no request is sent.
                if (StringUtil.isBlank(password)) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_empty_error));
                    return;
                }

                showLoadingDialog(getString(R.string.loading));

                // The password is read from the field again here; it is the same text that passed
                // the blank check.
                userManager.login(getBaseContext(), activityHandler, HandlerMessage.LOGIN, authType, authAccount, LoginActivity.this.password.getText().toString(), null);
            }
        });

        this.forgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getString(R.string.loading));

                // No password is needed here; the request names only the auth type and account.
                userManager.sendVerifyCode(getBaseContext(), activityHandler, HandlerMessage.SEND_VERIFY_CODE, authType, authAccount);
            }
        });
    }

    private void login(ServerResponse serverResponse) {
        hideLoadingDialog();

        if (serverResponse.isSuccess()) {
            Intent intent = new Intent(getBaseContext(), HomeActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task, so Back from the home screen does
            // not return to the login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

            // Post-login initialization runs only after a successful response.
            App.getInstance().initAfterLogin();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    private void sendVerifyCode(ServerResponse serverResponse) {
        hideLoadingDialog();

        if (serverResponse.isSuccess()) {
            Intent intent = new Intent(getBaseContext(), VerifyCodeActivity.class);
            intent.putExtra("authType", authType);
            intent.putExtra("authAccount", authAccount);
            // Along with the other extras, this marks the flow as forgetPassword for
            // VerifyCodeActivity; LoginPwdActivity reads and forwards extras with these same keys.
            intent.putExtra("method", "forgetPassword");
            intent.putExtra("userId", userId);
            startActivity(intent);
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

}
