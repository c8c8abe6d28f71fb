/*
 * Carries the input for creating an event: text fields, enum-typed choices, an optional fixed time
 * and location, and lists of candidate times and locations for voting. Every field has a getter
 * and setter that store or return the value as given, with no validation, defaults or cross-field
 * checks. EventModifyReq adds an eventId and wraps each vote option in EventVoteManageVo. This
 * request instead holds its candidates as bare Dates and Strings, so they carry no vote ids.
 */
package com.pririvel.app.bean;

import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventPayType;
import com.pririvel.app.enums.EventType;
import com.pririvel.app.enums.EventVoteMode;

import java.util.Date;
import java.util.List;

/**
 * 创建活动
 */
public class EventCreateReq {

    /**
     * The card, creator and media (voice, video) are held only as String identifiers, which this
     * class never resolves.
     */
    private String cardId;

    private String eventName;
    
    private String eventDesc;
    
    private EventType eventType;
    
    private EventPayType payType;
    
    /**
     * Each voting switch is a BooleanEnum rather than a boolean, so it can also be null. Nothing
     * here ties timeVoteFlag to timeVoteMode, eventTime or timeVoteList, so a request may set the
     * flag with an empty list, or the reverse.
     */
    private BooleanEnum timeVoteFlag;
    
    private EventVoteMode timeVoteMode;
    
    private Date eventTime;
    
    private BooleanEnum isCreateNewTime;
    
    /**
     * The location settings mirror the time settings field for field: a fixed location String plus
     * a locationVoteList of candidate Strings, with the same lack of cross-checks.
     */
    private BooleanEnum locationVoteFlag;
    
    private EventVoteMode locationVoteMode;
    
    private String location;
    
    private BooleanEnum isCreateNewLocation;
    
    private BooleanEnum needAudit;
    
    /**
     * userLimit and maxUser are independent fields, and setting one changes neither. maxUser is
     * boxed, so an unset limit is null rather than 0.
     */
    private BooleanEnum userLimit;

    private Integer maxUser;

    private String creatorId;

    private String voiceId;

    private String videoId;

    /**
     * The getter returns the stored list itself, not a copy, so adding to it alters this request.
     * The list and its Date elements are shared with whoever set them.
     */
    private List<Date> timeVoteList;

    private List<String> locationVoteList;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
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

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventPayType getPayType() {
        return payType;
    }

    public void setPayType(EventPayType payType) {
        this.payType = payType;
    }

    public BooleanEnum getTimeVoteFlag() {
        return timeVoteFlag;
    }

    public void setTimeVoteFlag(BooleanEnum timeVoteFlag) {
        this.timeVoteFlag = timeVoteFlag;
    }

    public EventVoteMode getTimeVoteMode() {
        return timeVoteMode;
    }

    public void setTimeVoteMode(EventVoteMode timeVoteMode) {
        this.timeVoteMode = timeVoteMode;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public BooleanEnum getIsCreateNewTime() {
        return isCreateNewTime;
    }

    public void setIsCreateNewTime(BooleanEnum isCreateNewTime) {
        this.isCreateNewTime = isCreateNewTime;
    }

    public BooleanEnum getLocationVoteFlag() {
        return locationVoteFlag;
    }

    public void setLocationVoteFlag(BooleanEnum locationVoteFlag) {
        this.locationVoteFlag = locationVoteFlag;
    }

    public EventVoteMode getLocationVoteMode() {
        return locationVoteMode;
    }

    public void setLocationVoteMode(EventVoteMode locationVoteMode) {
        this.locationVoteMode = locationVoteMode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public BooleanEnum getIsCreateNewLocation() {
        return isCreateNewLocation;
    }

    public void setIsCreateNewLocation(BooleanEnum isCreateNewLocation) {
        this.isCreateNewLocation = isCreateNewLocation;
    }

    public BooleanEnum getNeedAudit() {
        return needAudit;
    }

    public void setNeedAudit(BooleanEnum needAudit) {
        this.needAudit = needAudit;
    }

    public BooleanEnum getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(BooleanEnum userLimit) {
        this.userLimit = userLimit;
    }

    public Integer getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(Integer maxUser) {
        this.maxUser = maxUser;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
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

    public List<Date> getTimeVoteList() {
        return timeVoteList;
    }

    public void setTimeVoteList(List<Date> timeVoteList) {
        this.timeVoteList = timeVoteList;
    }

    public List<String> getLocationVoteList() {
        return locationVoteList;
    }

    public void setLocationVoteList(List<String> locationVoteList) {
        this.locationVoteList = locationVoteList;
    }

}
