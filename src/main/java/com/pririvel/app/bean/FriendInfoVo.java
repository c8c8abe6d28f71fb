/*
 * Plain data object for one friend entry: id, names, icon, level, type, last event name and two
 * flags, each with a getter and setter.
 */
package com.pririvel.app.bean;

public class FriendInfoVo {

    private String userId;

    /**
     * nickname and displayName are separate fields; nothing here falls back from one to the other.
     */
    private String nickname;

    private String displayName;

    private String iconFileId;

    /**
     * Held as a String, so no numeric comparison is possible without parsing.
     */
    private String level;

    /**
     * Held as a String; nothing here checks it against a fixed set of values.
     */
    private String type;

    private String lastEventName;

    /**
     * Flags are Strings, not booleans, so callers compare their text; null matches no expected
     * value.
     */
    private String isSelected;

    /**
     * Also a String; nothing here ties it to isSelected.
     */
    private String isFriend;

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

    public String getDisplayName() {
        return displayName;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastEventName() {
        return lastEventName;
    }

    public void setLastEventName(String lastEventName) {
        this.lastEventName = lastEventName;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

}
