package com.obtetia.app.models.entities;

/**
 * A clue recording an other party's item the user viewed and the time spent on it.
 */
public class ViewOpportunityClue extends ClueTimestampable {

    /**
     * The other party's item viewed by the user.
     */
    private long otherPartyItemId;

    /**
     * The time in millis the user spent on an item.
     */
    private long timeTakenMillis;

    /**
     * Empty constructor.
     */
    public ViewOpportunityClue() {
    }

    /**
     * The item is held only by its ID. Nothing here checks that it exists.
     */
    public ViewOpportunityClue(long otherPartyItemId, long timeTakenMillis) {
        this.otherPartyItemId = otherPartyItemId;
        // There is no range check, so a zero or negative duration is stored as given.
        this.timeTakenMillis = timeTakenMillis;
    }

    public long getOtherPartyItemId() {
        return otherPartyItemId;
    }
    public long getTimeTakenMillis() {
        return timeTakenMillis;
    }
    public void setOtherPartyItemId(long otherPartyItemId) {
        this.otherPartyItemId = otherPartyItemId;
    }
    public void setTimeTakenMillis(long timeTakenMillis) {
        this.timeTakenMillis = timeTakenMillis;
    }
}
