/*
 * Plain data object for one time entry of an event detail, including vote data, with getters and
 * setters only.
 */
package com.pririvel.app.bean;

public class EventDetailTimeVo {

    private String cardFontColor;

    private String userId;

    private String eventId;

    /**
     * Primitive long, so an unset time reads as 0 rather than null.
     */
    private long time;

    private String voteId;

    /**
     * Primitive int, so it reads as 0 until set.
     */
    private int voteCount;

    /**
     * Held as a String, so callers compare its text rather than test a boolean.
     */
    private String isVote;

    public String getCardFontColor() {
        return cardFontColor;
    }

    public void setCardFontColor(String cardFontColor) {
        this.cardFontColor = cardFontColor;
    }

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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

}
