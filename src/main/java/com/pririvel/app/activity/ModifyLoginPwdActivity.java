/*
 * Lets a user change the login password; the user is identified by the userId extra. Submit checks
 * the inputs locally in a fixed order and toasts the first failure. Only when every check passes
 * does it send the old and new passwords through UserManager. The reply on activityHandler hides
 * the dialog and either finishes with a success toast or shows the server's error.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

/**
 * 修改登录密码
 */
public class ModifyLoginPwdActivity extends BaseActivity {

    private class HandlerMessage {
        public static final int MODIFY_PASSWORD = 1;
    }

    private EditText oldPwd;
    private EditText newPwd;
    private EditText confirmPwd;
    private TextView submit;

    private String userId;

    private UserManager userManager = UserManager.getInstance();

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HandlerMessage.MODIFY_PASSWORD:
                    modifyPassword((ServerResponse) msg.obj);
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
        setContentView(R.layout.activity_modify_login_pwd);
        initSimpleTitle(getString(R.string.title_modify_login_pwd));

        initData();
        initView();
    }

    private void initData() {
        this.userId = getIntent().getStringExtra("userId");
    }

    private void initView() {
        this.oldPwd = (EditText) findViewById(R.id.modify_login_pwd_old);
        this.newPwd = (EditText) findViewById(R.id.modify_login_pwd_new);
        this.confirmPwd = (EditText) findViewById(R.id.modify_login_pwd_confirm);
        this.submit = (TextView) findViewById(R.id.modify_login_pwd_submit);

        this.submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither field is trimmed. The old password is only checked for being blank; for
                // the new one, spaces count toward the length and then trip the whitespace rule.
                String oldPassword = oldPwd.getText().toString();
                String pwd = newPwd.getText().toString();

                if (StringUtil.isBlank(oldPassword)) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_empty_error));
                    return;
                }

                // The accepted length is 6 to 30 characters inclusive. For example, 5 characters
                // fail here and 31 fail the next check.
                if (pwd.length() < 6) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_length_min_error));
                    return;
                }

                if (pwd.length() > 30) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_length_max_error));
                    return;
                }

                if (StringUtil.containsWhitespace(pwd)) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_whitespace_error));
                    return;
                }

                // A password is rejected whenever StringUtil.isSameChars reports true for it.
                if (StringUtil.isSameChars(pwd)) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_same_char_error));
                    return;
                }

                // The confirmation is compared last, so an invalid new password reports its rule
                // error before any mismatch is reported.
                if (!pwd.equals(confirmPwd.getText().toString())) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_pwd_confirm_error));
                    return;
                }

                showLoadingDialog(getString(R.string.loading));
                userManager.modifyPassword(getBaseContext(), activityHandler, HandlerMessage.MODIFY_PASSWORD, userId, oldPassword, pwd);
            }
        });
    }

    private void modifyPassword(ServerResponse serverResponse) {
        // The dialog is hidden before branching, so it closes on both outcomes.
        hideLoadingDialog();

        if (serverResponse.isSuccess()) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.success));
            // The screen finishes only on success; on failure it stays open with the entered
            // fields kept for another try.
            finish();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

}
