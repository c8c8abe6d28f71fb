/*
 * Holds one vote entry for an event draft as a mutable bean: the draft's id, a vote type and a
 * value, all kept as Strings, plus its own Long id.
 */
package com.pririvel.dao;

public class EventDraftVote {

    private Long id;
    /**
     * Stored as a String, while EventDraft.id is a Long, so matching the two needs a conversion on
     * the caller's side.
     */
    private String eventDraftId;
    private String voteType;
    private String voteValue;

    public EventDraftVote() {
    }

    public EventDraftVote(Long id) {
        this.id = id;
    }

    public EventDraftVote(Long id, String eventDraftId, String voteType, String voteValue) {
        this.id = id;
        this.eventDraftId = eventDraftId;
        this.voteType = voteType;
        this.voteValue = voteValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEventDraftId() {
        return eventDraftId;
    }

    public void setEventDraftId(String eventDraftId) {
        this.eventDraftId = eventDraftId;
    }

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

}
