// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory), sign-in service.
// WeChat counts as not installed unless a test calls setWXAppInstalled(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory
{
    private static boolean wxAppInstalled;

    public static IWXAPI createWXAPI(Context context, String appId)
    {
        return new IWXAPI()
        {
            @Override
            public boolean isWXAppInstalled()
            {
                return wxAppInstalled;
            }

            @Override
            public boolean registerApp(String appId)
            {
                return wxAppInstalled;
            }
        };
    }

    /**
     * 仅供测试: 设置微信客户端是否已安装
     */
    public static void setWXAppInstalled(boolean installed)
    {
        wxAppInstalled = installed;
    }
}
