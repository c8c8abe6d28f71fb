/*
 * Plain mutable record of one notification entry with no behavior of its own. NotifyInfoDao stores
 * it in the NOTIFY_INFO table, one field per column.
 */
package com.pririvel.dao;

public class NotifyInfo {

    /**
     * Stays null until inserted; NotifyInfoDao then writes the SQLite row id back.
     */
    private Long id;
    private String userId;
    private String notifyType;
    /**
     * A String, not a boolean, so its stored text is kept and returned exactly as set.
     */
    private String isRead;

    public NotifyInfo() {
    }

    public NotifyInfo(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches columns 0 to 3 as NotifyInfoDao.readEntity reads them.
     */
    public NotifyInfo(Long id, String userId, String notifyType, String isRead) {
        this.id = id;
        this.userId = userId;
        this.notifyType = notifyType;
        this.isRead = isRead;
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

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

}
