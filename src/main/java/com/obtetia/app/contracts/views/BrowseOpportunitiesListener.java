package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;

public interface BrowseOpportunitiesListener {

    /**
     * Takes the other party's reputation and its confidence, then the item's location.
     */
    public void itemDetailsOnBrowseOpportunities(Item item, double reputation, double reputationConfidence, GPS location);

    public void addItemButtonActionOnBrowseOpportunities();

    public boolean isUserConsultingDetails();

    public void storeDataToPersist();

    public void showInProgress();

    public void hideInProgress();
}
