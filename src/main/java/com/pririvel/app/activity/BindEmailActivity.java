/*
 * Reuses the mobile-binding screen's flow for an email account. It overrides that screen's hooks:
 * auth type, server method name, layout, title, input check and the value put in the result
 * intent.
 */
package com.pririvel.app.activity;

import android.content.Intent;

import com.pririvel.app.R;
import com.pririvel.app.enums.UserAuthType;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

/**
 * 绑定邮箱: 与绑定手机号码同样的流程
 */
public class BindEmailActivity extends BindMobileActivity {

    @Override
    protected UserAuthType authType() {
        return UserAuthType.邮箱授权;
    }

    @Override
    protected String method() {
        return "bindEmail";
    }

    @Override
    protected int layout() {
        return R.layout.activity_bind_email;
    }

    @Override
    protected String title() {
        return getString(R.string.title_bind_email);
    }

    @Override
    protected boolean isValid(String authAccount) {
        // Addresses longer than 64 characters are rejected before the format check. For example, a
        // 70-character address shows the length toast and never reaches StringUtil.isEmail.
        if (authAccount.length() > 64) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.email_length_error));
            return false;
        }

        if (!StringUtil.isEmail(authAccount)) {
            MsgUtil.showToast(getBaseContext(), getString(R.string.email_error));
            return false;
        }
        return true;
    }

    @Override
    protected void putResult(Intent intent, String authAccount) {
        // Only the masked form from hideEmail goes back to the caller, under the key email.
        intent.putExtra("email", StringUtil.hideEmail(authAccount));
    }
}
