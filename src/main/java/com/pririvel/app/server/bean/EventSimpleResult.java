/*
 * Holds a lighter view of one event for a current user. It carries identifiers, time and place,
 * media and card references, time and location vote options along with this user's current
 * choices, creator data, statuses and card styling. Unlike EventResult, the event id, card id and
 * event time are Longs, so a value copied between the two classes needs conversion. The class does
 * not implement Serializable. As in the other beans, getters return the stored objects themselves.
 */
package com.pririvel.app.server.bean;

import java.util.List;

public class EventSimpleResult {
	/**
	 * Kept next to creatorId. Both are Strings, so checking whether they match takes equals, not
	 * ==.
	 */
	private String currUserId;
	private String inviteStatus;
	/**
	 * A boxed Long. It is null when missing, and comparing two of them with == tests identity
	 * rather than value, so use equals.
	 */
	private Long eventId;
	private String eventName;
	private String eventDesc;
	/**
	 * A Long rather than a Date. This class fixes no unit for it, so callers converting it must
	 * agree with whatever sets it.
	 */
	private Long eventTime;
	private String location;
	private String payType;
	private String voiceId;
	private String videoId;
	/**
	 * A Long here but a String in EventResult, even though the name is the same.
	 */
	private Long cardId;
	private String cardImgId;
	private String imgId;
	private String rewardStatus;
	private String signFlag;
	
	private String shortUrl;
	
	private String timeVoteFlag;
	/**
	 * Time options arrive as EventVoteResult entries, and the user's pick is stored separately in
	 * currentTimeChoice.
	 */
	private List<EventVoteResult> timeVoteBeanList;
	/**
	 * A plain String, not an index or an EventVoteResult. Matching it to an entry in
	 * timeVoteBeanList is left to the reader.
	 */
	private String currentTimeChoice;
	private String locationVoteFlag;
	private List<EventVoteResult> locationVoteBeanList;
	/**
	 * Works like currentTimeChoice, but pairs with locationVoteBeanList.
	 */
	private String currentLocationChoice;
	
	private String creatorId;
	private String isCreator;
	private String status;
	private String eventUserStatus;
	
	private String creatorNickName;
	private String creatorDisplayName;
	
	private String cardFontColor;
	private String cardBgColor;
	/**
	 * EventResult has cardIntroFontColor and cardIntroBgColor instead. This class holds a single
	 * cardFontBgColor, so colour values do not map across the two by name.
	 */
	private String cardFontBgColor;
	
	private String creatorIconId;
	private String isDisplayHeadIcon;
	
	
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
	/**
	 * Unboxing the result to a long throws NullPointerException when no time was set.
	 */
	public Long getEventTime() {
		return eventTime;
	}
	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public Long getEventId() {
		return eventId;
	}
	public void setEventId(Long eventId) {
		this.eventId = eventId;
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
	public Long getCardId() {
		return cardId;
	}
	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getCardImgId() {
		return cardImgId;
	}
	public void setCardImgId(String cardImgId) {
		this.cardImgId = cardImgId;
	}
	public String getShortUrl() {
		return shortUrl;
	}
	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}
	public String getTimeVoteFlag() {
		return timeVoteFlag;
	}
	public void setTimeVoteFlag(String timeVoteFlag) {
		this.timeVoteFlag = timeVoteFlag;
	}
	public String getLocationVoteFlag() {
		return locationVoteFlag;
	}
	public void setLocationVoteFlag(String locationVoteFlag) {
		this.locationVoteFlag = locationVoteFlag;
	}
	/**
	 * Returns the stored list, so changes made through it alter this object.
	 */
	public List<EventVoteResult> getTimeVoteBeanList() {
		return timeVoteBeanList;
	}
	public void setTimeVoteBeanList(List<EventVoteResult> timeVoteBeanList) {
		this.timeVoteBeanList = timeVoteBeanList;
	}
	public String getCurrentTimeChoice() {
		return currentTimeChoice;
	}
	public void setCurrentTimeChoice(String currentTimeChoice) {
		this.currentTimeChoice = currentTimeChoice;
	}
	public List<EventVoteResult> getLocationVoteBeanList() {
		return locationVoteBeanList;
	}
	public void setLocationVoteBeanList(List<EventVoteResult> locationVoteBeanList) {
		this.locationVoteBeanList = locationVoteBeanList;
	}
	public String getCurrentLocationChoice() {
		return currentLocationChoice;
	}
	public void setCurrentLocationChoice(String currentLocationChoice) {
		this.currentLocationChoice = currentLocationChoice;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getCurrUserId() {
		return currUserId;
	}
	public void setCurrUserId(String currUserId) {
		this.currUserId = currUserId;
	}
	public String getIsCreator() {
		return isCreator;
	}
	public void setIsCreator(String isCreator) {
		this.isCreator = isCreator;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEventUserStatus() {
		return eventUserStatus;
	}
	public void setEventUserStatus(String eventUserStatus) {
		this.eventUserStatus = eventUserStatus;
	}
	public String getCreatorNickName() {
		return creatorNickName;
	}
	public void setCreatorNickName(String creatorNickName) {
		this.creatorNickName = creatorNickName;
	}
	public String getCreatorDisplayName() {
		return creatorDisplayName;
	}
	public void setCreatorDisplayName(String creatorDisplayName) {
		this.creatorDisplayName = creatorDisplayName;
	}
	public String getInviteStatus() {
		return inviteStatus;
	}
	public void setInviteStatus(String inviteStatus) {
		this.inviteStatus = inviteStatus;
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
	public String getCreatorIconId() {
		return creatorIconId;
	}
	public void setCreatorIconId(String creatorIconId) {
		this.creatorIconId = creatorIconId;
	}
}
