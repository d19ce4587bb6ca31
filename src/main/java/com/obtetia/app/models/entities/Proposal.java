package com.obtetia.app.models.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list of user's items and list of other party's items made on a date. A proposal can be made of only user's items, or only other party's items.
 * @see Negotiation
 */
public class Proposal implements Serializable {

    /**
     * The proposal's ID.
     */
    private long proposalId;

    /**
     * The proposal's negotation ID.
     */
    private long negotiationId;

    /**
     * The user's side of the proposal.
     */
    private List<Item> userItems;

    /**
     * The other party's side of the proposal.
     */
    private List<Item> otherPartyItems;

    /**
     * The user's interlocutor.
     */
    private User otherParty;

    /**
     * The proposal's date.
     */
    private Date date;

    /**
     * The direction of the proposal.
     * @see ProposalDirection
     */
    private ProposalDirection direction;

    /**
     * Empty constructor.
     */
    public Proposal() {

    }

    /**
     * Basic constructor.
     * @param proposalId the proposal's ID.
     * @param negotiationId the proposal's negotiation ID.
     * @param userItems the user's list of items.
     * @param otherPartyItems the other party's list of items.
     * @param otherParty the other party.
     * @param date the date of the proposal.
     * @param direction the proposal's direction.
     */
    public Proposal(long proposalId, long negotiationId, List<Item> userItems, List<Item> otherPartyItems, User otherParty, Date date, ProposalDirection direction) {
        // The lists are stored as passed, not copied, so later changes by the caller show in this
        // proposal.
        this.proposalId = proposalId;
        this.negotiationId = negotiationId;
        this.userItems = userItems;
        this.otherPartyItems = otherPartyItems;
        this.otherParty = otherParty;
        this.date = date;
        this.direction = direction;
    }

    /**
     * Constructor from {@link Proposal} used to build a copy with its own item lists.
     * @param proposal the proposal to clone.
     */
    private Proposal(Proposal proposal) {
        this.proposalId = proposal.getProposalId();
        this.negotiationId = proposal.getNegotiationId();
        // Only the lists are new. The Item objects, the other party and the Date are the same
        // instances as in the source.
        this.userItems = new ArrayList<>(proposal.getUserItems());
        this.otherPartyItems = new ArrayList<>(proposal.getOtherPartyItems());
        this.otherParty = proposal.getOtherParty();
        this.date = proposal.getDate();
        this.direction = proposal.getDirection();
    }

    /*
     * GETTERS
     */

    public long getProposalId() {
        return proposalId;
    }
    public long getNegotiationId() {
        return negotiationId;
    }
    public List<Item> getUserItems() {
        return userItems;
    }
    public void setUserItems(List<Item> userItems) {
        this.userItems = userItems;
    }
    public List<Item> getOtherPartyItems() {
        return otherPartyItems;
    }
    public void setOtherPartyItems(List<Item> otherPartyItems) {
        this.otherPartyItems = otherPartyItems;
    }
    public User getOtherParty() {
        return otherParty;
    }
    public Date getDate() {
        return date;
    }
    public ProposalDirection getDirection() {
        return direction;
    }

    /*
     * SETTERS
     */

    public void setOtherParty(User otherParty) {
        this.otherParty = otherParty;
    }
    public void setProposalId(long proposalId) {
        this.proposalId = proposalId;
    }
    public void setNegotiationId(long negotiationId) {
        this.negotiationId = negotiationId;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public void setDirection(ProposalDirection direction) {
        this.direction = direction;
    }

    /*
     * LOGIC
     */

    /**
     * Compares the proposal to the one given in parameter. The comparison is based on its type and items.
     * @param proposal the proposal to compare.
     * @return true if the two proposals are of the same type and have the exact same user items, and the same other party items.
     */
    public boolean isSimilar(Proposal proposal) {
        // Null gives false. The item check is set-like, using containsAll in both directions, so
        // order and repeat counts are ignored: [a, a, b] matches [b, a]. IDs, party and date are
        // not compared.
        boolean similar = false;

        if (proposal != null) {
            // direction must be non-null on this proposal, or this line throws.
            boolean sameDirection = direction.equals(proposal.getDirection());
            boolean sameUserItems = (getUserItems().containsAll(proposal.getUserItems()) &&
                    proposal.
                            getUserItems().
                            containsAll(getUserItems()));
            boolean sameOtherPartyItems = (getOtherPartyItems().containsAll(proposal.getOtherPartyItems()) &&
                    proposal.
                            getOtherPartyItems().
                            containsAll(getOtherPartyItems()));
            similar = sameDirection && sameUserItems && sameOtherPartyItems;
        }

        return similar;
    }

    /**
     * @return a copy of the current proposal with its own item lists.
     */
    @Override
    public Proposal clone() {
        // Built through the copy constructor rather than super.clone(). Adding or removing items
        // on the copy leaves the original's lists untouched.
        return new Proposal(this);
    }

    /*
     * HASHCODE & EQUALS
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Proposal proposal = (Proposal) o;

        // Identity is the pair of negotiation ID and proposal ID only. Items and direction are
        // ignored here, unlike isSimilar.
        if (negotiationId != proposal.getNegotiationId()) return false;
        return proposalId == proposal.getProposalId();

    }
    @Override
    public int hashCode() {
        // The usual fold of a long into an int. An ID of 5 contributes 5, and the high 32 bits are
        // XORed into the low ones.
        int result = (int) (proposalId ^ (proposalId >>> 32));
        result = 31 * result + (int) (negotiationId ^ (negotiationId >>> 32));
        return result;
    }

    /**
     * Types of proposals.
     */
    public enum ProposalDirection {
        /**
         * User treats OTHERPARTY_TO_USER proposals as swapins when it filters negotiations.
         */
        USER_TO_OTHERPARTY, OTHERPARTY_TO_USER
    }
}
