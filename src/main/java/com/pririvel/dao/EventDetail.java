/*
 * Carries one event's full record as a mutable bean: an owner, name, description, media and card
 * ids, time and location with their voting settings, admission limits, status fields and several
 * timestamps. It holds data only. No method reads one field to set another, and each getter
 * returns exactly what the constructor or the matching setter last stored.
 */
package com.pririvel.dao;

public class EventDetail {

    /**
     * Long rather than long, so an object built with the no-argument constructor reports null here
     * instead of 0.
     */
    private Long id;
    /**
     * A second identifier, kept as a String alongside id; nothing in this class ties the two
     * together.
     */
    private String eventId;
    /**
     * From userId through maxUser, except shortUrl, eventTime and location, each field matches an
     * EventDraft field of the same name and type, so a draft's values can be copied across one
     * setter at a time.
     */
    private String userId;
    private String eventName;
    private String eventDesc;
    private String payType;
    private String imgId;
    private String voiceId;
    private String videoId;
    private String cardId;
    private String shortUrl;
    /**
     * Dates are kept by reference: the setter stores the caller's object and the getter returns
     * that same object, so changing it afterwards changes this bean too.
     */
    private java.util.Date eventTime;
    private String location;
    /**
     * These vote and audit settings are plain Strings; the class accepts any value, null included,
     * and does no check, so their meaning and validity lie with the code that reads them.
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
     * Boxed so it can be null; reading it into an int, as in int n = getMaxUser(), throws
     * NullPointerException when nothing was set.
     */
    private Integer maxUser;
    private String eventStatus;
    private String userStatus;
    private String creatorId;
    private java.util.Date createdTime;
    private java.util.Date publishTime;
    private java.util.Date pengTime;

    /**
     * Leaves every field null, so callers fill it through the setters.
     */
    public EventDetail() {
    }

    /**
     * Sets only id and leaves the other twenty-seven fields null.
     */
    public EventDetail(Long id) {
        this.id = id;
    }

    /**
     * Takes all twenty-eight fields by position in declaration order. Many neighbouring parameters
     * are Strings, so swapping two of them, say eventName and eventDesc, still compiles and
     * silently stores each value in the other's field.
     */
    public EventDetail(Long id, String eventId, String userId, String eventName, String eventDesc, String payType, String imgId, String voiceId, String videoId, String cardId, String shortUrl, java.util.Date eventTime, String location, String timeVoteFlag, String timeVoteMode, String isCreateNewTime, String locationVoteFlag, String locationVoteMode, String isCreateLocation, String needAudit, String userLimit, Integer maxUser, String eventStatus, String userStatus, String creatorId, java.util.Date createdTime, java.util.Date publishTime, java.util.Date pengTime) {
        this.id = id;
        this.eventId = eventId;
        this.userId = userId;
        this.eventName = eventName;
        this.eventDesc = eventDesc;
        this.payType = payType;
        this.imgId = imgId;
        this.voiceId = voiceId;
        this.videoId = videoId;
        this.cardId = cardId;
        this.shortUrl = shortUrl;
        this.eventTime = eventTime;
        this.location = location;
        this.timeVoteFlag = timeVoteFlag;
        this.timeVoteMode = timeVoteMode;
        this.isCreateNewTime = isCreateNewTime;
        this.locationVoteFlag = locationVoteFlag;
        this.locationVoteMode = locationVoteMode;
        this.isCreateLocation = isCreateLocation;
        this.needAudit = needAudit;
        this.userLimit = userLimit;
        this.maxUser = maxUser;
        this.eventStatus = eventStatus;
        this.userStatus = userStatus;
        this.creatorId = creatorId;
        this.createdTime = createdTime;
        this.publishTime = publishTime;
        this.pengTime = pengTime;
    }

    /**
     * There is no equals or hashCode override, so two beans with identical fields are still
     * different keys in a HashMap or HashSet.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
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

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public java.util.Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(java.util.Date eventTime) {
        this.eventTime = eventTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public java.util.Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(java.util.Date createdTime) {
        this.createdTime = createdTime;
    }

    public java.util.Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(java.util.Date publishTime) {
        this.publishTime = publishTime;
    }

    public java.util.Date getPengTime() {
        return pengTime;
    }

    public void setPengTime(java.util.Date pengTime) {
        this.pengTime = pengTime;
    }

}
