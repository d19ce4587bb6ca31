/*
 * Swap-in list view contract: a controller sets a SwapinsViewListener and passes a Proposal list
 * to display. Single proposals go through updateNewProposal and updateCurrentProposal. It also
 * toggles learning mode and calls update.
 */
package com.obtetia.app.contracts.controllers;

import android.widget.FrameLayout;

import com.obtetia.app.contracts.views.SwapinsViewListener;
import com.obtetia.app.models.entities.Proposal;

import java.util.List;

public interface SwapinsViewInterface {

    public void setListener(SwapinsViewListener listener);

    public void displaySwapins(List<Proposal> proposals);

    public void updateNewProposal(Proposal newProposal);

    public void updateCurrentProposal(Proposal currentProposal, boolean newNegotiation);

    public void setLearningMode(boolean learningMode);

    public FrameLayout getShareContainerLayout();

    public void update();
}
