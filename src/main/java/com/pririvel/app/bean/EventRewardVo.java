package com.pririvel.app.bean;

import java.util.Date;

/**
 * Plain data object for one reward entry of an event: who received it, when, what item and its
 * status, with a getter and setter each.
 */
public class EventRewardVo {

    private String userId;

    private String iconFileId;

    private String displayName;

    /**
     * Date is mutable; the getter returns this same instance, so a caller changing it changes this
     * entry.
     */
    private Date rewardTime;

    private String rewardItemName;

    /**
     * Held as a String, so callers compare its text; null matches no expected status.
     */
    private String rewardStatus;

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

    public Date getRewardTime() {
        // Returns the stored Date itself, not a copy.
        return rewardTime;
    }

    public void setRewardTime(Date rewardTime) {
        this.rewardTime = rewardTime;
    }

    public String getRewardItemName() {
        return rewardItemName;
    }

    public void setRewardItemName(String rewardItemName) {
        this.rewardItemName = rewardItemName;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(String rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

}
