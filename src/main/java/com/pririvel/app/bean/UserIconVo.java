package com.pririvel.app.bean;

/**
 * Plain data object for one user icon entry; getDisplayName falls back to the nickname.
 */
public class UserIconVo {

    private String userId;

    private String nickname;

    private String displayName;

    private String iconFileId;

    /**
     * Primitive int, so it reads as 0 until set.
     */
    private int imgResId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** 显示名, 未设置时为昵称 (ChatSettingActivity 只设置昵称) */
    public String getDisplayName() {
        // Only null triggers the fallback: an empty displayName is returned as is, and with both
        // fields null the result is null.
        return displayName == null ? nickname : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconFileId() {
        return iconFileId;
    }

    public void setIconFileId(String iconFileId) {
        this.iconFileId = iconFileId;
    }

    public int getImgResId() {
        return imgResId;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

}
