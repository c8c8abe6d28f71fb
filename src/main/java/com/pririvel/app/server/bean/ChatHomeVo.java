/*
 * Holds one row of chat-home data for an event: identity and card image, the latest chat text,
 * status values and a new-message count. Every field is a String reached only through a plain
 * getter and setter. Count and status values therefore arrive as text and may be null when the
 * source leaves them out.
 */
package com.pririvel.app.server.bean;

public class ChatHomeVo {
	private String eventId;
	private String eventName;
	private String cardImgId;
	
	private String lastChatMsg;
	private String chatNotify;
	
	private String eventStatus;
	private String eventUserStatus;
	/**
	 * Kept as text. Integer.parseInt on it throws NumberFormatException for a null or non-numeric
	 * value, so a reader that needs a number must guard for that.
	 */
	private String newMsgCount;
	
	public String getNewMsgCount() {
		return newMsgCount;
	}
	public void setNewMsgCount(String newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
	public String getCardImgId() {
		return cardImgId;
	}
	public void setCardImgId(String cardImgId) {
		this.cardImgId = cardImgId;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getChatNotify() {
		return chatNotify;
	}
	public void setChatNotify(String chatNotify) {
		this.chatNotify = chatNotify;
	}
	public String getEventStatus() {
		return eventStatus;
	}
	public void setEventStatus(String eventStatus) {
		this.eventStatus = eventStatus;
	}
	public String getEventUserStatus() {
		return eventUserStatus;
	}
	public void setEventUserStatus(String eventUserStatus) {
		this.eventUserStatus = eventUserStatus;
	}
	public String getLastChatMsg() {
		return lastChatMsg;
	}
	public void setLastChatMsg(String lastChatMsg) {
		this.lastChatMsg = lastChatMsg;
	}
}
