/*
 * Carries the full description of one event. It groups basic details, time and location voting
 * settings with their options, creator data, the joined users, card styling and reward-related
 * values. Each field is reached only through its own getter and setter, with no checks and no
 * copying. A List or Date handed out is therefore the stored object itself, and changes made to it
 * show up here. Because the class implements Serializable, it can go through Java serialization,
 * provided every object in its lists can too.
 */
package com.pririvel.app.server.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EventResult implements Serializable{
	/**
	 * 活动基本信息
	 */
	private String id;
	private String eventName;
	private String eventDesc;
	/**
	 * Type and pay type are plain String codes. Any check against them is a string comparison, and
	 * null means the value was never set.
	 */
	private String eventType;
	private String payType;
	
	private String imgId;
	private String voiceId;
	private String videoId;
	private String cardId;
	
	private String rewardTemplateId;
	private String shortUrl;
	/**
	 * Stored as a Date, while EventSimpleResult holds its event time as a Long. Moving a value
	 * between the two classes needs a conversion such as Date.getTime().
	 */
	private Date eventTime;
	private String location;
	private String status;
	
	/**
	 * 定时投票属性
	 */
	private String timeVoteFlag;
	/**
	 * The vote flags, modes and create-new settings are all Strings rather than booleans. Callers
	 * compare them with equals, and a null means the value was absent.
	 */
	private String timeVoteMode;
	private String isCreateNewTime;
	
	/**
	 * 定点投票属性
	 */
	private String locationVoteFlag;
	private String locationVoteMode;
	private String isCreateNewLocation;
	
	private String needAudit;
	private String userLimit;
	/**
	 * Boxed so it can be null. Assigning it to an int unboxes it and throws NullPointerException
	 * when it is unset.
	 */
	private Integer maxUser;
	
	/**
	 * 创建属性
	 */
	private String creatorId;
	private Date createdTime;
	
	private Date publishTime;
	private Date pengTime;
	
	
	/**
	 * 参见活动的用户信息
	 */
	private String userId;
	private String eventUserStatus;
	/**
	 * Time options and location options each get their own list of EventVoteResult. Either list
	 * stays null until a setter or deserializer fills it.
	 */
	private List<EventVoteResult> timeVoteBeanList;
	private List<EventVoteResult> locationVoteBeanList;
	/**
	 * The elements are EventUserResult, a subclass of UserResult. For this object to serialize,
	 * those entries must be serializable as well.
	 */
	private List<EventUserResult> userBeanList;
	
	/**
	 * 额外扩展属性
	 */
	private String creatorNickName;
	/**
	 * A String, not a boolean. Comparing it to the current user is left to the reader, using
	 * creatorId or this flag.
	 */
	private String isCreator;
	private String cardImgId;
	private String cardFontColor;
	
	
	/**
	 * Both counts are boxed Integers that may be null. Arithmetic such as pengUserCount +
	 * confirmUserCount unboxes them and throws NullPointerException if either is unset.
	 */
	private Integer pengUserCount;
	private Integer confirmUserCount;
	
	/**
	 * 发送奖励相关
	 */
	private Integer minRewardUserCount;
	/**
	 * Another Date, so it carries the same shared-reference behaviour as the other time fields.
	 */
	private Date pengAvailTime;
	
	/**
	 * These share their names with the per-user fields in EventUserResult. Here they belong to the
	 * event object, while each participant's values live in userBeanList.
	 */
	private String rewardStatus;
	private String signFlag;
	

	private String creatorDisplayName;
	private String creatorIconId;
	
	/**
	 * Colour values are stored exactly as given. This class sets no format, so whoever parses them
	 * for display must cope with null or malformed text.
	 */
	private String cardBgColor;
	private String cardIntroFontColor;
	private String cardIntroBgColor;
	
	/**
	 * Display switches are kept as Strings, in the same way as the other flags.
	 */
	private String isDisplayEventDesc;
	private String isDisplayHeadIcon;

	
	/**
	 * The id is a String here, whereas EventSimpleResult holds eventId and cardId as Longs. A
	 * value crossing between them needs String.valueOf or Long.valueOf.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getRewardTemplateId() {
		return rewardTemplateId;
	}
	public void setRewardTemplateId(String rewardTemplateId) {
		this.rewardTemplateId = rewardTemplateId;
	}
	public String getShortUrl() {
		return shortUrl;
	}
	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}
	/**
	 * Returns the stored Date itself. A caller that calls setTime on it also changes this event's
	 * time.
	 */
	public Date getEventTime() {
		return eventTime;
	}
	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	/**
	 * May return null. Use the Integer directly or check it before unboxing.
	 */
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
	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public Date getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(Date publishTime) {
		this.publishTime = publishTime;
	}
	public Date getPengTime() {
		return pengTime;
	}
	public void setPengTime(Date pengTime) {
		this.pengTime = pengTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getEventUserStatus() {
		return eventUserStatus;
	}
	public void setEventUserStatus(String eventUserStatus) {
		this.eventUserStatus = eventUserStatus;
	}
	/**
	 * Returns the stored list. Adding or removing entries through it changes this event's options
	 * directly.
	 */
	public List<EventVoteResult> getTimeVoteBeanList() {
		return timeVoteBeanList;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, so the caller and this object share
	 * later changes.
	 */
	public void setTimeVoteBeanList(List<EventVoteResult> timeVoteBeanList) {
		this.timeVoteBeanList = timeVoteBeanList;
	}
	public List<EventVoteResult> getLocationVoteBeanList() {
		return locationVoteBeanList;
	}
	public void setLocationVoteBeanList(List<EventVoteResult> locationVoteBeanList) {
		this.locationVoteBeanList = locationVoteBeanList;
	}
	public List<EventUserResult> getUserBeanList() {
		return userBeanList;
	}
	public void setUserBeanList(List<EventUserResult> userBeanList) {
		this.userBeanList = userBeanList;
	}
	public String getCreatorNickName() {
		return creatorNickName;
	}
	public void setCreatorNickName(String creatorNickName) {
		this.creatorNickName = creatorNickName;
	}
	public String getIsCreator() {
		return isCreator;
	}
	public void setIsCreator(String isCreator) {
		this.isCreator = isCreator;
	}
	public String getCardImgId() {
		return cardImgId;
	}
	public void setCardImgId(String cardImgId) {
		this.cardImgId = cardImgId;
	}
	public String getCardFontColor() {
		return cardFontColor;
	}
	public void setCardFontColor(String cardFontColor) {
		this.cardFontColor = cardFontColor;
	}
	public Integer getPengUserCount() {
		return pengUserCount;
	}
	public void setPengUserCount(Integer pengUserCount) {
		this.pengUserCount = pengUserCount;
	}
	public Integer getConfirmUserCount() {
		return confirmUserCount;
	}
	public void setConfirmUserCount(Integer confirmUserCount) {
		this.confirmUserCount = confirmUserCount;
	}
	public Integer getMinRewardUserCount() {
		return minRewardUserCount;
	}
	public void setMinRewardUserCount(Integer minRewardUserCount) {
		this.minRewardUserCount = minRewardUserCount;
	}
	public Date getPengAvailTime() {
		return pengAvailTime;
	}
	public void setPengAvailTime(Date pengAvailTime) {
		this.pengAvailTime = pengAvailTime;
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
	public String getCardBgColor() {
		return cardBgColor;
	}
	public void setCardBgColor(String cardBgColor) {
		this.cardBgColor = cardBgColor;
	}
	public String getCardIntroFontColor() {
		return cardIntroFontColor;
	}
	public void setCardIntroFontColor(String cardIntroFontColor) {
		this.cardIntroFontColor = cardIntroFontColor;
	}
	public String getCardIntroBgColor() {
		return cardIntroBgColor;
	}
	public void setCardIntroBgColor(String cardIntroBgColor) {
		this.cardIntroBgColor = cardIntroBgColor;
	}
	public String getIsDisplayEventDesc() {
		return isDisplayEventDesc;
	}
	public void setIsDisplayEventDesc(String isDisplayEventDesc) {
		this.isDisplayEventDesc = isDisplayEventDesc;
	}
	public String getIsDisplayHeadIcon() {
		return isDisplayHeadIcon;
	}
	public void setIsDisplayHeadIcon(String isDisplayHeadIcon) {
		this.isDisplayHeadIcon = isDisplayHeadIcon;
	}
}
