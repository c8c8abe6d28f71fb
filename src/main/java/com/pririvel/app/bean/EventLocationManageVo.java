/*
 * Pairs a vote id with its value String through plain accessors. It matches EventVoteManageVo
 * without the voteType field.
 */
package com.pririvel.app.bean;

public class EventLocationManageVo {

    private String voteId;

    private String voteValue;

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public String getVoteValue() {
        return voteValue;
    }

    public void setVoteValue(String voteValue) {
        this.voteValue = voteValue;
    }

}
