/*
 * Groups a user id with an event's settings: name, description, card, media ids, voting switches
 * and modes, audit and user-limit choices, and option lists. The switches and modes are kept as
 * Strings rather than the enums EventCreateReq uses, and there is also an image id. Vote options
 * are lists of EventVoteManageVo. Each field has a getter and setter that pass values through
 * unchanged, so instances with null fields are allowed. There are no event time, location or
 * creator id fields, so a fixed time or place can only appear here as a vote option.
 */
package com.pririvel.app.bean;

import java.util.List;

public class EventDraftVo {

    private String userId;

    private String cardId;

    private String eventName;

    private String eventDesc;

    /**
     * eventType and payType, and the flags and modes below, are Strings here, while EventCreateReq
     * holds them as enums. Converting between the two needs an explicit mapping, and this class
     * accepts any text, including null.
     */
    private String eventType;

    private String payType;

    private String imgId;

    private String voiceId;

    private String videoId;

    private String timeVoteFlag;

    private String timeVoteMode;

    private String isCreateNewTime;

    private String locationVoteFlag;

    private String locationVoteMode;

    private String isCreateNewLocation;

    private String needAudit;

    private String userLimit;

    /**
     * Boxed, so null distinguishes an unset limit from 0. Nothing here links it to userLimit.
     */
    private Integer maxUser;

    /**
     * Time and location options share the EventVoteManageVo type. Each entry carries its own
     * voteType String, which this class never compares with the list it sits in.
     */
    private List<EventVoteManageVo> timeVoteBeanList;

    private List<EventVoteManageVo> locationVoteBeanList;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getTimeVoteFlag() {
        return timeVoteFlag;
    }

    public void setTimeVoteFlag(String timeVoteFlag) {
        this.timeVoteFlag = timeVoteFlag;
    }

    public String getTimeVoteMode() {
        return timeVoteMode;
    }

    public void setTimeVoteMode(String timeVoteMode) {
        this.timeVoteMode = timeVoteMode;
    }

    public String getIsCreateNewTime() {
        return isCreateNewTime;
    }

    public void setIsCreateNewTime(String isCreateNewTime) {
        this.isCreateNewTime = isCreateNewTime;
    }

    public String getLocationVoteFlag() {
        return locationVoteFlag;
    }

    public void setLocationVoteFlag(String locationVoteFlag) {
        this.locationVoteFlag = locationVoteFlag;
    }

    public String getLocationVoteMode() {
        return locationVoteMode;
    }

    public void setLocationVoteMode(String locationVoteMode) {
        this.locationVoteMode = locationVoteMode;
    }

    public String getIsCreateNewLocation() {
        return isCreateNewLocation;
    }

    public void setIsCreateNewLocation(String isCreateNewLocation) {
        this.isCreateNewLocation = isCreateNewLocation;
    }

    public String getNeedAudit() {
        return needAudit;
    }

    public void setNeedAudit(String needAudit) {
        this.needAudit = needAudit;
    }

    public String getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(String userLimit) {
        this.userLimit = userLimit;
    }

    public Integer getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(Integer maxUser) {
        this.maxUser = maxUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public List<EventVoteManageVo> getTimeVoteBeanList() {
        return timeVoteBeanList;
    }

    public void setTimeVoteBeanList(List<EventVoteManageVo> timeVoteBeanList) {
        this.timeVoteBeanList = timeVoteBeanList;
    }

    public List<EventVoteManageVo> getLocationVoteBeanList() {
        return locationVoteBeanList;
    }

    public void setLocationVoteBeanList(List<EventVoteManageVo> locationVoteBeanList) {
        this.locationVoteBeanList = locationVoteBeanList;
    }

}
