/*
 * Plain data holder for one chat message row, mapped column for column by ChatMessageDao. That DAO
 * builds it through the all-fields constructor, overwrites it through the setters, and writes the
 * new row id back after insert. Every field is a nullable wrapper, so a SQL NULL in any column
 * survives a round trip as null instead of a default 0.
 */
package com.pririvel.dao;

public class ChatMessage {

    /**
     * Null until the row is inserted; the DAO leaves a null id unbound so SQLite assigns one, then
     * stores it here.
     */
    private Long id;
    private String userId;
    private String fromUserId;
    private String toUserId;
    private Integer type;
    private Integer contentType;
    private String content;
    private String contentExt;
    /**
     * Persisted as epoch milliseconds in an INTEGER column and rebuilt as a new Date on read.
     */
    private java.util.Date sendTime;
    private Integer sendStatus;
    private Integer readStatus;
    private String stanzaId;

    public ChatMessage() {
    }

    public ChatMessage(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order 0 to 11 used by ChatMessageDao.readEntity; swapping
     * two arguments of the same type, such as the three user ids, still compiles but puts values
     * in the wrong fields.
     */
    public ChatMessage(Long id, String userId, String fromUserId, String toUserId, Integer type, Integer contentType, String content, String contentExt, java.util.Date sendTime, Integer sendStatus, Integer readStatus, String stanzaId) {
        this.id = id;
        this.userId = userId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.type = type;
        this.contentType = contentType;
        this.content = content;
        this.contentExt = contentExt;
        this.sendTime = sendTime;
        this.sendStatus = sendStatus;
        this.readStatus = readStatus;
        this.stanzaId = stanzaId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentExt() {
        return contentExt;
    }

    public void setContentExt(String contentExt) {
        this.contentExt = contentExt;
    }

    /**
     * Returns the stored Date itself, so changing it changes this entity.
     */
    public java.util.Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(java.util.Date sendTime) {
        this.sendTime = sendTime;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

}
