/*
 * Plain data object for one event in a list: ids, creator, text, status strings, colors, time and
 * location, each with a getter and setter and no logic or checks.
 */
package com.pririvel.app.bean;

import java.util.List;

public class EventListVo {

    private String eventId;

    private String cardId;

    private String cardImgId;

    private String imgId;

    private String creatorDisplayName;

    private String creatorIconId;

    private String eventName;

    private String eventDesc;

    /**
     * Every status and flag field below is a String, so callers compare text and a null value
     * matches no expected code.
     */
    private String payType;

    private String eventStatus;

    private String inviteStatus;

    private String eventUserStatus;

    private String signFlag;

    private String rewardStatus;

    /**
     * Long rather than long, so it can be null; unboxing a null time into a long throws
     * NullPointerException.
     */
    private Long time;

    private String location;

    private String videoId;

    private String voiceId;

    /**
     * Colors are kept as strings; nothing here checks their format.
     */
    private String cardFontColor;

    private String cardBgColor;

    private String cardFontBgColor;

    /**
     * A String flag, not a boolean, so callers compare its text.
     */
    private String isDisplayHeadIcon;

    /**
     * Null until set; the setter stores the given list itself, so later changes to that list show
     * through this object.
     */
    private List<Long> timeList;

    /**
     * Null until set; getter and setter pass the list reference directly without copying.
     */
    private List<String> locationList;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardImgId() {
        return cardImgId;
    }

    public void setCardImgId(String cardImgId) {
        this.cardImgId = cardImgId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getCreatorDisplayName() {
        return creatorDisplayName;
    }

    public void setCreatorDisplayName(String creatorDisplayName) {
        this.creatorDisplayName = creatorDisplayName;
    }

    public String getCreatorIconId() {
        return creatorIconId;
    }

    public void setCreatorIconId(String creatorIconId) {
        this.creatorIconId = creatorIconId;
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

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public String getEventUserStatus() {
        return eventUserStatus;
    }

    public void setEventUserStatus(String eventUserStatus) {
        this.eventUserStatus = eventUserStatus;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(String rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getCardFontColor() {
        return cardFontColor;
    }

    public void setCardFontColor(String cardFontColor) {
        this.cardFontColor = cardFontColor;
    }

    public String getCardBgColor() {
        return cardBgColor;
    }

    public void setCardBgColor(String cardBgColor) {
        this.cardBgColor = cardBgColor;
    }

    public String getCardFontBgColor() {
        return cardFontBgColor;
    }

    public void setCardFontBgColor(String cardFontBgColor) {
        this.cardFontBgColor = cardFontBgColor;
    }

    public String getIsDisplayHeadIcon() {
        return isDisplayHeadIcon;
    }

    public void setIsDisplayHeadIcon(String isDisplayHeadIcon) {
        this.isDisplayHeadIcon = isDisplayHeadIcon;
    }

    public List<Long> getTimeList() {
        // Returns the stored list itself, so a caller adding or removing times changes this
        // object.
        return timeList;
    }

    public void setTimeList(List<Long> timeList) {
        this.timeList = timeList;
    }

    public List<String> getLocationList() {
        // Returns the stored list itself, so changes by a caller affect this object.
        return locationList;
    }

    public void setLocationList(List<String> locationList) {
        this.locationList = locationList;
    }

}
