/*
 * Holds one vote option as three Strings (an id, a type and a value) with plain accessors. The
 * same type fills the time and location option lists of EventDraftVo and EventModifyReq.
 */
package com.pririvel.app.bean;

public class EventVoteManageVo {

    private String voteId;

    private String voteType;

    private String voteValue;

    public String getVoteType() {
        return voteType;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    public String getVoteValue() {
        return voteValue;
    }

    public void setVoteValue(String voteValue) {
        this.voteValue = voteValue;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

}
