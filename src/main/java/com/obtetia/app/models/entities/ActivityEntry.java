/*
 * Bundles one proposal with the negotiation's outcome, the other party, whether it is the
 * negotiation's latest entry, and the rating the user gave. Negotiation.getActivityEntries builds
 * these, and ActivityEntryRecentFirstByDateComparator orders them by the outcome's date when there
 * is one, else by the proposal's date.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

public class ActivityEntry implements Serializable {

    private Proposal proposal;
    private UpShot upShot;
    private User otherParty;

    private boolean lastInNegotiation;
    private ReputationType userRateToOtherParty;

    public ActivityEntry(Proposal proposal,
                         UpShot upShot,
                         User otherParty,
                         boolean lastInNegotiation,
                         ReputationType userRateToOtherParty) {
        this.proposal = proposal;
        this.upShot = upShot;
        this.otherParty = otherParty;
        this.lastInNegotiation = lastInNegotiation;
        this.userRateToOtherParty = userRateToOtherParty;
    }

    public Proposal getProposal() {
        return proposal;
    }

    /**
     * True once any rating is present; a null rating means the user has not rated the other party.
     */
    public boolean hasRated() {
        return this.userRateToOtherParty != null;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    public UpShot getUpShot() {
        return upShot;
    }

    public void setUpShot(UpShot upShot) {
        this.upShot = upShot;
    }

    public User getOtherParty() {
        return otherParty;
    }

    public void setOtherParty(User otherParty) {
        this.otherParty = otherParty;
    }

    public boolean isLastInNegotiation() {
        return lastInNegotiation;
    }

    public void setLastInNegotiation(boolean lastInNegotiation) {
        this.lastInNegotiation = lastInNegotiation;
    }

    public ReputationType getUserRateToOtherParty() {
        return userRateToOtherParty;
    }

    public void setUserRateToOtherParty(ReputationType userRateToOtherParty) {
        this.userRateToOtherParty = userRateToOtherParty;
    }

    /**
     * Identity rests on the proposal alone, so entries wrapping equal proposals are equal even if
     * outcome, flag or rating differ; proposal must be non-null here and in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityEntry that = (ActivityEntry) o;

        if (!proposal.equals(that.proposal)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return proposal.hashCode();
    }
}
