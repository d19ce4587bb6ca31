package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.ItemDetailsInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.ContactDialogFragmentListener;
import com.obtetia.app.contracts.views.ItemDetailsListener;
import com.obtetia.app.contracts.views.MyItemDetailsViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.BrowseOpportunitiesState;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Countdown;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment for the detailled view of an item in a particular state
 * 
 */
public class ItemDetailsFragment extends TrackedSupportFragment implements Observer, MyItemDetailsViewListener, ContactDialogFragmentListener, ScreenFeaturesDemander {

    /**
     * Extract the tag defining the data sent to the fragment
     */
    private static final String ITEM_DATA = "com.obtetia.app.controllers.ItemDetailsFragment.itemData";
    /**
     * Argument keys. Each factory stores only its own subset, while onCreate reads every key. An
     * absent key therefore yields null, 0.0 or false, depending on how it is read.
     */
    private static final String DETAILSTYPE_DATA = "com.obtetia.app.controllers.ItemDetailsFragment.DetailsType";
    private static final String REPUTATION_DATA = "com.obtetia.app.controllers.ItemDetailsFragment.reputation";
    private static final String REPUTATIONCONFIDENCE_DATA = "com.obtetia.app.controllers.ItemDetailsFragment.reputationConfidence";
    private static final String GPS_DATA= "com.obtetia.app.controllers.ItemDetailsFragment.location";
    private static final String OTHERUSERPARTY_DATA= "com.obtetia.app.controllers.ItemDetailsFragment.otherUserParty";
    private static final String PROPOSAL_DATA= "com.obtetia.app.controllers.ItemDetailsFragment.proposal";
    private static final String UPSHOT_DATA= "com.obtetia.app.controllers.ItemDetailsFragment.upShot";
    private static final String FLAGGED_DATA = "com.obtetia.app.controllers.ItemDetailsFragment.flagged";

    /**
     * DetailsType enum
     */
    public enum DetailsType {
        /**
         * ACTIVITY needs the factory taking the other party, proposal and upshot. OPPORTUNITY and
         * SWAPINS need the factory taking reputation and location. MYITEMS needs only the item.
         */
        MYITEMS,
        OPPORTUNITY,
        ACTIVITY,
        SWAPINS
    }

    /**
     * Extract the tag Used to identify the source of a log message to be the class. It usually use this class toString function
     */
    @SuppressWarnings("unused")
    private static final String TAG = ItemDetailsFragment.class.getName();

    /**
     * View implementation
     */
    private ItemDetailsInterface view;

    /**
     * Item details listener
     */
    private ItemDetailsListener itemDetailsListener;

    /**
     * Item to display
     */
    private Item item;

    /**
     * Type of details to display
     */
    private DetailsType detailsType;

    /**
     * State of the opportunities browsing
     */
    private BrowseOpportunitiesState browseOpportunitiesState;

    /**
     * Data passed through the fragment arguments
     */
    private Double reputation;
    /**
     * reputationConfidence, location and flagged come only from the second factory.
     * otherUserParty, proposal and upShot come only from the third.
     */
    private Double reputationConfidence;
    private GPS location;
    private User otherUserParty;
    private Proposal proposal;
    private UpShot upShot;
    private Boolean flagged;

