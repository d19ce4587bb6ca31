/*
 * Plain holder with a getter and a setter for each of its three fields. Nothing is created or
 * copied, so each getter returns null until its setter has run, and afterwards returns the same
 * object that was stored.
 */
package com.obtetia.app.models.application;

import com.obtetia.app.models.entities.Opportunity;

import java.io.Serializable;
import java.util.Queue;

/**
 * Bundles the user data, the fetched opportunities and the unfinished item form
 * into one serializable object.
 */
public class ObtetiaDataBag implements Serializable {
    private UserData userData;
    /**
     * Typed as Queue to match BrowseOpportunitiesState.getFetchedOpportunities.
     */
    private Queue<Opportunity> fetchedOpportunities;
    private AddItemForm unfinishedItemToAdd;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public Queue<Opportunity> getFetchedOpportunities() {
        return fetchedOpportunities;
    }

    public void setFetchedOpportunities(Queue<Opportunity> fetchedOpportunities) {
        this.fetchedOpportunities = fetchedOpportunities;
    }

    public AddItemForm getUnfinishedItemToAdd() {
        return unfinishedItemToAdd;
    }

    public void setUnfinishedItemToAdd(AddItemForm unfinishedItemToAdd) {
        this.unfinishedItemToAdd = unfinishedItemToAdd;
    }
}
