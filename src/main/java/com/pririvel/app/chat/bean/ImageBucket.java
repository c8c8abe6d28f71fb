/*
 * One album grouping for the image picker: a display name, a mutable image list that starts empty,
 * and a style value that can be set but is not read here.
 */
package com.pririvel.app.chat.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册(图片分组)
 */
public class ImageBucket implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bucketName;

    public List<ImageItem> imageList = new ArrayList<ImageItem>();

    private int style;

    public void setStyle(int style) {
        this.style = style;
    }
}
