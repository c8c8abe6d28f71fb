/*
 * Holds one customer-service message: id, msgType, msgValue and isStaffResp, all plain strings
 * with getters and setters. isStaffResp is text, so it is compared as a string, not as a boolean.
 */
package com.pririvel.app.server.bean;

public class CustomerServiceMsgResult {
	private String id;
	private String msgType;
	private String msgValue;
	private String isStaffResp;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgValue() {
		return msgValue;
	}
	public void setMsgValue(String msgValue) {
		this.msgValue = msgValue;
	}
	public String getIsStaffResp() {
		return isStaffResp;
	}
	public void setIsStaffResp(String isStaffResp) {
		this.isStaffResp = isStaffResp;
	}
	
}
