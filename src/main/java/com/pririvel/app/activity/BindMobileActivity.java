/*
 * Binds an account in two steps. Submit checks the typed account and asks the server for a verify
 * code; on success VerifyCodeActivity is opened. When it returns RESULT_OK with a verifyToken, the
 * account is bound to userId and the masked account is handed back as the result. Server replies
 * arrive on activityHandler, which hides the loading dialog and routes each reply by its code.
 * Subclasses change the kind of account by overriding authType, method, layout, title, isValid and
 * putResult.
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
import android.widget.EditText;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

/**
 * 绑定手机号码; BindEmailActivity 以同样的流程绑定邮箱
 */
public class BindMobileActivity extends BaseActivity {

    /**
     * Codes handed to UserManager so that each reply comes back to activityHandler under the
     * matching what.
     */
    private class HandlerMessage {
        public static final int SEND_VERIFY_CODE = 1;
        public static final int BIND_ACCOUNT = 2;
    }

    private class RequestCode {
        public static final int VERIFY_CODE = 1;
    }

    private EditText account;
    private TextView submit;

    private String userId;
    private String authAccount;

    private UserManager userManager = UserManager.getInstance();

    /**
     * Every reply, success or failure, first hides the loading dialog that was shown before the
     * request.
     */
    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoadingDialog();

            switch (msg.what) {
                case HandlerMessage.SEND_VERIFY_CODE:
                    sendVerifyCode((ServerResponse) msg.obj);
                    break;
                case HandlerMessage.BIND_ACCOUNT:
                    bindAccount((ServerResponse) msg.obj);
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
        setContentView(layout());
        initSimpleTitle(title());

        initData();
        initView();
    }

    private void initData() {
        // Forwarded both to VerifyCodeActivity and to the bind request; it is null if the caller
        // put no userId extra.
        this.userId = getIntent().getStringExtra("userId");
    }

    private void initView() {
        this.account = (EditText) findViewById(R.id.bind_account_input);
        this.submit = (TextView) findViewById(R.id.bind_account_submit);

        this.submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field so that sendVerifyCode can forward the same value once the
                // asynchronous reply arrives.
                authAccount = account.getText().toString();

                // isValid shows its own message, so an invalid account simply returns and no
                // request is made.
                if (!isValid(authAccount)) {
                    return;
                }

                showLoadingDialog(getString(R.string.loading));
                userManager.sendVerifyCode(getBaseContext(), activityHandler, HandlerMessage.SEND_VERIFY_CODE,
                        authType().getCode(), authAccount);
            }
        });
    }

    /**
     * On success the account, the type code, the flow name and userId go to VerifyCodeActivity. On
     * failure the server's tip is shown and the page stays open for another try.
     */
    private void sendVerifyCode(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            Intent intent = new Intent(getBaseContext(), VerifyCodeActivity.class);
            intent.putExtra("authType", authType().getCode());
            intent.putExtra("authAccount", authAccount);
            intent.putExtra("method", method());
            intent.putExtra("userId", userId);
            startActivityForResult(intent, RequestCode.VERIFY_CODE);
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed code starts the bind; a verify screen that is cancelled or closed
        // leaves this page as it was.
        if (resultCode == RESULT_OK && requestCode == RequestCode.VERIFY_CODE) {
            // 界面重建后字段已清空, 账号取自输入框 (输入框的文字随界面状态恢复)
            authAccount = account.getText().toString();
            showLoadingDialog(getString(R.string.loading));
            // The token that VerifyCodeActivity returned goes with the bind request, and the last
            // two arguments are passed as null.
            userManager.bindAuthAccount(getBaseContext(), activityHandler, HandlerMessage.BIND_ACCOUNT, userId,
                    authType().getCode(), authAccount, data.getStringExtra("verifyToken"), null, null);
        }
    }

    /**
     * On success the result Intent is filled by putResult and this page closes; on failure it
     * stays open and shows the server's tip.
     */
    private void bindAccount(ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            Intent intent = new Intent();
            putResult(intent, authAccount);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            MsgUtil.showAlertDialog(this, serverResponse.getErrorTip());
        }
    }

    /** 绑定的账号类型 */
    protected UserAuthType authType() {
        return UserAuthType.手机授权;
    }

    /** 交给 VerifyCodeActivity 的流程名 */
    protected String method() {
        return "bindMobile";
    }

    protected int layout() {
        return R.layout.activity_bind_mobile;
    }

    protected String title() {
        return getString(R.string.title_bind_mobile);
    }

    /** 检查账号格式, 不合格时提示 */
    protected boolean isValid(String authAccount) {
        if (!StringUtil.isMobileNo(authAccount)) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.mobile_error));
            return false;
        }
        return true;
    }

    /** 把绑定的账号 (隐藏后) 交回设置页 */
    protected void putResult(Intent intent, String authAccount) {
        // Only the masked form from hideMobileNo is returned under mobileNo, never the raw input.
        intent.putExtra("mobileNo", StringUtil.hideMobileNo(authAccount));
    }
}