    /**
     * Factory new instance form item
     * 
     * @param item Item to display
     * @return A new instance of ItemDetialsFragment sent with its related argument bundle
     */
    public static ItemDetailsFragment newInstance(Item item, ItemDetailsFragment.DetailsType inDetailsType) {
        // Stores only item and type. onCreate then reads reputation and confidence as 0.0 and
        // flagged as false.
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_DATA, item);
        args.putSerializable(DETAILSTYPE_DATA, inDetailsType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory new instance form item with reputation, reputation confidence and location
     */
    public static ItemDetailsFragment newInstance(Item item, ItemDetailsFragment.DetailsType inDetailsType, Double reputation, Double reputationConfidence, GPS location) {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_DATA, item);
        args.putSerializable(DETAILSTYPE_DATA, inDetailsType);
        args.putSerializable(REPUTATION_DATA, reputation);
        args.putSerializable(REPUTATIONCONFIDENCE_DATA, reputationConfidence);
        args.putSerializable(GPS_DATA, location);
        // The flag is copied from the item when the fragment is created, so later changes to the
        // item do not alter this argument.
        args.putSerializable(FLAGGED_DATA, item.isFlagged());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory new instance form item with the other user party, proposal and upshot
     * 
     * @return A new instance of ItemDetailsFragment sent with its related argument bundle
     */
    public static ItemDetailsFragment newInstance(Item item, ItemDetailsFragment.DetailsType inDetailsType, User inOtherUserParty, Proposal inProposal, UpShot upShot) {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_DATA, item);
        args.putSerializable(DETAILSTYPE_DATA, inDetailsType);
        args.putSerializable(OTHERUSERPARTY_DATA, inOtherUserParty);
        args.putSerializable(PROPOSAL_DATA, inProposal);
        args.putSerializable(UPSHOT_DATA, upShot);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor for better reuse to create the fragment throughout the application
     */
    public ItemDetailsFragment() {
        // Empty constructor required for fragment subclasses
    }

    /*
    *------------------------------------------------------------------------------------------------------------------------------------------------------*
    * ********************************************************************** INHERITED METHODS ****************************************************************
    * ------------------------------------------------------------------------------------------------------------------------------------------------------
    */
    /**
     * Affect context attach and related listener
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ItemDetailsListener. The rethrow keeps the failure
            // but names the offending activity.
            this.itemDetailsListener = (ItemDetailsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement ItemDetailsListener");
        }
    }

    /**
     * onCreate override reading the data passed through the fragment arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract the arguments and assign them
        this.item = (getArguments() != null) ? (Item)getArguments().getSerializable(ITEM_DATA) : null;
        this.detailsType = (getArguments() != null) ? (ItemDetailsFragment.DetailsType)getArguments().getSerializable(DETAILSTYPE_DATA) : null;
        // getDouble returns 0.0 for a missing key, so reputation is 0.0 rather than null whenever
        // arguments exist. It is null only when there are no arguments at all.
        this.reputation = (getArguments() != null) ? getArguments().getDouble(REPUTATION_DATA) : null;
        this.reputationConfidence = (getArguments() != null) ? getArguments().getDouble(REPUTATIONCONFIDENCE_DATA) : null;
        this.location = (getArguments() != null) ? (GPS)getArguments().getSerializable(GPS_DATA) : null;
        this.otherUserParty = (getArguments() != null) ? (User)getArguments().getSerializable(OTHERUSERPARTY_DATA) : null;
        this.proposal = (getArguments() != null) ? (Proposal)getArguments().getSerializable(PROPOSAL_DATA) : null;
        this.upShot = (getArguments() != null) ? (UpShot)getArguments().getSerializable(UPSHOT_DATA) : null;
        // Defaults to false when the factory did not store the flag.
        this.flagged = (getArguments() != null) ? getArguments().getBoolean(FLAGGED_DATA, false) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Lifecycle", "MyItemFragment: onCreateView");
        // The layout root must implement ItemDetailsInterface. The same object is returned below
        // as the fragment's View.
        view = (ItemDetailsInterface) inflater.inflate(R.layout.itemdetails_fragment, container, false);

        view.setListener(this);
        view.setDetailsType(this.detailsType);

        // Retrieve opportunity data and proceed accordingly
        ObtetiaApplication application  = ObtetiaApplication.getInstance();
        // Kept in a field because onSwap later reads the current opportunity and its countdown
        // from it.
        browseOpportunitiesState = application.getApplicationData().getBrowseOpportunitiesState();

        // Initialisation of the view with opportunity data depending of type
        switch (this.detailsType) {
            case ACTIVITY:
                // Distance and reputation come from the other party here, so an ACTIVITY instance
                // must be built with a non-null user.
                view.setLocation(otherUserParty.getLocation());
                view.setReputation(otherUserParty.getReputation());
                view.setReputationConfidence(otherUserParty.getReputationConfidence());
                view.setUpShot(upShot);
                break;
            case OPPORTUNITY:
                view.setLocation(location);
                view.setReputation(reputation);
                view.setReputationConfidence(reputationConfidence);
                view.setFlagged(flagged);

                // Update subscription to opportunities countdown
                Countdown opportunitiesCountdown  = browseOpportunitiesState.getOpportunityCountdown();
                // Subscribing and then calling update directly draws the countdown's current state
                // at once, instead of waiting for its next notification.
                opportunitiesCountdown.addObserver(this);
                update(browseOpportunitiesState.getOpportunityCountdown(), null);
                break;
            case SWAPINS:
                view.setLocation(location);
                view.setReputation(reputation);
                view.setReputationConfidence(reputationConfidence);
                break;
        }

        return (View)view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so this.view is already set. The parameter of the same
        // name is that same object, seen as a View.
        this.view.setItemTitle(item.getTitle());
        this.view.setItemDescription(item.getDescription());
        this.view.setItemCategory(item.getCategory());

        // Set the images
        List<Image> itemImages = new ArrayList<Image>();
        // The main image goes first, followed by the others. Either may be null and is then
        // skipped, so the list passed on can be empty.
        if (item.getMainImage() != null) {
            itemImages.add(item.getMainImage());
        }

        if (item.getImages() != null) {
            for( Image image : item.getImages()) {
                itemImages.add(image);
            }
        }

        this.view.setItemImages(itemImages);
        this.view.update();

    }

    /**
     * Unsubscribe from the opportunities countdown when the view goes away
     */
    @Override
    public void onDestroyView() {
        if (browseOpportunitiesState != null) {
            browseOpportunitiesState.getOpportunityCountdown().deleteObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * Controller on screen event
     */
    @Override
    public void onResume() {
        super.onResume();
        itemDetailsListener.onScreen();
    }

    /**
     * Controller off screen event
     */
    @Override
    public void onPause() {
        super.onPause();
        itemDetailsListener.offScreen();
    }


    /**
     * removeButton clicked so we perform the remove action
     */
    @Override
    public void onRemove() {
        // The toast is shown right after the removal request, without waiting for any result.
        itemDetailsListener.onRemoveItem(item.getItemId());
        Toast.makeText(getActivity(), getString(R.string.itemRemoved_toaster_itemDetails), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onContact() {

        // Collect the relevant data fro email dialog
        String phoneNumber = this.otherUserParty.getPhoneNumber();
        String email = this.otherUserParty.getEmail();

        // Pre-construct user and other items titles components for email subject & body
        int userItemsCount = proposal.getUserItems().size()-1;
        int otherExtraItemsCount = proposal.getOtherPartyItems().size()-1;

        // %2B is the percent-encoded '+'. With 3 items whose first is titled Bike, this gives
        // "Bike (%2B2)".
        String userItemsTitle = (userItemsCount > 0) ? proposal.getUserItems().get(0).getTitle()+" (%2B"+userItemsCount+")" : proposal.getUserItems().get(0).getTitle();
        String otherPartyItemsTitle = (otherExtraItemsCount > 0) ? proposal.getOtherPartyItems().get(0).getTitle()+" (%2B"+otherExtraItemsCount+")" : proposal.getOtherPartyItems().get(0).getTitle();

        // Plural only above one: 1 gives "1 more item", 2 gives "2 more items". These strings are
        // used only when the count is positive.
        String userItemsForString = ""+userItemsCount+" more item"+((userItemsCount > 1) ? "s" : "");
        String otherPartyItemsForString =  ""+otherExtraItemsCount+" more item"+((otherExtraItemsCount > 1) ? "s" : "");

        // The subject resource takes three arguments in this order: user titles, the "for" word,
        // other party titles.
        String emailSubject = getString(R.string.emailSubject_textView_contact,
                userItemsTitle,
                getString(R.string.forString_emailSubject_contact),
                otherPartyItemsTitle);
        String emailBody = getString(R.string.emailBody_textView_contact,
                (userItemsCount > 0) ? proposal.getUserItems().get(0).getTitle()+" (and "+userItemsForString+")" : proposal.getUserItems().get(0).getTitle(),
                (otherExtraItemsCount > 0) ? proposal.getOtherPartyItems().get(0).getTitle()+" (and "+otherPartyItemsForString+")": proposal.getOtherPartyItems().get(0).getTitle());

        // Create the contact dialog fragment with phone number and email included
        ContactDialogFragment contactDialogFragment;

        contactDialogFragment = ContactDialogFragment.newInstance(
                phoneNumber,
                email,
                emailSubject,
                emailBody);
        contactDialogFragment.setListener(this);
        // Display the dialog
        contactDialogFragment.show(getActivity()
                .getFragmentManager()
                .beginTransaction(), ContactDialogFragment.TAG);

    }

    /**
     * Flaggin the correponding item as inappropriate
     */
    @Override
    public void onFlag() {

        // Collect user id and item id
        ObtetiaApplication obtetiaApplication  = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();

        final UserDAO userDAO= new UserDAO(getActivity());

        // Request the backend
        userDAO.flagItem(
                userId,
                item.getItemId(),
                // ---------------------------
                // Response handler
                // ---------------------------
                new Response.Listener<JSONObject>() {

                    /**
                     * Handler for response: marks the item as flagged when the backend confirms it
                     * 
                     * @param response Response from the backend
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean successful = response.getBoolean("response");
                            if (successful) {
                                // Both the model item and the view are marked, then update()
                                // redraws. Nothing changes unless the backend answers true.
                                item.setFlagged(true);
                                flagged = true;
                                if (getArguments() != null) {
                                    getArguments().putBoolean(FLAGGED_DATA, true);
                                }
                                view.setFlagged(true);
                                view.update();
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // ---------------------------
                    // Error handler
                    // ---------------------------
                }, new Response.ErrorListener() {

                    /**
                     * KNow how to deal with error if they appear
                     * 
                     * @param error Error linked to the backend
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities),
                                Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Called when the swap button is clicked.
     * Issue the accept opportunity call then reacts depending of the answer it receives
     */
    @Override
    public void onSwap() {
        // The countdown is frozen before the request is sent. update() treats a frozen countdown
        // as forbidden.
        browseOpportunitiesState.getOpportunityCountdown().freeze();
        // Warn viewOpportunity that interaction has happened
        browseOpportunitiesState.getOpportunityCountdown().orderUpdate(Countdown.UpdateType.GLOBAL);

        // ---------------------------
        // Req Preparation
        // ---------------------------

        // Collect user id and item id
        ObtetiaApplication application  = ObtetiaApplication.getInstance();
        long userId = application.getUserData().getUser().getUserId();
        long userItemId;
        long otherItemId;

        // Item ids come from the current opportunity in the shared state, not from this.item. Both
        // sides must hold Item instances or the casts fail.
        Opportunity currentOpportunity = browseOpportunitiesState.getCurrentOpportunity();
        userItemId = ((Item)(currentOpportunity.getUserSideContent())).getItemId();
        otherItemId = ((Item)(currentOpportunity.getOtherSideContent())).getItemId();

        final UserDAO userDAO= new UserDAO(getActivity());

        // Request the backend
        userDAO.acceptOpportunity(
                userId,
                userItemId,
                otherItemId,
                // ---------------------------
                // Response handler
                // ---------------------------
                new Response.Listener<JSONObject>() {

                    /**
                     * Handler for response: reports whether the proposal was sent
                     * 
                     * @param response Response from the backend
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean successful = response.getBoolean("response");
                            if (successful) {

                                // Success and failure both end in a toast, but only success
                                // forbids the opportunity.
                                view.forbidOpportunity();

                                ObtetiaApplication application  = ObtetiaApplication.getInstance();
                                application.getUserData().decrementTemporaryDeltaFlow(0.0f);
                                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();


                            } else {
                                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                        }
                    }
                    // ---------------------------
                    // Error handler
                    // ---------------------------
                }, new Response.ErrorListener() {

                    /**
                     * KNow how to deal with error if they appear
                     * 
                     * @param error Error linked to the backend
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities),
                                Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * gives the opportunity to somebody to find the item appropriate for swapping
     */
    @Override
    public void onGiveSwap() {

        // Collect user id and item id
        ObtetiaApplication application  = ObtetiaApplication.getInstance();
        long userId = application.getUserData().getUser().getUserId();
        long itemId = item.getItemId();
        // Copied into a final local so the anonymous response handler can read it.
        final String title = item.getTitle();

        final UserDAO userDAO= new UserDAO(getActivity());


        // Request the backend
        userDAO.giveOpportunity(
                userId,
                itemId,
                // ---------------------------
                // Response handler
                // ---------------------------
                new Response.Listener<JSONObject>() {

                    /**
                     * Handler for response: passes the received link to the view
                     * 
                     * @param response Response from the backend
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String answer = response.getString("response");

                            // Only a non-null answer is passed on as the link, together with the
                            // captured title.
                            if (answer != null) {

                                view.forbidOpportunity();

                                // Pass the title and the link to the view
                                view.onGiveOpportunityLinkReady(answer, title);

                            } else {
                                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                        }
                    }
                    // ---------------------------
                    // Error handler
                    // ---------------------------
                }, new Response.ErrorListener() {

                    /**
                     * KNow how to deal with error if they appear
                     * 
                     * @param error Error linked to the backend
                     */
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities),
                                Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Demand of update for the fragment when countdown notifies the observer
     * 
     * @param observable The related Observable
     * @param data The Observable related data(NULL in this case)
     */
    @Override
    public void update(final Observable observable, Object data) {
        /**
         * Some check are performed : - Observable has a Countdown class - Fragment is currently attached
         */
        if (observable instanceof Countdown && this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The checks below are not exclusive. A countdown that has ended but never
                    // frozen is first allowed, then forbidden, so forbidding wins.
                    Countdown opportunitiesCountdown = (Countdown)observable;

                    // If the countdown never freezes, this is the first start of the timer. This implies
                    // that we then allow user to swap.
                    if (opportunitiesCountdown.getNeverFrozen()) {
                        view.allowOpportunity();
                    }
                    // If the countdown is currently on, we then start the progress bar
                    if (opportunitiesCountdown.isCounting()) {
                        view.startOpportunityProgress((int)opportunitiesCountdown.timeLeftIfNoMoreFreezes(),
                                (int)opportunitiesCountdown.getInitialCountdownTime());
                    }
                    // If the countdown has ended or is frozen, the opportunity is forbidden
                    if (opportunitiesCountdown.isEnded() || opportunitiesCountdown.isFrozen()) {
                        view.forbidOpportunity();
                    }
                }
            });
        }

    }

    /**
     * Main board needs to know which kind of feature set to enable for the current screen
     */
    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(false, true, false, false);
    }
}
