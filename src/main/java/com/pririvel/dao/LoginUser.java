/*
 * Plain mutable record of one login entry with no logic and no value checks. LoginUserDao persists
 * it to the LOGIN_USER table, one field per column.
 */
package com.pririvel.dao;

public class LoginUser {

    /**
     * Stays null until the record is inserted; LoginUserDao then sets it to the row id SQLite
     * assigned.
     */
    private Long id;
    private String userId;
    private String token;
    private String userAuthType;
    private String userAuthAccount;
    /**
     * Stored as milliseconds since the epoch in an INTEGER column and rebuilt with new
     * Date(millis), so only millisecond precision survives a round trip. The getter returns this
     * same Date instance, so changing it changes this record.
     */
    private java.util.Date lastLoginTime;
    /**
     * A boxed Integer, so an absent value stays null and is stored as NULL, separate from 0.
     * Unboxing a null here into an int throws NullPointerException.
     */
    private Integer isLogout;

    public LoginUser() {
    }

    public LoginUser(Long id) {
        this.id = id;
    }

    /**
     * The argument order equals the column order that LoginUserDao.readEntity uses when it calls
     * this constructor.
     */
    public LoginUser(Long id, String userId, String token, String userAuthType, String userAuthAccount, java.util.Date lastLoginTime, Integer isLogout) {
        this.id = id;
        this.userId = userId;
        this.token = token;
        this.userAuthType = userAuthType;
        this.userAuthAccount = userAuthAccount;
        this.lastLoginTime = lastLoginTime;
        this.isLogout = isLogout;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserAuthType() {
        return userAuthType;
    }

    public void setUserAuthType(String userAuthType) {
        this.userAuthType = userAuthType;
    }

    public String getUserAuthAccount() {
        return userAuthAccount;
    }

    public void setUserAuthAccount(String userAuthAccount) {
        this.userAuthAccount = userAuthAccount;
    }

    public java.util.Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(java.util.Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Integer getIsLogout() {
        return isLogout;
    }

    public void setIsLogout(Integer isLogout) {
        this.isLogout = isLogout;
    }

}
