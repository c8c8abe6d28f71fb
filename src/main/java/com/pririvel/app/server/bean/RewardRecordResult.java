/*
 * Holds one reward record: event name, user id, image id and display name, sign flag, reward
 * status, reward item name and reward time. Every field is a string except rewardTime, and each
 * has a plain getter and setter.
 */
package com.pririvel.app.server.bean;

import java.util.Date;

public class RewardRecordResult {
	private String eventName;
	private String userId;
	private String userImgId;
	private String userDisplayName;
	/**
	 * signFlag and rewardStatus are free-form strings; this class enforces no set of accepted
	 * values.
	 */
	private String signFlag;
	private String rewardStatus;
	private String rewardItemName;
	/**
	 * The only Date field; it stays null until set, so readers must allow for a missing time.
	 */
	private Date rewardTime;
	
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserImgId() {
		return userImgId;
	}
	public void setUserImgId(String userImgId) {
		this.userImgId = userImgId;
	}
	public String getUserDisplayName() {
		return userDisplayName;
	}
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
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
	public String getRewardItemName() {
		return rewardItemName;
	}
	public void setRewardItemName(String rewardItemName) {
		this.rewardItemName = rewardItemName;
	}
	public Date getRewardTime() {
		return rewardTime;
	}
	public void setRewardTime(Date rewardTime) {
		this.rewardTime = rewardTime;
	}
	
}
