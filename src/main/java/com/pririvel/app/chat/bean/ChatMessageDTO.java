/*
 * Serializable carrier for one chat message, used by screens and broadcasts, with plain getters
 * and setters over its fields. sendTime is held as a primitive long rather than a Date, and
 * readStatus can be set but has no getter here.
 */
package com.pririvel.app.chat.bean;

import java.io.Serializable;

/**
 * 聊天消息(界面与广播用)
 */
public class ChatMessageDTO implements Serializable {

    /**
     * A fixed version id keeps serialized instances compatible as long as the field set does not
     * change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Local primary key, boxed so that it can be null for a message that has not been saved yet.
     */
    private Long id;
    private String fromUserId;
    private String toUserId;
    private String content;
    /**
     * type and contentType are plain ints, and their meanings are assigned by the code that fills
     * this object.
     */
    private int type;
    private int contentType;
    /**
     * Primitive long, so an unset time reads as 0 instead of null.
     */
    private long sendTime;
    private String contentExt;
    private int readStatus;
    /**
     * Like readStatus, this is a plain int that defaults to 0 when never set.
     */
    private int sendStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getContentExt() {
        return contentExt;
    }

    public void setContentExt(String contentExt) {
        this.contentExt = contentExt;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
}
