/*
 * Runs the swipe screen that shows trade opportunities one at a time: it takes fetched
 * opportunities from the shared BrowseOpportunitiesState, loads and blurs their item images, and
 * hands finished ones to the view through popOpportunity. Each opportunity moves from the state's
 * fetched queue into loadingImagesOpportunities and then into readyOpportunities, with at most
 * four in those two stages together. Image loads, image workers and network fetches report back
 * through callbacks that all end in transportToReadyOpportunitiesIfReady. A Countdown and UserData
 * are observed between onViewCreated and onDestroyView, driving the progress wheel and pruning
 * opportunities whose items have been assimilated. Swaps and shared links go to the server through
 * UserDAO with Volley callbacks.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.ads.AdReferenceManager;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.ads.pool.AdPool;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.BrowseOpportunitiesViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.BrowseOpportunitiesListener;
import com.obtetia.app.contracts.views.BrowseOpportunitiesViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.BrowseOpportunitiesState;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.models.entities.ViewOpportunityClue;
import com.obtetia.app.utils.Countdown;
import com.obtetia.app.utils.ItemBitmaps;
import com.obtetia.app.utils.ItemImageWorker;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ScreenFeaturesSettings;
import com.obtetia.app.widgets.CustomAlertDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that feeds opportunities to a BrowseOpportunitiesViewInterface and reacts to its
 * events; the host activity must implement BrowseOpportunitiesListener, which onAttach enforces.
 */
public class BrowseOpportunitiesFragment extends TrackedSupportFragment implements Observer, BrowseOpportunitiesViewListener, ScreenFeaturesDemander {
    /**
     * Bundle key under which create stores an opportunity that must be loaded and shown before the
     * others.
     */
    public static final String ARG_GIVENOPPORTUNITY = "givenOpportunity";

    /**
     * The inflated layout root, cast to the interface; onCreateView needs the layout's root view
     * to implement it.
     */
    private BrowseOpportunitiesViewInterface view;

    // Models
    private BrowseOpportunitiesState browseOpportunitiesState;
    /**
     * Source of ads that popOpportunity may slip between real opportunities.
     */
    private AdPool adPool;
    /**
     * Turns popped ads into AdReference objects usable as opportunity sides, and releases them in
     * onOpportunityEnd.
     */
    private AdReferenceManager adReferenceManager;
    /**
     * Opportunity passed in through the arguments; it is pushed into the loading stage once, ahead
     * of the four-slot limit.
     */
    private Opportunity givenOpportunity=null;
    /**
     * Makes sure the given opportunity enters the loading stage only once, however many times
     * updateOpportunitiesImages runs.
     */
    private boolean startedLoadingGivenOpportunity=false;

    // Transient data
    private boolean lastFetchedOpportunitiesWereTheLast;
    /**
     * True until display starts; while true, each ready opportunity is checked to see whether
     * display can begin.
     */
    private boolean preparingFirstOpportunities;
    /**
     * Set when a fetch returned nothing; together with empty queues this makes popOpportunity show
     * the no-more-opportunities message.
     */
    private boolean noMoreOpportunities;
    /**
     * Guards startDisplayingOpportunities so the view is told to start only once per created view.
     */
    private boolean startedDisplayingOpportunities;
    /**
     * True between onResume and onPause; an ended countdown only forbids the opportunity with
     * animation while the screen is visible.
     */
    private boolean onScreen;
    /**
     * Opportunities whose images are still being fetched or processed; removed on load error,
     * moved to readyOpportunities once every item side has both bitmaps.
     */
    private Set<Opportunity> loadingImagesOpportunities;
    /**
     * Opportunities with all images prepared, in the order popOpportunity will take them.
     */
    private Queue<Opportunity> readyOpportunities;
    private BrowseOpportunitiesListener browseOpportunitiesListener;
    /**
     * Static map from item to its normal and blurred bitmaps, shared with code outside this class;
     * recreated in onCreateView and pruned by eliminateUselessItemBitmaps.
     */
    public static Map<Item, ItemBitmaps> preparedOpportunitiesItemBitmaps;
    /**
     * Count of opportunity starts since the view was created; every fifth start triggers a
     * background persist.
     */
    int opportunityNumber;
    public static String TAG = "BrowseOpportunitiesFragment";
    /**
     * Period, in opportunity starts, between persists: with 5, starts number 5, 10, 15 and so on
     * call preventRepeatedOpportunitiesInCaseOfError.
     */
    public static final int PREVENT_REPEATED_OPPS_AFTER_ERROR_PERIOD = 5;


