/*
 * Models one trade opportunity by pairing the other party's side content with the user's side
 * content, plus flags set by the other party about what may happen to the user's item, and
 * optionally the other party's location and reputation. The logic getters derive behaviour purely
 * from the runtime types of the two sides and the swap flag. Equality and hashing cover the two
 * sides and the four booleans but ignore location and reputation. Only the user side and the swap
 * flag can change after construction, and changing either alters the hash code.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

/**
 * A model to generate opportunities from user's items and other parties' items.
 */
public class Opportunity implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as this value
     * and the field layout stay compatible.
     */
    static final long serialVersionUID = 545805L;

    /**
     * Represents the content of the other party side of an opportunity.
     */
    private OpportunitySideContent otherSideContent;

    /**
     * Represents the content of the user side of an opportunity.
     */
    private OpportunitySideContent userSideContent;

    /**
     * The opportunity is unalterable by the user.
     */
    private boolean unalterable;

    /**
     * The other party allowed the user's item to be given.
     */
    private boolean canBeGiven;

    /**
     * The other party allowed the user's item to be swapped.
     */
    private boolean canBeSwapped;

    /**
     * The other party's location.
     */
    private GPS otherPartyLocation;

    /**
     * The other party's reputation.
     */
    private double otherPartyReputation;

    /**
     * The other party's reputation confidence.
     */
    private double otherPartyReputationConfidence;

    /**
     * The other party decided to give the interested item for free.
     */
    private boolean given;

    public Opportunity(OpportunitySideContent otherSideContent, OpportunitySideContent userSideContent, GPS otherPartyLocation,
                       double otherPartyReputation, double otherPartyReputationConfidence, boolean unalterable, boolean canBeGiven,
                       boolean canBeSwapped, boolean given) {
        this.otherSideContent = otherSideContent;
        this.userSideContent = userSideContent;
        this.unalterable = unalterable;
        this.canBeGiven = canBeGiven;
        this.canBeSwapped = canBeSwapped;
        this.otherPartyLocation = otherPartyLocation;
        this.otherPartyReputation = otherPartyReputation;
        this.otherPartyReputationConfidence = otherPartyReputationConfidence;
        this.given = given;
    }

    /**
     * Shorter form for when no other-party details are known: otherPartyLocation stays null and
     * both reputation values stay 0.0.
     */
    public Opportunity(OpportunitySideContent otherSideContent, OpportunitySideContent userSideContent, boolean unalterable,
                       boolean canBeGiven, boolean canBeSwapped, boolean given) {
        this.otherSideContent = otherSideContent;
        this.userSideContent = userSideContent;
        this.unalterable = unalterable;
        this.canBeGiven = canBeGiven;
        this.canBeSwapped = canBeSwapped;
        this.given = given;
    }

    /*
     * GETTERS
     */

    public OpportunitySideContent getOtherSideContent() {
        return otherSideContent;
    }
    public OpportunitySideContent getUserSideContent() {
        return userSideContent;
    }
    public GPS getOtherPartyLocation() {
        return otherPartyLocation;
    }
    public double getOtherPartyReputation() {
        return otherPartyReputation;
    }
    public double getOtherPartyReputationConfidence() {
        return otherPartyReputationConfidence;
    }
    public boolean isUnalterable() {
        return unalterable;
    }
    public boolean canBeGiven() {
        return canBeGiven;
    }
    public boolean canBeSwapped() {
        return canBeSwapped;
    }
    public boolean isGiven() {
        return given;
    }

    /*
     * GETTERS - LOGIC
     */

    public boolean mustBeSaved() {
        // Only an Item on the other side counts; a null other side yields false because instanceof
        // is false for null.
        return otherSideContent instanceof Item;
    }
    public boolean earnsFlow() {
        // All three conditions must hold; for example, two Item sides with canBeSwapped false give
        // false.
        return (userSideContent instanceof Item &&
                otherSideContent instanceof Item &&
                canBeSwapped);
    }

    /*
     * SETTERS
     */

    public void setUserSideContent(OpportunitySideContent userSideContent) {
        this.userSideContent = userSideContent;
    }
    public void setCanBeSwapped(boolean canBeSwapped) {
        this.canBeSwapped = canBeSwapped;
    }

    /*
     * HASHCODE & EQUALS
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Opportunity)) return false;

        Opportunity that = (Opportunity) o;

        // Location and reputation are left out, so two opportunities differing only there are
        // equal.
        if (given != that.given) return false;
        if (canBeGiven != that.canBeGiven) return false;
        if (canBeSwapped != that.canBeSwapped) return false;
        if (unalterable != that.unalterable) return false;
        // otherSideContent is dereferenced directly and must be non-null, while userSideContent on
        // the next line is compared null-safely.
        if (!otherSideContent.equals(that.otherSideContent)) return false;
        return userSideContent != null ? userSideContent.equals(that.userSideContent) : that.userSideContent == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal opportunities hash alike; each step multiplies
        // by 31 and adds the next field, with a boolean contributing 1 or 0.
        int result = otherSideContent.hashCode();
        result = 31 * result + (userSideContent != null ? userSideContent.hashCode() : 0);
        result = 31 * result + (given ? 1 : 0);
        result = 31 * result + (unalterable ? 1 : 0);
        result = 31 * result + (canBeGiven ? 1 : 0);
        result = 31 * result + (canBeSwapped ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Both sides must be non-null here; the result reads as the other side's text, then " by
        // ", then the user side's text.
        return otherSideContent.toString() + " by " + userSideContent.toString();
    }
}
