/*
 * Contract for a view that shows opportunities: a controller registers a
 * BrowseOpportunitiesViewListener, starts the display and drives a progress wheel. It reports swap
 * outcomes through three separate callbacks and toggles whether an opportunity is allowed.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.BrowseOpportunitiesViewListener;

public interface BrowseOpportunitiesViewInterface {

    public void setListener(BrowseOpportunitiesViewListener listener);

    public void startDisplayingOpportunities();

    public void onGiveOpportunityLinkReady(String link, String otherPartyItemTitle);

    public void finishOpportunityProgressWheel();

    /**
     * Both arguments are ints; timeToWait comes before totalTime, and swapping them still
     * compiles.
     */
    public void startOpportunityProgressWheel(int timeToWait, int totalTime);

    public void onSwapSuccessful();

    public void onSwapUnsuccessful();

    public void onSwapError();

    public void allowOpportunity();
    /**
     * Unlike ItemDetailsInterface.forbidOpportunity, this variant carries a toSkip flag.
     */
    public void forbidOpportunity(boolean toSkip);

    public void setLearningMode(boolean learningMode);
}
