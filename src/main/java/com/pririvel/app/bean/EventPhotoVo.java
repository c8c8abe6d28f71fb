/*
 * Plain data object holding one image id for an event photo.
 */
package com.pririvel.app.bean;

public class EventPhotoVo {

    private String imgId;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

}
