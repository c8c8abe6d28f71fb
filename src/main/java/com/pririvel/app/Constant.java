/*
 * Holds app-wide constants; the nested Url class builds its download link once, from App's
 * download server URL, when Url is first used.
 */
package com.pririvel.app;

/**
 * 常量
 */
public class Constant {

    /* 数据库名称 */
    public static final String DB_NAME = "pririvel-db";

    /* 微信开放平台 AppID (发布时填写) */
    public static final String WEIXIN_APP_ID = "";

    /* 未配置渠道时使用的默认渠道 */
    public static final String DEFAULT_CHANNEL = "official";

    public static class Url {

        /* 最新版本APK下载地址, 来自下载服务器设置 */
        public static final String DOWNLOAD_LINK = App.getDownloadServerURL() + "/download/pririvel.apk";
    }
}
