/*
 * Extends the shared user bean with friend-specific data: grouping, a memo, the last event name
 * and a relationship value. All fields are Strings with plain accessors.
 */
package com.pririvel.app.server.bean;

public class FriendResult extends UserResult {
	
	private String friendType;
	private String friendGroup;
	private String friendMemo;
	private String lastEventName;
	private String relationship;
	
	public String getFriendType() {
		return friendType;
	}
	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}
	
	public String getFriendGroup() {
		return friendGroup;
	}
	public void setFriendGroup(String friendGroup) {
		this.friendGroup = friendGroup;
	}
	
	public String getFriendMemo() {
		return friendMemo;
	}
	public void setFriendMemo(String friendMemo) {
		this.friendMemo = friendMemo;
	}
	public String getLastEventName() {
		return lastEventName;
	}
	public void setLastEventName(String lastEventName) {
		this.lastEventName = lastEventName;
	}

	/**
	 * Both relationship accessors are overridden to use this class's own field. Through dynamic
	 * dispatch, a FriendResult handled as a UserResult still reads and writes this field.
	 */
	@Override
	public String getRelationship() {
		return relationship;
	}
	@Override
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

}
