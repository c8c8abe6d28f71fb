/*
 * Plain data object for one incoming friend request: sender, message, icon and status, with
 * getters and setters only.
 */
package com.pririvel.app.bean;

public class FriendRequestVo {

    private String userId;

    private String nickname;

    private String comment;

    private String iconFileId;

    /**
     * Held as a String, so callers compare its text; null until set.
     */
    private String status;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIconFileId() {
        return iconFileId;
    }

    public void setIconFileId(String iconFileId) {
        this.iconFileId = iconFileId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
