/*
 * Holds an opportunity's raw data as plain fields: both items, the other party's location, its
 * reputation and the reputation confidence. Each field has a getter and a setter so Genson can
 * read and write it, and OpportunityJSONBuilder reads it through the getters to build an
 * Opportunity.
 */
package com.obtetia.app.daos;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;

/*
    This class is a pojo version of Opportunity which only implements setters and getters and can be therefore be
    easily (de)serialized by Genson.

    An Opportunity is then built from it.
 */
public class OpportunityPlain {

    private Item viewerItem;
    private Item otherPartyItem;
    private GPS otherPartyLocation;
    private double otherPartyReputation;
    private double otherPartyReputationConfidence;

    /**
     * With this constructor the items and location start as null and both doubles as 0.0, and a
     * property absent from the JSON leaves those values in place.
     */
    public OpportunityPlain() {
    }

    /**
     * Here the viewer's item comes first, while OpportunityJSONBuilder passes the other party's
     * item first to Opportunity.
     */
    public OpportunityPlain(Item viewerItem, Item otherPartyItem, GPS otherPartyLocation, double otherPartyReputation, double otherPartyReputationConfidence) {
        this.viewerItem = viewerItem;
        this.otherPartyItem = otherPartyItem;
        this.otherPartyLocation = otherPartyLocation;
        this.otherPartyReputation = otherPartyReputation;
        this.otherPartyReputationConfidence = otherPartyReputationConfidence;
    }

    public Item getViewerItem() {
        return viewerItem;
    }

    public void setViewerItem(Item viewerItem) {
        this.viewerItem = viewerItem;
    }

    public Item getOtherPartyItem() {
        return otherPartyItem;
    }

    public void setOtherPartyItem(Item otherPartyItem) {
        this.otherPartyItem = otherPartyItem;
    }

    public GPS getOtherPartyLocation() {
        return otherPartyLocation;
    }

    public void setOtherPartyLocation(GPS otherPartyLocation) {
        this.otherPartyLocation = otherPartyLocation;
    }

    public double getOtherPartyReputation() {
        return otherPartyReputation;
    }

    public void setOtherPartyReputation(double otherPartyReputation) {
        this.otherPartyReputation = otherPartyReputation;
    }

    public double getOtherPartyReputationConfidence() {
        return otherPartyReputationConfidence;
    }

    public void setOtherPartyReputationConfidence(double otherPartyReputationConfidence) {
        this.otherPartyReputationConfidence = otherPartyReputationConfidence;
    }
}
