/*
 * Callbacks a browse view uses: swap on an Item, give an opportunity, and mark an Opportunity's
 * start and end. It can read or set a current and a next Opportunity, and popOpportunity returns
 * one without an argument. A child FragmentManager is also exposed.
 */
package com.obtetia.app.contracts.views;

import android.support.v4.app.FragmentManager;

import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Opportunity;

public interface BrowseOpportunitiesViewListener {

    public FragmentManager getChildFragmentManager();

    public void onSwap(Item item);

    public void onGiveOpportunity();

    public void onOpportunityStart(Opportunity opportunity);

    public void onOpportunityEnd(Opportunity opportunity);

    public Opportunity getCurrentOpportunity();

    public Opportunity getNextOpportunity();

    public void setCurrentOpportunity(Opportunity opportunity);

    public void setNextOpportunity(Opportunity opportunity);

    public Opportunity popOpportunity();

}
