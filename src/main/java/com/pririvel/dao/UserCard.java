/*
 * Plain mutable record of one user-card entry with no logic of its own. UserCardDao stores it in
 * the USER_CARD table, one field per column.
 */
package com.pririvel.dao;

public class UserCard {

    /**
     * Stays null until inserted; UserCardDao then sets it to the row id SQLite assigned.
     */
    private Long id;
    private String userId;
    private String cardId;
    /**
     * status, isFree and isOwn are Strings stored in TEXT columns. Any text set here is saved and
     * returned unchanged; nothing in this class limits their values.
     */
    private String status;
    private String isFree;
    private String isOwn;

    public UserCard() {
    }

    public UserCard(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches columns 0 to 5 as UserCardDao.readEntity passes them. All five
     * trailing arguments are Strings, so swapping two of them still compiles.
     */
    public UserCard(Long id, String userId, String cardId, String status, String isFree, String isOwn) {
        this.id = id;
        this.userId = userId;
        this.cardId = cardId;
        this.status = status;
        this.isFree = isFree;
        this.isOwn = isOwn;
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

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIsOwn() {
        return isOwn;
    }

    public void setIsOwn(String isOwn) {
        this.isOwn = isOwn;
    }

}
