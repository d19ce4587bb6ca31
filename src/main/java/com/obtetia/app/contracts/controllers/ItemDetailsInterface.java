/*
 * Contract for an item-details view. A controller registers a MyItemDetailsViewListener and picks
 * a type from ItemDetailsFragment.DetailsType. It pushes the category, title, description, images,
 * UpShot, reputation value and confidence, and location through setters. It also sets the
 * opportunity and flag state, then calls update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.MyItemDetailsViewListener;
import com.obtetia.app.controllers.ItemDetailsFragment;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.UpShot;

import java.util.List;

public interface ItemDetailsInterface {

    public void setListener(MyItemDetailsViewListener listener);

    public void setDetailsType(ItemDetailsFragment.DetailsType type);

    public void setItemCategory(Category value);

    public void setItemTitle(String title);

    public void setItemDescription(String description);

    public void setItemImages(List<Image> images);

    public void setUpShot(UpShot upShot);

    /**
     * Reputation and its confidence come through two separate setters here, whereas
     * MenuViewInterface takes both in one call.
     */
    public void setReputation(double value);

    public void setReputationConfidence(double confidence);

    /**
     * The item's location, from which the distance is shown.
     */
    public void setLocation(GPS location);

    public void onGiveOpportunityLinkReady(String link, String otherPartyItemTitle);

    /**
     * timeToWait precedes totalTime, the same order as
     * BrowseOpportunitiesViewInterface.startOpportunityProgressWheel.
     */
    public void startOpportunityProgress(int timeToWait, int totalTime);

    public void allowOpportunity();

    public void forbidOpportunity();

    public void setFlagged(boolean flagged);

    public void update();
}
