/*
 * Requests key material from the server. sign sends an empty parameter map to "/system/sign"
 * through RequestExecutor. On a successful reply, the SystemSign body's key id and RSA public key
 * are put into App and persisted as the single SignInfo row. The ServerResponse is then passed to
 * the caller's handler whether or not it succeeded.
 */
package com.pririvel.app.manager;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.pririvel.app.App;
import com.pririvel.app.server.CommonRequest;
import com.pririvel.app.server.RequestExecutor;
import com.pririvel.app.server.RequestParamMap;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.SystemSign;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.dao.SignInfo;

/**
 * 系统管理: 签到
 */
public class SystemManager {

    /* 本地只保存一条秘钥记录 */
    private static final Long SIGN_INFO_ID = 1L;

    private static SystemManager instance = null;

    private SystemManager() {
    }

    public static synchronized SystemManager getInstance() {
        if (instance == null) {
            instance = new SystemManager();
        }
        return instance;
    }

    /**
     * 签到, 获取与服务端通讯所需的秘钥, 结果(ServerResponse)交给handler
     */
    public void sign(Context context, final Handler handler, final int handlerMsgCode) {
        RequestParamMap paramMap = new RequestParamMap();

        CommonRequest commonRequest = new CommonRequest(paramMap, "/system/sign", handler, handlerMsgCode);
        commonRequest.setListener(new Response.Listener<ServerResponse>() {
            @Override
            public void onResponse(ServerResponse response) {
                if (response.isSuccess()) {
                    SystemSign systemSign = response.getBody(SystemSign.class);
                    App.setSignInfo(systemSign.getpKeyId(), systemSign.getRSAPublicKey());
                    // insertOrReplace on the fixed id 1 overwrites the previous key instead of
                    // adding rows.
                    App.getDaoSession().getSignInfoDao().insertOrReplace(
                            new SignInfo(SIGN_INFO_ID, systemSign.getpKeyId(), systemSign.getRSAPublicKey()));
                }
                // Delivered after the key is stored, so code run by the handler already sees the
                // new values in App; unsuccessful responses reach the handler too.
                HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
            }
        });

        RequestExecutor.getInstance(context).execute(commonRequest);
    }
}
