package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.controllers.SwapinsViewInterface;
import com.obtetia.app.contracts.views.SwapinsListener;
import com.obtetia.app.contracts.views.SwapinsViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.SwapinsState;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Assertions;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class SwapinsFragment extends TrackedSupportFragment implements Observer, SwapinsViewListener, ScreenFeaturesDemander {

    /**
     * Tag
     */
    public static String TAG = "SwapinsFragment";

    /**
     * GO Back Tag
     */
    public static String GO_BACK_TAG = TAG + "_Go_Back";

    /**
     * Swapins view
     */
    private SwapinsViewInterface view;

    /**
     * Swapins listener
     */
    private SwapinsListener swapinsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            swapinsListener = (SwapinsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SwapinsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (SwapinsViewInterface)inflater.inflate(R.layout.swapins_fragment, container, false);
        view.setListener(this);
        doGetSwapins();
        return (View)view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observe swapin changes
        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        swapinsState.addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pass swapins to view
        view.displaySwapins(ObtetiaApplication.getInstance().getUserData().getUser().getSwapins());

        // Set swapins learning mode
        view.setLearningMode(!ObtetiaApplication.getInstance().getUserData().learningIsComplete());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stop observing swapin changes while off screen
        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        swapinsState.deleteObserver(this);
    }

    /**
     * Set current swapin
     * @param currentSwapin
     */
    @Override
    public void setCurrentSwapin(Proposal currentSwapin) {
        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        swapinsState.setCurrentProposal(currentSwapin);
        if (currentSwapin != null) {
            swapinsState.setOriginalCurrentProposal(currentSwapin.clone());
        } else {
            swapinsState.setOriginalCurrentProposal(null);
        }
        swapinsState.orderUpdate(SwapinsState.UpdateType.NEW_PROPOSAL);
    }

    /**
     * On pick user items
     */
    @Override
    public void onPickUserItems() {
        EventTracker.track(EventTracker.Category.SWAPINS, "Pick self items", "");

        // Get user items
        List<Item> userItems = ObtetiaApplication.getInstance().getUserData().getUser().getItems();

        // Get currently selected items
        List<Item> selectedItems = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState().getCurrentProposal().getUserItems();

        // Pick items
        swapinsListener.pickItemsOnSwapins((ArrayList<Item>) userItems, (ArrayList<Item>) selectedItems, ObtetiaApplication.getInstance().getUserData().getUser().getUserId());
    }

    /**
     * On pick other items
     */
    @Override
    public void onPickOtherItems() {
        EventTracker.track(EventTracker.Category.SWAPINS, "Pick other items", "");

        List<Item> otherPartyItems = new ArrayList<>();

        // Get currently selected items
        List<Item> selectedItems = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState().getCurrentProposal().getOtherPartyItems();

        // Pick items
        swapinsListener.pickItemsOnSwapins((ArrayList<Item>) otherPartyItems, (ArrayList<Item>) selectedItems, ObtetiaApplication.getInstance().getApplicationData().getSwapinsState().getCurrentProposal().getOtherParty().getUserId());
    }

    /**
     * On share deal
     */
    @Override
    public void onShareDeal() {
        EventTracker.track(EventTracker.Category.SHARE, "Share after accept", "");

        // Get swap entry
        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        Proposal proposal = swapinsState.getCurrentProposal();
        ActivityEntry proposalEntry = new ActivityEntry(proposal, new UpShot(UpShot.UpshotState.ACCEPTED, new DateTime().toDate()), proposal.getOtherParty(), true, null);

        // Share it
        Misc.shareSwap((ObtetiaActivity) getActivity(), getResources(), proposalEntry, (View)view, view.getShareContainerLayout());
    }

    /**
     * Register that user knows he can negotiate
     */
    @Override
    public void registerUserKnowsHeCanNegotiate() {
        ObtetiaApplication.getInstance().getUserData().registerThatUserKnowsHeCanNegotiate();
    }

    /**
     * User has been told he can negotiate
     */
    @Override
    public void userHasBeenToldHeCanNegotiate() {
        ObtetiaApplication.getInstance().getUserData().userHasBeenToldHeCanNegotiate();
    }

    /**
     * Must user be told he can negotiate
     * @return
     */
    @Override
    public boolean mustUserBeToldHeCanNegotiate() {
        return ObtetiaApplication.getInstance().getUserData().mustUserBeToldHeCanNegotiate();
    }

    /**
     * On refuse swapin
     */
    @Override
    public void onRefuseSwapin() {
        EventTracker.track(EventTracker.Category.SWAPINS, "Refuse proposal", "");

        ObtetiaApplication.getInstance().getUserData().setProbablyLearnedNoDeal(true);

        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        if (!swapinsState.currentProposalHasBeenDecided()) {
            doRefuseSwapin();
        }
    }

    /**
     * On accept swapin
     */
    @Override
    public void onAcceptSwapin() {
        EventTracker.track(EventTracker.Category.SWAPINS, "Accept swapin", "");

        ObtetiaApplication.getInstance().getUserData().setProbablyLearnedItsADeal(true);

        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        Assertions.certify(swapinsState.getCurrentProposal().isSimilar(swapinsState.getOriginalCurrentProposal()),
                "Proposal was changed, cannot accept deal");
        if (!swapinsState.currentProposalHasBeenDecided()) {
            doAcceptSwapin();
        }
    }

    /**
     * On send proposal
     */
    @Override
    public void onSendProposal() {
        EventTracker.track(EventTracker.Category.SWAPINS, "Send counter-proposal", "");

        ObtetiaApplication.getInstance().getUserData().setProbablyLearnedSendProposal(true);

        SwapinsState swapinsState = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState();
        Assertions.certify(!swapinsState.getCurrentProposal().isSimilar(swapinsState.getOriginalCurrentProposal()),
                "Proposal has not changed, accept deal instead of sending counter");
        if (!swapinsState.currentProposalHasBeenDecided()) {
            doSendSwapin();
        }
    }

    /**
     * Get demanded screen features
     * @return Demanded screen features
     */
    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(true, true, false, false);
    }

    /**
     * Update
     * @param observable
     * @param o
     */
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof SwapinsState) {
            SwapinsState swapinsState = (SwapinsState)observable;

            if (swapinsState.getCurrentProposal() != null) {

                // Changed proposal
                if (o == SwapinsState.UpdateType.CHANGED_PROPOSAL) {
                    view.updateCurrentProposal(swapinsState.getCurrentProposal(), swapinsState.getCurrentProposal().isSimilar(swapinsState.getOriginalCurrentProposal()));
                } else if (o == SwapinsState.UpdateType.NEW_PROPOSAL) {
                    view.updateNewProposal(swapinsState.getCurrentProposal());
                }
            }
        }
    }

    /**
     * Do get swap-ins
     */
    private void doGetSwapins() {

        // Get user
        ObtetiaApplication app = ObtetiaApplication.getInstance();
        final long userId = app.getUserData().getUser().getUserId();

        // Get swap-ins
        UserDAO dao = new UserDAO(getActivity());
        swapinsListener.showInProgress();
        dao.getSwapins(
                userId,
                new Response.Listener<List<Proposal>>() {
                    @Override
                    public void onResponse(List<Proposal> swapins) {
                        // Set swapins
                        ObtetiaApplication.getInstance().getUserData().getUser().setSwapins(swapins);
                        view.displaySwapins(ObtetiaApplication.getInstance().getUserData().getUser().getSwapins());

                        // Hide in progress
                        swapinsListener.hideInProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hide in progress
                        swapinsListener.hideInProgress();
                    }
                }
        );
    }

    /**
     * Do accept swap-in
     */
    private void doAcceptSwapin() {

        // Get proposal
        ObtetiaApplication app = ObtetiaApplication.getInstance();
        SwapinsState state = app.getApplicationData().getSwapinsState();
        final Proposal proposal = state.getOriginalCurrentProposal();
        state.decideOnCurrentProposal();

        // Accept swap-in
        final long userId = app.getUserData().getUser().getUserId();
        UserDAO dao = new UserDAO(getActivity());
        dao.acceptNegotiation(
                userId,
                proposal.getNegotiationId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("response");
                            if (success) {
                                // Remove swapin
                                ObtetiaApplication.getInstance().getUserData().getUser().removeSwapin(proposal);
                                ObtetiaApplication.getInstance().getUserData().getUser().orderUpdate(User.UpdateType.GLOBAL);
                            } else {
                                doGetSwapins();
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                null
        );
    }

    /**
     * Do refuse swap-in
     */
    private void doRefuseSwapin() {

        // Get proposal
        ObtetiaApplication app = ObtetiaApplication.getInstance();
        SwapinsState state = app.getApplicationData().getSwapinsState();
        final Proposal proposal = state.getOriginalCurrentProposal();
        state.decideOnCurrentProposal();

        // Reject swap-in
        final long userId = app.getUserData().getUser().getUserId();
        UserDAO dao = new UserDAO(getActivity());
        dao.rejectNegotiation(
                userId,
                proposal.getNegotiationId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("response");
                            if (success) {
                                // Remove swapin
                                ObtetiaApplication.getInstance().getUserData().getUser().removeSwapin(proposal);
                            } else {
                                doGetSwapins();
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                null
        );
    }

    /**
     * Do send swapin
     */
    private void doSendSwapin() {

        // Get proposal
        ObtetiaApplication app = ObtetiaApplication.getInstance();
        SwapinsState state = app.getApplicationData().getSwapinsState();
        final Proposal proposal = state.getCurrentProposal();
        state.decideOnCurrentProposal();

        // Get swap details
        final long userId = app.getUserData().getUser().getUserId();
        List<Long> userItemIds = new ArrayList<>();
        for (Item item : proposal.getUserItems()) {
            userItemIds.add(item.getItemId());
        }
        List<Long> otherPartyItemIds = new ArrayList<>();
        for (Item item : proposal.getOtherPartyItems()) {
            otherPartyItemIds.add(item.getItemId());
        }

        // Remove swapin
        ObtetiaApplication.getInstance().getUserData().getUser().removeSwapin(proposal);

        // Send negotiation results
        UserDAO dao = new UserDAO(getActivity());
        dao.negotiate(
                userId,
                proposal.getNegotiationId(),
                userItemIds,
                otherPartyItemIds,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject.getBoolean("response");
                            if (!success) {
                                // Add swap-in back to list
                                ObtetiaApplication.getInstance().getUserData().getUser().addSwapin(proposal);
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                null
        );
    }
}
