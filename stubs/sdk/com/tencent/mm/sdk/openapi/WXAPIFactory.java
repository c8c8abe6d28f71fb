// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory), sign-in and billing service.
// WeChat counts as not installed unless a test calls setWXAppInstalled(true); pay answers unpaid unless a test calls setPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory
{
    private static boolean wxAppInstalled;

    private static boolean paid;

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

            @Override
            public boolean pay(String itemId, Integer price)
            {
                return paid;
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

    /**
     * 仅供测试: 设置微信支付是否答已付款
     */
    public static void setPaid(boolean isPaid)
    {
        paid = isPaid;
    }
}
