/*
 * Plain data object for one customer service message, with a getter and setter for each field.
 */
package com.pririvel.app.bean;

public class CustomerServiceMsgVo {

    private String msgId;

    private String msgType;

    private String msgValue;

    /**
     * Held as a String, not a boolean, so callers compare its text; a null value matches no
     * expected text.
     */
    private String isStaffResp;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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
