/*
 * Swap-details view contract. A controller sets a SwapDetailsViewListener, the Proposal shown and
 * its UpShot. It also sets the other party's reputation value and confidence, that party's GPS
 * location, and the user's ReputationType rating of them, then calls update.
 * getShareContainerLayout returns a FrameLayout.
 */
package com.obtetia.app.contracts.controllers;

import android.widget.FrameLayout;

import com.obtetia.app.contracts.views.SwapDetailsViewListener;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.UpShot;

public interface SwapDetailsViewInterface {

    public void setListener(SwapDetailsViewListener listener);

    public void setExhibitedSwap(Proposal proposal);

    public void setUpShot(UpShot upShot);

    public void setOtherPartyReputationValues(double reputationValue, double reputationConfidence);

    public void setOtherPartyLocation(GPS location);

    public void setUserRateToOtherParty(ReputationType reputationType);

    public FrameLayout getShareContainerLayout();

    public void update();
}
