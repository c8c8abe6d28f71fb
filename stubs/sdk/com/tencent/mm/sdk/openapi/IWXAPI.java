// Stand-in for the WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi.IWXAPI): see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    /** 微信支付: 返回是否已付款 */
    boolean pay(String itemId, Integer price);
}
