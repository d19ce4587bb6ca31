/*
 * Holds one negotiation: its id, the other party, the user's rating of them, the proposals in list
 * order and, once it has one, its outcome. getActivityEntries turns each proposal into an
 * ActivityEntry and marks only the newest one as last, giving it the outcome. The no-argument
 * constructor leaves proposals null, so proposals must be set before the proposal methods are
 * called.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Negotiation implements Serializable {

    private long negotiationId;
    private ReputationType userRateToOtherParty; //has user ever rated the other party?
    private User otherParty;
    private List<Proposal> proposals;
    private UpShot upShot;

    public Negotiation() {
    }

    public Negotiation(long negotiationId, ReputationType userRateToOtherParty, User otherParty, List<Proposal> proposals, UpShot upShot) {
        this.negotiationId = negotiationId;
        this.userRateToOtherParty = userRateToOtherParty;
        this.otherParty = otherParty;
        this.proposals = proposals;
        this.upShot = upShot;
    }

    /**
     * Takes the last element by list position, not by date; returns null when the list is empty.
     */
    public Proposal getLastProposal() {
        return proposals.size() == 0 ? null : proposals.get(proposals.size() - 1);
    }

    /**
     * Does nothing on an empty list.
     */
    public void removeLastProposal() {
        if (proposals.size() > 0) {
            proposals.remove(proposals.size() - 1);
        }
    }

    /**
     * A negotiation counts as concluded exactly when it has an outcome.
     */
    public boolean isConcluded() {
        return upShot != null;
    }

    public long getNegotiationId() {
        return negotiationId;
    }

    public void setNegotiationId(long negotiationId) {
        this.negotiationId = negotiationId;
    }

    public User getOtherParty() {
        return otherParty;
    }

    public void setOtherParty(User otherParty) {
        this.otherParty = otherParty;
    }

    public List<Proposal> getProposals() {
        return proposals;
    }

    public void setProposals(List<Proposal> proposals) {
        this.proposals = proposals;
    }

    public UpShot getUpShot() {
        return upShot;
    }

    public void setUpShot(UpShot upShot) {
        this.upShot = upShot;
    }

    public ReputationType getUserRateToOtherParty() {
        return userRateToOtherParty;
    }

    public void setUserRateToOtherParty(ReputationType userRateToOtherParty) {
        this.userRateToOtherParty = userRateToOtherParty;
    }

    /**
     * Each proposal gets an entry sharing this negotiation's other party and rating, with no
     * outcome yet, so the comparator dates them all by proposal date. Example: proposals dated the
     * 1st, 3rd and 2nd give three entries, and only the one for the 3rd is flagged last and
     * receives the outcome; no proposals give an empty list.
     */
    public List<ActivityEntry> getActivityEntries() {
        List<ActivityEntry> ret = new ArrayList<>();

        ActivityEntry mostRecentActivityEntry = null;
        ActivityEntryRecentFirstByDateComparator comparator = new ActivityEntryRecentFirstByDateComparator();

        for (Proposal proposal : proposals) {
            ActivityEntry activityEntry = new ActivityEntry(proposal, null, otherParty, false, userRateToOtherParty);
            ret.add(activityEntry);
            if (mostRecentActivityEntry == null) {
                mostRecentActivityEntry = activityEntry;
            } else {
                int result = comparator.compare(mostRecentActivityEntry, activityEntry);
                // A non-negative result means the new entry is at least as recent; since the
                // comparator returns 1 for equal dates, the later proposal in the list wins a tie.
                if (result >= 0) {
                    mostRecentActivityEntry = activityEntry;
                }
            }
        }

        if (mostRecentActivityEntry != null) {
            mostRecentActivityEntry.setLastInNegotiation(true);
            mostRecentActivityEntry.setUpShot(this.upShot);
        }

        return ret;
    }
}
