/*
 * Holds one friend record as plain mutable fields with no logic of its own. FriendInfoDao copies
 * each field into a column of the FRIEND_INFO table and rebuilds instances from query rows through
 * the full constructor or the setters.
 */
package com.pririvel.dao;

public class FriendInfo {

    /**
     * The id is a boxed Long so an unsaved record can carry null. FriendInfoDao then leaves the
     * key column unbound, and after the insert it writes the new row id back through setId.
     */
    private Long id;
    private String userId;
    private String friendId;
    private String type;
    private String lastEventName;
    private String remark;
    private String relationship;

    public FriendInfo() {
    }

    public FriendInfo(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the table's column order. FriendInfoDao.readEntity relies on
     * this when it fills the constructor from cursor columns offset+0 to offset+6, so reordering
     * parameters silently puts values in the wrong fields.
     */
    public FriendInfo(Long id, String userId, String friendId, String type, String lastEventName, String remark, String relationship) {
        this.id = id;
        this.userId = userId;
        this.friendId = friendId;
        this.type = type;
        this.lastEventName = lastEventName;
        this.remark = remark;
        this.relationship = relationship;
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

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastEventName() {
        return lastEventName;
    }

    public void setLastEventName(String lastEventName) {
        this.lastEventName = lastEventName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

}
