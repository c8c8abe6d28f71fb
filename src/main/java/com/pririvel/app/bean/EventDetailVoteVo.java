/*
 * Holds one vote option of an event for detail display. It is shaped like EventDetailLocationVo,
 * but has a generic voteTxt and a type String in place of the location and font colour, and all
 * fields go through plain accessors.
 */
package com.pririvel.app.bean;

public class EventDetailVoteVo {

    private String userId;

    private String eventId;

    private String voteTxt;

    private String voteId;

    /**
     * The primitive count and flag default to 0 and false on a new instance.
     */
    private int voteCount;

    private String isVote;

    private boolean isInviteVoteAdd;

    private String type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getVoteTxt() {
        return voteTxt;
    }

    public void setVoteTxt(String voteTxt) {
        this.voteTxt = voteTxt;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public String getIsVote() {
        return isVote;
    }

    public void setIsVote(String isVote) {
        this.isVote = isVote;
    }

    /**
     * This is/set pair makes the bean property inviteVoteAdd, not isInviteVoteAdd as in
     * EventDetailLocationVo. Code that maps both classes by property name must therefore use
     * different names.
     */
    public boolean isInviteVoteAdd() {
        return isInviteVoteAdd;
    }

    public void setInviteVoteAdd(boolean isInviteVoteAdd) {
        this.isInviteVoteAdd = isInviteVoteAdd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