    /**
     * Builds the fragment with the given opportunity stored as a Serializable argument; a null
     * opportunity is stored as null and simply skipped later.
     */
    public static BrowseOpportunitiesFragment create(Opportunity givenOpportunity) {
        BrowseOpportunitiesFragment fragment = new BrowseOpportunitiesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_GIVENOPPORTUNITY, givenOpportunity);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails when the host activity does not implement the listener; the exception is
        // rethrown with the activity named in the message.
        try {
            browseOpportunitiesListener = (BrowseOpportunitiesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BrowseOpportunitiesListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress indicator stays up until startDisplayingOpportunities hides it, or until
        // onDestroyView.
        browseOpportunitiesListener.showInProgress();
        if (getArguments() != null) {
            // The opportunity comes back out of the Bundle here, so it arrives through
            // Serializable.
            givenOpportunity = (Opportunity) getArguments().get(ARG_GIVENOPPORTUNITY);
        }

        view = (BrowseOpportunitiesViewInterface) inflater.inflate(R.layout.browseopportunities_fragment, container, false);

        // All per-view state is rebuilt on each view creation, so a recreated view starts the
        // pipeline from scratch while the fetched queue lives on in the application-wide state.
        adPool = ObtetiaApplication.getInstance().getAdPool(getActivity());
        adReferenceManager = ObtetiaApplication.getInstance().getAdsReferenceManager();
        browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        loadingImagesOpportunities = new HashSet<>();
        readyOpportunities = new LinkedList<>();
        preparingFirstOpportunities = true;
        noMoreOpportunities = false;
        lastFetchedOpportunitiesWereTheLast = false;
        startedDisplayingOpportunities = false;
        // The static bitmap map is replaced, not cleared, so any bitmaps from a previous view are
        // dropped here.
        preparedOpportunitiesItemBitmaps = new HashMap<>();
        opportunityNumber = 0;

        Log.d("LifeCycle", "BrowseOpportunitiesFragment: onCreateView()" + Arrays.deepToString(browseOpportunitiesState.getFetchedOpportunities().toArray()));


        // The listener must be set before updateOpportunities, because image callbacks can finish
        // at once from cache and start display.
        view.setListener(this);
        // Opportunities left in the shared state may no longer fit the user's current items, so
        // they are filtered before any are loaded.
        browseOpportunitiesState.discardInvalidOpportunitiesForUserItems();
        updateOpportunities();

        return (View) view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Countdown opportunitiesCountdown = browseOpportunitiesState.getOpportunityCountdown();
        // Registered here and removed in onDestroyView, so the two must stay paired to avoid
        // updates reaching a destroyed view.
        opportunitiesCountdown.addObserver(this);

        ObtetiaApplication.getInstance().getUserData().addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("Lifecycle", "BrowseOpportunitiesFragment: onResume()");

        // Learning mode is refreshed on every resume because the user may have finished learning
        // elsewhere.
        view.setLearningMode(!ObtetiaApplication.getInstance().getUserData().learningIsComplete());

        onScreen = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        onScreen = false;

        // Opportunities already taken out of the fetched queue would be lost when the two local
        // collections are cleared, so those that mustBeSaved are handed back to the shared state
        // first.
        browseOpportunitiesState.returnToFetchedOpportunities(getBackOpportunitesToSave());
        loadingImagesOpportunities.clear();
        readyOpportunities.clear();

        Log.d("LifeCycle", "BrowseOpportunitiesFragment: onPause()" + Arrays.deepToString(browseOpportunitiesState.getFetchedOpportunities().toArray()));
    }


    /**
     * Gathers loading opportunities, then ready ones, then the state's next opportunity, keeping
     * only those whose mustBeSaved is true; the current opportunity is not included.
     */
    private List<Opportunity> getBackOpportunitesToSave() {
        ArrayList<Opportunity> opportunitiesToSave = new ArrayList<>();

        // loadingImagesOpportunities is a HashSet, so the order of these entries in the returned
        // list is not fixed.
        for(Opportunity opportunity : loadingImagesOpportunities) {
            if(opportunity.mustBeSaved()) {
                opportunitiesToSave.add(opportunity);
            }
        }
        for(Opportunity opportunity : readyOpportunities) {
            if(opportunity.mustBeSaved()) {
                opportunitiesToSave.add(opportunity);
            }
        }
        if(browseOpportunitiesState.getNextOpportunity() != null && browseOpportunitiesState.getNextOpportunity().mustBeSaved()) {
            opportunitiesToSave.add(browseOpportunitiesState.getNextOpportunity());
        }

        return opportunitiesToSave;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {

        browseOpportunitiesListener.hideInProgress();
        Countdown opportunitiesCountdown = browseOpportunitiesState.getOpportunityCountdown();
        opportunitiesCountdown.deleteObserver(this);
        ObtetiaApplication.getInstance().getUserData().deleteObserver(this);
        super.onDestroyView();
    }


    /**
     * Tops up image loading from what is already fetched, then asks the state for more
     * opportunities unless fetching is known to be finished.
     */
    private void updateOpportunities() {

        updateOpportunitiesImages();
        if(noMoreOpportunities || lastFetchedOpportunitiesWereTheLast) {
            return;
        }

        BrowseOpportunitiesState.FetchedOpportunitiesListener fetchedOpportunitiesListener = new BrowseOpportunitiesState.FetchedOpportunitiesListener() {
            @Override
            public void onFetchedOpportunities(List<Opportunity> newOpportunities) {
                // An empty batch means nothing is left; a batch under 15 means this was the final
                // page. With 12 results the second flag becomes true and the first stays false;
                // with 0 both become true.
                noMoreOpportunities = newOpportunities.isEmpty();
                lastFetchedOpportunitiesWereTheLast = newOpportunities.size() < 15;
                // The callback can arrive after the fragment is detached, when getActivity would
                // be null, and it may arrive off the UI thread, so view work is posted to the
                // activity only while attached.
                if(isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the server returns nothing and nothing is queued or loading, no
                            // opportunity will ever become ready, so display is started here so
                            // popOpportunity can show the no-more message.
                            if(noMoreOpportunities && loadingImagesOpportunities.isEmpty() && browseOpportunitiesState.getFetchedOpportunities().isEmpty() && !startedDisplayingOpportunities) {
                                startDisplayingOpportunities();
                            }
                            updateOpportunitiesImages();
                        }
                    });
                }
            }
            @Override
            public Context getContext() {
                return getActivity();
            }
        };
        browseOpportunitiesState.fetchOpportunitiesIfNeeded(fetchedOpportunitiesListener);
    }


    /**
     * Keeps ready plus loading at no more than four by moving opportunities from the state's
     * fetched queue into loading. With one ready and two loading, exactly one more is taken.
     */
    private void updateOpportunitiesImages() {
        if(givenOpportunity!=null && !startedLoadingGivenOpportunity) {

            // The given opportunity goes in before the limit is checked, so it can make the
            // pipeline hold five.
            loadingImagesOpportunities.add(givenOpportunity);
            loadOpportunityImages(givenOpportunity);

            startedLoadingGivenOpportunity=true;
        }
        while(readyOpportunities.size() + loadingImagesOpportunities.size() < 4 && browseOpportunitiesState.getFetchedOpportunities().size() > 0) {
            Opportunity opportunityWithImagesToBeLoaded = browseOpportunitiesState.getFetchedOpportunities().remove();
            loadingImagesOpportunities.add(opportunityWithImagesToBeLoaded);
            loadOpportunityImages(opportunityWithImagesToBeLoaded);
        }
    }


    // Loads the images of the sides of an opportunity that are items
    private void loadOpportunityImages(final Opportunity opportunity) {
        OpportunitySideContent otherSideContent = opportunity.getOtherSideContent();
        OpportunitySideContent userSideContent = opportunity.getUserSideContent();

        ImageLoader.ImageListener otherSideImageLoadedListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader first answers with an immediate response whose bitmap is
                // null when the image is not cached, so only a response with a bitmap is
                // processed.
                if (response.getBitmap() != null) {
                    // The same downloaded bitmap is processed twice, once blurred and once plain,
                    // filling both slots of the item's ItemBitmaps.
                    processFetchedItemImage(opportunity, (Item) otherSideContent, response.getBitmap(), true);
                    processFetchedItemImage(opportunity, (Item) otherSideContent, response.getBitmap(), false);
                    transportToReadyOpportunitiesIfReady(opportunity);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VolleyError: ", "" + error.getLocalizedMessage());
                // On a failed download the opportunity is just dropped from the loading stage; it
                // never reaches the ready queue.
                loadingImagesOpportunities.remove(opportunity);
            }
        };

        ImageLoader.ImageListener userSideImageLoadedListener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    processFetchedItemImage(opportunity, (Item) userSideContent, response.getBitmap(), true);
                    processFetchedItemImage(opportunity, (Item) userSideContent, response.getBitmap(), false);
                    transportToReadyOpportunitiesIfReady(opportunity);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VolleyError: ", "" + error.getLocalizedMessage());
                loadingImagesOpportunities.remove(opportunity);
            }
        };


        if(otherSideContent instanceof Item) {
            Item otherSideItem = (Item) otherSideContent;
            Image otherSideMainImage = otherSideItem.getMainImage();
            ObtetiaApplication.getInstance().getImageLoader().get(otherSideMainImage.getRegularImagePath(), otherSideImageLoadedListener);
        }
        if(userSideContent instanceof Item) {
            Item userSideItem = (Item) userSideContent;
            Image userSideMainImage = userSideItem.getMainImage();
            ObtetiaApplication.getInstance().getImageLoader().get(userSideMainImage.getRegularImagePath(), userSideImageLoadedListener);
        }


        // Covers opportunities with no Item side and images that were answered synchronously from
        // cache; either may already be complete and must move to ready now.
        transportToReadyOpportunitiesIfReady(opportunity);
    }

    /**
     * Gets or creates the item's ItemBitmaps entry, then runs an ItemImageWorker to produce the
     * blurred or plain bitmap; nothing runs once allBitmapsReady already reports true.
     */
    private void processFetchedItemImage(final Opportunity opportunity, final Item item, final Bitmap receivedBitmap, final boolean blur) {

        ItemBitmaps itemBitmaps = preparedOpportunitiesItemBitmaps.get(item);
        if(itemBitmaps == null) {
            itemBitmaps = new ItemBitmaps();
            preparedOpportunitiesItemBitmaps.put(item, itemBitmaps);
        }
        if(!itemBitmaps.allBitmapsReady()) {

            final ItemBitmaps finalItemBitmaps = itemBitmaps;
            // The listener gets the blur flag and target ItemBitmaps, and on completion stores the
            // result in the matching slot and re-checks whether the opportunity is complete.
            ItemImageWorker.FinishedImageWorkerListener finishedImageWorkerListener = new ItemImageWorker.FinishedImageWorkerListener(blur, finalItemBitmaps) {
                @Override
                public void onImageWorkCompleted(Bitmap processedBitmap) {
                    fillItemBitmaps(finalItemBitmaps, processedBitmap, blur);

                    // Put back into the map because eliminateUselessItemBitmaps may have removed
                    // the entry while the worker ran.
                    preparedOpportunitiesItemBitmaps.put(item, finalItemBitmaps);

                    transportToReadyOpportunitiesIfReady(opportunity);
                }
            };

            ItemImageWorker itemImageWorker = new ItemImageWorker(getActivity(), ObtetiaApplication.getInstance().getRenderScriptContext(getActivity()), this, blur, receivedBitmap, finishedImageWorkerListener);
            // The worker gets no URLs; it works on the bitmap given to its constructor.
            itemImageWorker.execute(new URL[]{});
        }
    }


    private void fillItemBitmaps(ItemBitmaps itemBitmaps, Bitmap completedBitmap, boolean blurredBitmap) {
        if(blurredBitmap) {
            itemBitmaps.setBlurredBitmap(completedBitmap);
        } else {
            itemBitmaps.setNormalBitmap(completedBitmap);
        }
    }

    /**
     * Moves an opportunity from loading to ready once each Item side has an ItemBitmaps entry that
     * reports all bitmaps ready; non-Item sides count as ready.
     */
    private void transportToReadyOpportunitiesIfReady(Opportunity opportunity) {

        ItemBitmaps otherSideItemBitmaps = preparedOpportunitiesItemBitmaps.get(opportunity.getOtherSideContent());
        ItemBitmaps userSideItemBitmaps = preparedOpportunitiesItemBitmaps.get(opportunity.getUserSideContent());
        boolean otherSideIsItem = opportunity.getOtherSideContent() instanceof Item;
        boolean userSideIsItem = opportunity.getUserSideContent() instanceof Item;

        // The null checks come before the allBitmapsReady calls so that an Item side without a map
        // entry fails the test rather than being dereferenced.
        if((!otherSideIsItem || otherSideItemBitmaps != null) && (!userSideIsItem || userSideItemBitmaps != null) && (!otherSideIsItem || otherSideItemBitmaps.allBitmapsReady()) && (!userSideIsItem || userSideItemBitmaps.allBitmapsReady())) {
            // An opportunity that is no longer loading has already been moved to the ready ones
            if(this.loadingImagesOpportunities.contains(opportunity)) {
                loadingImagesOpportunities.remove(opportunity);
                readyOpportunities.add(opportunity);
                // Each opportunity reaches here once, because the contains check above stops
                // repeat moves from later callbacks.
                onReadyOpportunity(opportunity);
            }
        }
    }


    // Accounts for the newly completed opportunity in terms of what we must do
    private void onReadyOpportunity(Opportunity opportunity) {
        // Only matters before display starts. It starts when three are ready, or sooner if the
        // last fetched batch was the final one, and only once no given opportunity is still
        // loading or waiting in the fetched queue.
        if(preparingFirstOpportunities) {
            if(readyOpportunities.size() >= 3 || lastFetchedOpportunitiesWereTheLast) {
                if(!startedDisplayingOpportunities && allGivenOpportunitiesAreReady()) {
                    startDisplayingOpportunities();
                }
            }
        }
    }


    /**
     * Stable partition of the ready queue: given opportunities first, then the rest, each group in
     * its original order. The queue is replaced only when a given opportunity exists.
     */
    private void putGivenOpportunitiesFirst() {
        Queue<Opportunity> reorderedOpportunities = new LinkedList<>();
        Queue<Opportunity> givenOpportunities = new LinkedList<>();

        boolean anyGivenOpportunity = false;
        for(Opportunity opportunity : readyOpportunities) {
            if(opportunity.isGiven()) {

                anyGivenOpportunity = true;
                givenOpportunities.add(opportunity);
            }
        }

        for(Opportunity opportunity : givenOpportunities) {
            reorderedOpportunities.add(opportunity);
        }
        for(Opportunity opportunity : readyOpportunities) {
            if(!opportunity.isGiven()) {
                reorderedOpportunities.add(opportunity);
            }
        }

        if(anyGivenOpportunity) {
            readyOpportunities = reorderedOpportunities;
        }
    }


    /**
     * True when no given opportunity is still in the loading set or the fetched queue; ready given
     * opportunities do not count as pending.
     */
    private boolean allGivenOpportunitiesAreReady() {
        boolean anyGivenOpportunityLoading = false;
        Queue<Opportunity> fetchedOpportunities = browseOpportunitiesState.getFetchedOpportunities();
        for(Opportunity opportunity : loadingImagesOpportunities) {
            anyGivenOpportunityLoading |= opportunity.isGiven();
        }
        for(Opportunity opportunity : fetchedOpportunities) {
            anyGivenOpportunityLoading |= opportunity.isGiven();
        }
        return !anyGivenOpportunityLoading;
    }


    /**
     * The flag is set before the view is called, so callbacks triggered while the view starts
     * cannot start display again.
     */
    private void startDisplayingOpportunities() {

        startedDisplayingOpportunities = true;

        browseOpportunitiesListener.hideInProgress();

        preparingFirstOpportunities = false;

        view.startDisplayingOpportunities();

    }

    /**
     * Frees bitmaps for items no longer needed. An item is kept if it appears in any pending
     * opportunity, is one of the user's own items, or is a side of the current or next
     * opportunity.
     */
    public void eliminateUselessItemBitmaps() {
        Opportunity currentOpportunity = browseOpportunitiesState.getCurrentOpportunity();
        Opportunity nextOpportunity = browseOpportunitiesState.getNextOpportunity();

        // The keys are copied first so entries can be removed from the map while looping.
        List<Item> itemsWithAssociatedBitmaps = new ArrayList<>(preparedOpportunitiesItemBitmaps.keySet());

        for(Item item : itemsWithAssociatedBitmaps) {
            boolean itemBitmapsAreUseful = itemIsInAnyOpportunity(item);
            itemBitmapsAreUseful |= ObtetiaApplication.getInstance().getUserData().getUser().getItems().contains(item);
            if(currentOpportunity!=null ) {
                // Current and next opportunities are matched by reference, so only the same Item
                // instance keeps its bitmaps.
                itemBitmapsAreUseful |= currentOpportunity.getOtherSideContent() == item || currentOpportunity.getUserSideContent() == item;
            }
            if(nextOpportunity!=null) {
                itemBitmapsAreUseful |= nextOpportunity.getOtherSideContent() == item || nextOpportunity.getUserSideContent() == item;
            }
            if(!itemBitmapsAreUseful) {
                preparedOpportunitiesItemBitmaps.remove(item);
            }
        }
    }


    /**
     * Searches the fetched queue, then the loading set, then the ready queue, stopping as soon as
     * a match is found; sides are compared by reference.
     */
    private boolean itemIsInAnyOpportunity(Item item) {
        boolean itemIsPresent = false;

        for(Iterator<Opportunity> opportunityIterator = browseOpportunitiesState.getFetchedOpportunities().iterator(); opportunityIterator.hasNext() && !itemIsPresent ; ) {
            Opportunity nextOpportunity = opportunityIterator.next();
            itemIsPresent |= item == nextOpportunity.getOtherSideContent();
            itemIsPresent |= item == nextOpportunity.getUserSideContent();
        }
        for(Iterator<Opportunity> opportunityIterator = loadingImagesOpportunities.iterator(); opportunityIterator.hasNext() && !itemIsPresent ; ) {
            Opportunity loadingOpportunity = opportunityIterator.next();
            itemIsPresent |= item == loadingOpportunity.getOtherSideContent();
            itemIsPresent |= item == loadingOpportunity.getUserSideContent();

        }
        for(Iterator<Opportunity> opportunityIterator = readyOpportunities.iterator(); opportunityIterator.hasNext() && !itemIsPresent ; ) {
            Opportunity readyOpportunity = opportunityIterator.next();
            itemIsPresent |= item == readyOpportunity.getOtherSideContent();
            itemIsPresent |= item == readyOpportunity.getUserSideContent();

        }
        return itemIsPresent;
    }


    @Override
    public void onOpportunityEnd(Opportunity opportunity) {
        Countdown opportunitiesCountdown = browseOpportunitiesState.getOpportunityCountdown();
        long timePassed;
        if(!opportunitiesCountdown.isEnded()) {
            timePassed = opportunitiesCountdown.getInitialCountdownTime() - opportunitiesCountdown.timeLeftIfNoMoreFreezes();
        } else {
            timePassed = opportunitiesCountdown.getInitialCountdownTime();
        }
        // A viewing clue is sent only when both sides are items, so message, ad and intro
        // opportunities leave no clue.
        if(opportunity.getOtherSideContent() instanceof Item && opportunity.getUserSideContent() instanceof Item) {
            ViewOpportunityClue viewOpportunityClue = new ViewOpportunityClue(((Item) opportunity.getOtherSideContent()).getItemId(), timePassed);
            ObtetiaApplication.getInstance().getUserData().addClue(viewOpportunityClue);
            ObtetiaApplication.getInstance().getUserData().orderUpdate(UserData.UpdateType.CLUES);
        }
        if(opportunity.getOtherSideContent() instanceof AdReference) {
            adReferenceManager.removeAd((AdReference) opportunity.getOtherSideContent());
        }
    }


    @Override
    public void onOpportunityStart(Opportunity opportunity) {
        EventTracker.track(EventTracker.Category.BROWSE_OPPORTUNITIES, "Opportunity start", "");
        opportunityNumber++;

        // This combined list of pending opportunities is built only for the log line below.
        List<Opportunity> allFutureOpportunities = getBackOpportunitesToSave();
        allFutureOpportunities.addAll(browseOpportunitiesState.getFetchedOpportunities());
        Log.d("LifeCycle", "BrowseOpportunitiesFragment: AllFutureOpportunities: " + Arrays.deepToString(allFutureOpportunities.toArray()));
        if(opportunityNumber % PREVENT_REPEATED_OPPS_AFTER_ERROR_PERIOD == 0) {

            preventRepeatedOpportunitiesInCaseOfError();
            Log.d(TAG, "preventRepeatedOpportunitiesInCaseOfError()");
        }
        Countdown opportunitiesCountdown = browseOpportunitiesState.getOpportunityCountdown();
        // The countdown is reinitialized and started for each opportunity, and the GLOBAL update
        // makes update() restart the view's progress wheel.
        opportunitiesCountdown.initialize(45000);
        opportunitiesCountdown.go();
        opportunitiesCountdown.orderUpdate(Countdown.UpdateType.GLOBAL);
        if(opportunity.earnsFlow()) {
            UserData userData = ObtetiaApplication.getInstance().getUserData();
            userData.incrementOpportunityFlow();
            ObtetiaApplication.getInstance().getUserData().getUser().orderUpdate(UserData.UpdateType.FLOW);
        }
    }

    private void preventRepeatedOpportunitiesInCaseOfError() {
        // The listener's storeDataToPersist runs on an AsyncTask thread so persisting does not
        // block the UI; the result value is not used.
        new AsyncTask<Integer, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer[] objects) {
                BrowseOpportunitiesFragment.this.browseOpportunitiesListener.storeDataToPersist();
                return true;
            }
        }.execute(0);
    }


    @Override
    public void onSwap(Item selectedUserItem) {
        EventTracker.track(EventTracker.Category.BROWSE_OPPORTUNITIES, "Propose Swap", "");
        ObtetiaApplication.getInstance().getUserData().setProbablyLearnedSwap(true);
        UserData userData = ObtetiaApplication.getInstance().getUserData();
        if(userData.getTemporaryDeltaFlow() + userData.getUser().getFlow() >= 0.0d) {
            doSwap(selectedUserItem);
            // After sending, the opportunity is forbidden without animation and the countdown
            // frozen, which update() shows by finishing the progress wheel.
            view.forbidOpportunity(false);
            browseOpportunitiesState.getOpportunityCountdown().freeze();
            browseOpportunitiesState.getOpportunityCountdown().orderUpdate(Countdown.UpdateType.GLOBAL);
        } else {
            Toast.makeText(getActivity(), getString(R.string.proposalNotSentNotEnoughFlow_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGiveOpportunity() {
        EventTracker.track(EventTracker.Category.BROWSE_OPPORTUNITIES, "Give opportunity", "");
        BrowseOpportunitiesState browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        // Assumes the current opportunity's other side is an Item; the cast fails for message or
        // ad opportunities.
        Item item =  (Item) browseOpportunitiesState.getCurrentOpportunity().getOtherSideContent();
        doGiveOpportunity(item.getItemId(), item.getTitle());
    }

    @Override
    public Opportunity popOpportunity() {

        // Bitmap cleanup and reordering happen before taking from the queue, so a given
        // opportunity that just became ready is popped first.
        eliminateUselessItemBitmaps();
        putGivenOpportunitiesFirst();



        Opportunity opportunity = null;
        AdReference nextAdReference = null;
        boolean firstOpportunity = (!ObtetiaApplication.getInstance().getUserData().getFirstOpportunityPopped());
        if(firstOpportunity) {
            // When all three collections are empty this check is true, since no opportunity can
            // disprove it.
            if(allOpportunitiesTooFarAway()) {
                NoItemsAroundDialogFragment noItemsAroundDialogFragment = NoItemsAroundDialogFragment.newInstance();
                noItemsAroundDialogFragment.setOnClickListener(new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View alertDialogRootView, View clickedView) {
                        Misc.shareApp(getActivity(), getResources());
                    }
                });
                noItemsAroundDialogFragment.show(getActivity().getFragmentManager(), TAG);
            }
            // The intro opportunity pairs a swipe-to-start message with a no-items message and
            // does not consume any ready opportunity.
            opportunity = new Opportunity(new Message("", Message.MessageType.SWIPE_TO_START), new Message("", Message.MessageType.NO_ITEMS_USER_SIDE), true, false, false, false);
            ObtetiaApplication.getInstance().getUserData().setFirstOpportunityPopped(true);


        } else {

            // Roughly one pop in ten tries to show an ad first; if the pool has none, the ready
            // queue is used as usual.
            if(shouldAdBeShown()) {

                nextAdReference = popAdAndGetReference();
            }

            if(nextAdReference != null) {

                opportunity = new Opportunity(nextAdReference, nextAdReference, true, false, false, false);

            } else {
                if (!this.readyOpportunities.isEmpty()) {
                    opportunity = this.readyOpportunities.remove();
                }

                if (opportunity == null) {
                    // True only when fetching is finished and nothing is waiting anywhere; while
                    // anything is still loading, a placeholder is shown instead.
                    boolean mustDisplayNoMoreOpportunities = (noMoreOpportunities || lastFetchedOpportunitiesWereTheLast) && loadingImagesOpportunities.isEmpty() && browseOpportunitiesState.getFetchedOpportunities().isEmpty(); // Happens when we finished fetching and preparing content for all opportunities to display

                    if (mustDisplayNoMoreOpportunities) {

                        opportunity = new Opportunity(new Message("", Message.MessageType.NO_MORE_OPPORTUNITIES_OTHER_SIDE), new Message("", Message.MessageType.NO_MORE_OPPORTUNITIES_USER_SIDE), true, false, false, false);
                    } else {

                        // While content is still loading, an available ad fills the gap before
                        // falling back to the loading message.
                        nextAdReference = popAdAndGetReference();
                        if (nextAdReference != null) {
                            opportunity = new Opportunity(nextAdReference, nextAdReference, true, false, false, false);
                        } else {

                            opportunity = new Opportunity(new Message("",  Message.MessageType.LOADING_OPPORTUNITIES_OTHER_SIDE), new Message("", Message.MessageType.LOADING_OPPORTUNITIES_USER_SIDE), true, false, false, false);
                        }
                    }
                }
            }



        }



        // Popping may have freed a slot in the four-opportunity pipeline, so loading and fetching
        // are resumed here.
        updateOpportunities();
        return opportunity;
    }


    /**
     * True when every pending opportunity's other party is more than 300 km from the user; each
     * loop stops at the first closer one.
     */
    private boolean allOpportunitiesTooFarAway() {
        boolean allOpportunitiesFarAway = true;
        GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();

        for(Iterator<Opportunity> opportunityIterator = browseOpportunitiesState.getFetchedOpportunities().iterator(); opportunityIterator.hasNext() && allOpportunitiesFarAway ; ) {
            Opportunity nextOpportunity = opportunityIterator.next();
            double distance = Misc.distanceBetweenCoordinates(userLocation, nextOpportunity.getOtherPartyLocation(), DistanceUnit.KM);
            allOpportunitiesFarAway &= distance > 300.0;
        }
        for(Iterator<Opportunity> opportunityIterator = loadingImagesOpportunities.iterator(); opportunityIterator.hasNext() && allOpportunitiesFarAway ; ) {
            Opportunity nextOpportunity = opportunityIterator.next();
            double distance = Misc.distanceBetweenCoordinates(userLocation, nextOpportunity.getOtherPartyLocation(), DistanceUnit.KM);
            allOpportunitiesFarAway &= distance > 300.0;
        }
        for(Iterator<Opportunity> opportunityIterator = readyOpportunities.iterator(); opportunityIterator.hasNext() && allOpportunitiesFarAway ; ) {
            Opportunity nextOpportunity = opportunityIterator.next();
            double distance = Misc.distanceBetweenCoordinates(userLocation, nextOpportunity.getOtherPartyLocation(), DistanceUnit.KM);
            allOpportunitiesFarAway &= distance > 300.0;
        }

        return allOpportunitiesFarAway;
    }


    /**
     * Returns null when the pool has no ad; otherwise registers the ad with the reference manager,
     * which onOpportunityEnd later releases.
     */
    private AdReference popAdAndGetReference() {
        AdReference nextAdReference=null;
        Ad nextAd;
        nextAd = adPool.popAd();
        if(nextAd != null) {
            nextAdReference = adReferenceManager.addAdAndReturnReference(nextAd);
        }
        return nextAdReference;
    }

    /**
     * nextInt(10) yields 0 to 9, so this is true with probability one in ten.
     */
    private boolean shouldAdBeShown() {
        Random random = new Random();
        int randomInt = random.nextInt(10);
        return (randomInt==0);
    }

    @Override
    public void setCurrentOpportunity(Opportunity currentOpportunity) {

        // The current and next opportunity live in the application-wide state, so they outlast
        // this fragment's view.
        BrowseOpportunitiesState browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        browseOpportunitiesState.setCurrentOpportunity(currentOpportunity);
    }

    @Override
    public void setNextOpportunity(Opportunity nextOpportunity) {

        BrowseOpportunitiesState browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        browseOpportunitiesState.setNextOpportunity(nextOpportunity);
    }

    @Override
    public Opportunity getCurrentOpportunity() {
        BrowseOpportunitiesState browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        return browseOpportunitiesState.getCurrentOpportunity();
    }

    @Override
    public Opportunity getNextOpportunity() {
        BrowseOpportunitiesState browseOpportunitiesState = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        return browseOpportunitiesState.getNextOpportunity();
    }


    @Override
    public void update(Observable observable, Object data) {

        if(observable instanceof Countdown) {
            if(isAdded()) {

                // Countdown updates may come from other threads, so view calls are posted to the
                // UI thread, and only while attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Countdown opportunitiesCountdown = (Countdown) observable;
                        // A countdown that has never been frozen re-allows the opportunity,
                        // clearing a forbid left from a previous one.
                        if(opportunitiesCountdown.getNeverFrozen()) {
                            BrowseOpportunitiesFragment.this.view.allowOpportunity();
                        }
                        if (opportunitiesCountdown.isCounting()) {
                            // The wheel restarts from the time left and the total time, so a
                            // mid-run update resumes where the countdown is rather than from the
                            // start.
                            BrowseOpportunitiesFragment.this.view.startOpportunityProgressWheel((int) opportunitiesCountdown.timeLeftIfNoMoreFreezes(), (int) opportunitiesCountdown.getInitialCountdownTime());
                        }
                        else if (opportunitiesCountdown.isEnded()) {
                            // The forbid is animated only while the screen is visible and the user
                            // is not looking at item details.
                            BrowseOpportunitiesFragment.this.view.forbidOpportunity((onScreen && !BrowseOpportunitiesFragment.this.browseOpportunitiesListener.isUserConsultingDetails()));

                        }
                        else if (opportunitiesCountdown.isFrozen()) {

                            BrowseOpportunitiesFragment.this.view.forbidOpportunity(false);
                            BrowseOpportunitiesFragment.this.view.finishOpportunityProgressWheel();
                        }
                        else {
                            BrowseOpportunitiesFragment.this.view.finishOpportunityProgressWheel();
                        }
                    }
                });
            }
        } else if(observable instanceof UserData && data instanceof UserData.UpdateType) {
            UserData.UpdateType updateType = (UserData.UpdateType) data;
            switch(updateType) {
                case CLUES_FILTERED:
                    // Opportunities whose other side is an item the user has just assimilated are
                    // removed from every stage.
                    removeAllAlreadyAssimilatedOpportunities(ObtetiaApplication.getInstance().getUserData().getItemsAssimilatedInLastClueBatch());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Both collections are rebuilt and the fields are reassigned rather than removed from in
     * place. An opportunity is kept unless its other side is an Item whose item id is in the
     * batch. The locks are always taken in the order loading, then ready.
     */
    private void removeAllAlreadyAssimilatedOpportunities(Set<Long> itemsAssimilatedInLastClueBatch) {
        synchronized(loadingImagesOpportunities) {
            synchronized(readyOpportunities) {
                // The state's fetched queue is pruned first, so fetched, loading and ready
                // opportunities are all filtered within the same locks.
                browseOpportunitiesState.discardAllAlreadyAssimilatedOpportunities(itemsAssimilatedInLastClueBatch);
                Iterator<Opportunity> opportunityIterator;

                opportunityIterator = loadingImagesOpportunities.iterator();
                HashSet<Opportunity> newLoadingImagesOpportunities = new HashSet<>();
                while(opportunityIterator.hasNext()) {
                    Opportunity opportunity = opportunityIterator.next();
                    if (opportunity.getOtherSideContent() instanceof Item) {
                        Item otherSideItem = (Item)opportunity.getOtherSideContent();
                        if(!itemsAssimilatedInLastClueBatch.contains(otherSideItem.getItemId())) {
                            newLoadingImagesOpportunities.add(opportunity);
                        }
                    } else {
                        // Opportunities whose other side is not an Item, such as messages or ads,
                        // are always kept.
                        newLoadingImagesOpportunities.add(opportunity);
                    }
                }


                opportunityIterator = readyOpportunities.iterator();
                LinkedList<Opportunity> newReadyOpportunities = new LinkedList<>();
                while(opportunityIterator.hasNext()) {
                    Opportunity opportunity = opportunityIterator.next();
                    if (opportunity.getOtherSideContent() instanceof Item) {
                        Item otherSideItem = (Item)opportunity.getOtherSideContent();
                        if(!itemsAssimilatedInLastClueBatch.contains(otherSideItem.getItemId())) {
                            newReadyOpportunities.add(opportunity);
                        }
                    } else {
                        newReadyOpportunities.add(opportunity);
                    }
                }


                loadingImagesOpportunities = newLoadingImagesOpportunities;
                readyOpportunities = newReadyOpportunities;
            }
        }
    }


    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(true, true, true, false);
    }



    /**
     * Asks the server for a link to share the item and passes it with the title to the view; the
     * progress indicator is hidden on every outcome except a missing activity.
     */
    private void doGiveOpportunity(long itemId, final String title) {
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();

        browseOpportunitiesListener.showInProgress();

        UserDAO userDAO = new UserDAO(getActivity());
        userDAO.giveOpportunity(userId, itemId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    browseOpportunitiesListener.hideInProgress();
                    // A missing response key throws JSONException, which shows the
                    // proposal-not-sent toast.
                    String giveOpportunityUrl = response.getString("response");

                    if(giveOpportunityUrl != null) {
                        view.onGiveOpportunityLinkReady(giveOpportunityUrl, title);
                    } else {
                        // getActivity is checked because the fragment may be detached by the time
                        // the response arrives.
                        if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                browseOpportunitiesListener.hideInProgress();
                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the swap of the selected user item for the current opportunity's item; the current
     * opportunity must have an Item as its other side.
     */
    private void doSwap(Item selectedUserItem) {
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();


        Opportunity currentOpportunity = browseOpportunitiesState.getCurrentOpportunity();
        long userItemId = selectedUserItem.getItemId();
        long otherUserItemId = ((Item)currentOpportunity.getOtherSideContent()).getItemId();


        UserDAO userDAO = new UserDAO(getActivity());
        userDAO.acceptOpportunity(userId, userItemId, otherUserItemId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server answers with a boolean: true reports success, false an
                    // unsuccessful swap, and a malformed reply or network failure reports an
                    // error.
                    boolean successful = response.getBoolean("response");
                    if(successful) {
                        view.onSwapSuccessful();
                    } else {
                        view.onSwapUnsuccessful();
                    }

                } catch (JSONException e) {
                    view.onSwapError();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.onSwapError();
                    }
                });
    }




}
