/*
 * Mutable holder for shared content: title, text, link, and an image as bitmap, path or URL.
 */
package com.pririvel.app.activity;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public class ShareBean {

    public String title;

    public String content;

    public String shareUrl;

    public Bitmap imgBm;

    public String imgPath;

    public String imgUrl;

}
