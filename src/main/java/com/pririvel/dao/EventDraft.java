/*
 * Holds an unpublished event's settings as a mutable bean: owner, name, description, pay type,
 * media and card ids, the time and location voting settings, and the audit and membership limits.
 * DaoSession registers EventDraftDao for this class, so these are the objects the session's
 * insert, load and update calls take for drafts. Every getter returns what the constructor or its
 * setter last stored.
 */
package com.pririvel.dao;

public class EventDraft {

    /**
     * Boxed Long, so a draft built with the no-argument constructor has a null id rather than 0.
     */
    private Long id;
    private String userId;
    private String eventName;
    private String eventDesc;
    private String payType;
    private String imgId;
    private String voiceId;
    private String videoId;
    private String cardId;
    /**
     * The vote, audit and limit settings are stored as any String the caller gives, null included;
     * nothing here checks them.
     */
    private String timeVoteFlag;
    private String timeVoteMode;
    private String isCreateNewTime;
    private String locationVoteFlag;
    private String locationVoteMode;
    private String isCreateLocation;
    private String needAudit;
    private String userLimit;
    /**
     * Boxed, so it may be null; unboxing it into an int when unset throws NullPointerException.
     */
    private Integer maxUser;

    public EventDraft() {
    }

    /**
     * Sets only id; the other seventeen fields stay null.
     */
    public EventDraft(Long id) {
        this.id = id;
    }

    /**
     * Takes all eighteen fields in declaration order; because of the run of String parameters, two
     * swapped arguments still compile and land in each other's fields.
     */
    public EventDraft(Long id, String userId, String eventName, String eventDesc, String payType, String imgId, String voiceId, String videoId, String cardId, String timeVoteFlag, String timeVoteMode, String isCreateNewTime, String locationVoteFlag, String locationVoteMode, String isCreateLocation, String needAudit, String userLimit, Integer maxUser) {
        this.id = id;
        this.userId = userId;
        this.eventName = eventName;
        this.eventDesc = eventDesc;
        this.payType = payType;
        this.imgId = imgId;
        this.voiceId = voiceId;
        this.videoId = videoId;
        this.cardId = cardId;
        this.timeVoteFlag = timeVoteFlag;
        this.timeVoteMode = timeVoteMode;
        this.isCreateNewTime = isCreateNewTime;
        this.locationVoteFlag = locationVoteFlag;
        this.locationVoteMode = locationVoteMode;
        this.isCreateLocation = isCreateLocation;
        this.needAudit = needAudit;
        this.userLimit = userLimit;
        this.maxUser = maxUser;
    }

    /**
     * There is no equals or hashCode override, so drafts compare by object identity, not by id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getIsCreateLocation() {
        return isCreateLocation;
    }

    public void setIsCreateLocation(String isCreateLocation) {
        this.isCreateLocation = isCreateLocation;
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

}
