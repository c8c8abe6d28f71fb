/*
 * Extends the shared user bean with three per-event values for one participant. They are a status,
 * a sign flag and a reward status, all plain Strings. EventResult holds a list of these in
 * userBeanList.
 */
package com.pririvel.app.server.bean;

public class EventUserResult extends UserResult {
	private String eventUserStatus;
	private String signFlag;
	private String rewardStatus;
	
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
}
