/*
 * Plain data object for one participant of an event with display data and three status strings,
 * using getters and setters only.
 */
package com.pririvel.app.bean;

public class EventUserVo {

    private String userId;

    private String iconFileId;

    private String displayName;

    /**
     * Status fields are Strings, so callers compare their text; any of them may be null until set.
     */
    private String eventUserStatus;

    private String rewardStatus;

    /**
     * A String flag, not a boolean; callers compare its text.
     */
    private String signFlag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIconFileId() {
        return iconFileId;
    }

    public void setIconFileId(String iconFileId) {
        this.iconFileId = iconFileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEventUserStatus() {
        return eventUserStatus;
    }

    public void setEventUserStatus(String eventUserStatus) {
        this.eventUserStatus = eventUserStatus;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(String rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }

}
