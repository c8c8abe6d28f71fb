/*
 * Fixed set of four share targets, each carrying an identifier string and a user-facing label,
 * both read-only after construction.
 */
package com.pririvel.app.enums;

/**
 * 第三方平台，code为ShareSDK的平台名
 */
public enum PlatformEnum {
    WEIXIN("Wechat", "微信"),
    WEIXIN_TIMELINE("WechatMoments", "微信朋友圈"),
    QQ("QQ", "QQ"),
    QZONE("QZone", "QQ空间");

    private String code;
    private String desc;

    PlatformEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
