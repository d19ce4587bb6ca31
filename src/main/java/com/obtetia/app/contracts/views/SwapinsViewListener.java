/*
 * Actions a swap-in view sends its controller: accepting, refusing or proposing a deal, picking
 * items on either side, sharing, and tracking whether the user was told negotiation is possible.
 */
package com.obtetia.app.contracts.views;

import android.support.v4.app.FragmentManager;

import com.obtetia.app.models.entities.Proposal;

public interface SwapinsViewListener
{
    FragmentManager getChildFragmentManager();
    void onRefuseSwapin();
    void onAcceptSwapin();
    void onSendProposal();
    void onPickUserItems();
    void onPickOtherItems();
    void setCurrentSwapin(Proposal proposal);
    boolean mustUserBeToldHeCanNegotiate();
    void userHasBeenToldHeCanNegotiate();
    void onShareDeal();
    void registerUserKnowsHeCanNegotiate();
}
