/*
 * Runs a third-party platform login through ShareSDK and reports the outcome as a
 * ThirdPartyAuthResult sent to a Handler. Each instance is bound to one platform, handler and
 * message code. doAuth looks up the platform by the enum's code, attaches a listener and requests
 * the user's info. Each listener callback builds its own result and delivers it with the same
 * message code, so the handler tells outcomes apart by respCode.
 */
package com.pririvel.app.manager;

import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.pririvel.app.App;
import com.pririvel.app.bean.ThirdPartyAuthResult;
import com.pririvel.app.enums.PlatformEnum;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.util.HandlerUtil;

import java.util.HashMap;

/**
 * 第三方授权(微信/QQ), 结果以ThirdPartyAuthResult交给handler
 */
public class ThirdPartyAuthManager {

    private static final String TAG = ThirdPartyAuthManager.class.getSimpleName();

    /**
     * Fixed at construction and read by the listener when ShareSDK calls back, so one instance
     * reports to one handler and message code.
     */
    private PlatformEnum type;
    private Handler handler;
    private int handlerMsgCode;

    public ThirdPartyAuthManager(PlatformEnum type, Handler handler, int handlerMsgCode) {
        this.type = type;
        this.handler = handler;
        this.handlerMsgCode = handlerMsgCode;
    }

    public void doAuth() {
        Platform platform = ShareSDK.getPlatform(App.getInstance(), type.getCode());
        // The listener is attached before showUser so that no callback can arrive without it.
        platform.setPlatformActionListener(new MobPlatformActionListener());
        /* 使用客户端SSO授权, 并获取用户信息 */
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    private class MobPlatformActionListener implements PlatformActionListener {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.i(TAG, "PlatformActionListener onError");
            t.printStackTrace();
            // Clears the platform's stored account after a failure, so the next doAuth starts a
            // fresh authorization.
            platform.removeAccount();
            ThirdPartyAuthResult obj = new ThirdPartyAuthResult();
            obj.setRespCode(ResponseCode.THRIDPARTY_AUTH_ERROR.getCode());
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> paramHashMap) {
            Log.i(TAG, "PlatformActionListener onComplete");
            // Result values come from the PlatformDb the SDK filled in, not from paramHashMap.
            PlatformDb db = platform.getDb();
            ThirdPartyAuthResult obj = new ThirdPartyAuthResult();
            obj.setRespCode(ResponseCode.SUCCESS.getCode());
            obj.setUserId(db.getUserId());
            obj.setToken(db.getToken());
            obj.setUsername(db.getUserName());
            obj.setUserIcon(db.getUserIcon());
            // Only for WEIXIN is userId also copied into wxOpenId; for other platforms that field
            // stays unset.
            if (type == PlatformEnum.WEIXIN) {
                /* 微信的userId即openid */
                obj.setWxOpenId(db.getUserId());
            }
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i(TAG, "PlatformActionListener onCancel");
            // Same cleanup as onError; the delivered result differs only in respCode.
            platform.removeAccount();
            ThirdPartyAuthResult obj = new ThirdPartyAuthResult();
            obj.setRespCode(ResponseCode.THRIDPARTY_AUTH_CANCEL.getCode());
            HandlerUtil.delivery2Handler(handler, handlerMsgCode, obj);
        }
    }
}
