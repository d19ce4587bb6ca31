package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;

public interface BrowseOpportunitiesListener {

    /**
     * Takes latitude before longitude, the reverse of onLocationSet in the pick-location
     * listeners.
     */
    public void itemDetailsOnBrowseOpportunities(Item item, double latitude, double longitude, GPS distance);

    public void addItemButtonActionOnBrowseOpportunities();

    public boolean isUserConsultingDetails();

    public void storeDataToPersist();

    public void showInProgress();

    public void hideInProgress();
}
