/*
 * Describes one vote option of an event: what it is, how many votes it has, who created it and
 * whether the current user selected it. EventResult and EventSimpleResult each keep separate lists
 * of these for time and location options. Implementing Serializable lets EventResult's vote lists
 * serialize along with it.
 */
package com.pririvel.app.server.bean;

import java.io.Serializable;

public class EventVoteResult implements Serializable{
	private String id;
	private String eventId;
	private String voteValue;
	/**
	 * Integer, so it can be null. Summing counts through unboxing throws NullPointerException on
	 * an unset entry.
	 */
	private Integer voteCount;
	private String creatorId;
	/**
	 * Kept as a String rather than a boolean. Readers compare its text.
	 */
	private String currentUserSelect;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getVoteValue() {
		return voteValue;
	}
	public void setVoteValue(String voteValue) {
		this.voteValue = voteValue;
	}
	public Integer getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(Integer voteCount) {
		this.voteCount = voteCount;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getCurrentUserSelect() {
		return currentUserSelect;
	}
	public void setCurrentUserSelect(String currentUserSelect) {
		this.currentUserSelect = currentUserSelect;
	}
}
