/*
 * Shows one swap proposal: up to three of the other party's items and up to three of the user's,
 * each with a title and photo, plus the distance to the other party and their reputation. If the
 * proposal is null, a "no more" container is shown instead. create stores the proposal in the
 * arguments, and onCreateView reads it back, registers views in viewHolder, then lays out, fills,
 * sizes and wires the slots in that order. Single taps on the other party's items are reported to
 * the host activity, which must implement SwapinsListener.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.views.SwapinsListener;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ResizeImageWorker;
import com.obtetia.app.utils.SwapViewUtils;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.AutoResizeTextView;
import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;

import java.net.URL;
import java.util.List;

public class ProposalFragment extends Fragment {
    /**
     * Bundle key under which create stores the proposal and onCreateView reads it.
     */
    public static final String ARG_PROPOSAL = "proposal";

    private Proposal proposal;
    private ViewHolder viewHolder;
    private SwapinsListener swapinsListener;


    /**
     * The proposal goes both into the field and into the arguments Bundle, but onCreateView
     * overwrites the field from the arguments. The Bundle copy is the one Android restores when it
     * recreates the fragment. A null proposal is allowed and produces the "no more" view.
     */
    public static ProposalFragment create(Proposal proposal) {
        ProposalFragment proposalFragmentInstance = new ProposalFragment();
        proposalFragmentInstance.setProposal(proposal);
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROPOSAL, proposal);
        proposalFragmentInstance.setArguments(args);
        return proposalFragmentInstance;
    }

    /**
     * The host activity is cast to SwapinsListener here, so a host that does not implement it
     * fails at attach time with a message naming it, rather than later on a tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            swapinsListener = (SwapinsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SwapinsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh holder is made for each view, so no view from an earlier, destroyed layout is
        // reused.
        viewHolder = new ViewHolder();
        proposal = (Proposal) getArguments().getSerializable(ARG_PROPOSAL);

        View rootView = inflater.inflate(R.layout.swapin_layout_swapins, container, false);

        // Must run before any viewHolder.get call below, including those in setupFonts and the
        // slot helpers, since those lookups go through the views registered here.
        populateViewHolder(rootView);
        setupFonts();

        // Every view shown in this branch is filled from the proposal. The else branch only
        // toggles the two containers.
        if (proposal != null) {
            viewHolder.get(R.id.noMoreSwapinsContainer_linearLayout_swapins).setVisibility(View.GONE);
            viewHolder.get(R.id.normalSwapinContainer_linearLayout_swapins).setVisibility(View.VISIBLE);

            View otherSideItem1Container = viewHolder.get(R.id.otherSideItem1Container_frameLayout_swapins);
            View otherSideItem2Container = viewHolder.get(R.id.otherSideItem2Container_frameLayout_swapins);
            View otherSideItem3Container = viewHolder.get(R.id.otherSideItem3Container_frameLayout_swapins);
            View userSideItem1Container = viewHolder.get(R.id.userSideItem1Container_frameLayout_swapins);
            View userSideItem2Container = viewHolder.get(R.id.userSideItem2Container_frameLayout_swapins);
            View userSideItem3Container = viewHolder.get(R.id.userSideItem3Container_frameLayout_swapins);

            // Receives all six containers while they are still visible. Unused slots are hidden
            // only afterwards, by setItemTitlesPhotosAndVisibleContainers.
            SwapViewUtils.divideImagesWithPadding(proposal.getOtherPartyItems(), proposal.getUserItems(), getResources(), otherSideItem1Container, otherSideItem2Container, otherSideItem3Container, userSideItem1Container, userSideItem2Container, userSideItem3Container);

            setItemTitlesPhotosAndVisibleContainers();

            AutoResizeTextView otherSideItem1Title = (AutoResizeTextView) viewHolder.get(R.id.otherSideItem1Title_textView_swapins);
            AutoResizeTextView otherSideItem2Title = (AutoResizeTextView) viewHolder.get(R.id.otherSideItem2Title_textView_swapins);
            AutoResizeTextView otherSideItem3Title = (AutoResizeTextView) viewHolder.get(R.id.otherSideItem3Title_textView_swapins);
            AutoResizeTextView userSideItem1Title = (AutoResizeTextView) viewHolder.get(R.id.userSideItem1Title_textView_swapins);
            AutoResizeTextView userSideItem2Title = (AutoResizeTextView) viewHolder.get(R.id.userSideItem2Title_textView_swapins);
            AutoResizeTextView userSideItem3Title = (AutoResizeTextView) viewHolder.get(R.id.userSideItem3Title_textView_swapins);

            // Both sizing calls run after setItemTitlesPhotosAndVisibleContainers has put each
            // item's title text in place, and they take the same two item lists so they can tell
            // which slots are in use.
            SwapViewUtils.distributeItemTitlesSize(proposal.getOtherPartyItems(), proposal.getUserItems(), getResources(), otherSideItem1Title, otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);
            SwapViewUtils.equalizeSameSideItemTitlesSize(proposal.getOtherPartyItems(), proposal.getUserItems(), otherSideItem1Title, otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);

            setButtonsActions();

            TextView otherItemDistanceTextView = (TextView) viewHolder.get(R.id.distance_textView_swapins);
            GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();
            DistanceUnit distanceUnit = ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().getDistanceUnit();
            // The distance is computed in the user's preferred unit. Math.round then gives the
            // nearest whole number, for example 3.6 becomes 4 and 2.5 becomes 3. Concatenating
            // with "" turns the long into text.
            double distance = Misc.distanceBetweenCoordinates(userLocation, proposal.getOtherParty().getLocation(), distanceUnit);
            otherItemDistanceTextView.setText("" + Math.round(distance));

            TextView distanceUnitTextView = (TextView) viewHolder.get(R.id.distanceUnit_textView_swapins);
            // Any unit other than KM shows the miles abbreviation.
            if (distanceUnit == DistanceUnit.KM) {
                distanceUnitTextView.setText(getString(R.string.kilometersAbbreviation));
            } else {
                distanceUnitTextView.setText(getString(R.string.milesAbbreviation));
            }

            ImageView otherItemReputationImageView = (ImageView) viewHolder.get(R.id.reputation_imageView_swapins);
            SwapViewUtils.setReputationDrawable(otherItemReputationImageView, proposal.getOtherParty().getReputation(), proposal.getOtherParty().getReputationConfidence());
        } else {
            viewHolder.get(R.id.noMoreSwapinsContainer_linearLayout_swapins).setVisibility(View.VISIBLE);
            viewHolder.get(R.id.normalSwapinContainer_linearLayout_swapins).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Fills three fixed slots per side from the item lists. Slot i is used only when the list has
     * at least i + 1 items; otherwise its container is hidden. With two items, slots 0 and 1 get a
     * title and photo request and slot 2's container is GONE. Items past the third are not shown.
     * Each title, photo and container id array is indexed by the same slot number.
     */
    private void setItemTitlesPhotosAndVisibleContainers() {
        List<Item> otherPartyItems = proposal.getOtherPartyItems();
        List<Item> userItems = proposal.getUserItems();


        int[] otherItemsTitlesIds = {R.id.otherSideItem1Title_textView_swapins, R.id.otherSideItem2Title_textView_swapins, R.id.otherSideItem3Title_textView_swapins};
        int[] otherItemsContainersIds = {R.id.otherSideItem1Container_frameLayout_swapins, R.id.otherSideItem2Container_frameLayout_swapins, R.id.otherSideItem3Container_frameLayout_swapins};
        int[] otherItemsPhotosIds = {R.id.otherSideItem1Photo_imageView_swapins, R.id.otherSideItem2Photo_imageView_swapins, R.id.otherSideItem3Photo_imageView_swapins};
        for (int i = 0; i < 3; i++) {
            if (otherPartyItems.size() >= i + 1) {


                TextView itemTitleTextView = (TextView) viewHolder.get(otherItemsTitlesIds[i]);
                itemTitleTextView.setText(otherPartyItems.get(i).getTitle());

                final ControllableBitmapNetworkImageView itemPhotoImageView = (ControllableBitmapNetworkImageView) viewHolder.get(otherItemsPhotosIds[i]);

                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                // The request uses the item's main image regular path. Volley's ImageLoader can
                // call onResponse first with a null bitmap while the request is still pending, so
                // only a delivered bitmap is passed on. The image view is captured as a final
                // local so the callback can reach it.
                imageLoader.get(otherPartyItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            // The worker gets its target view and bitmap through the constructor,
                            // so it is started with an empty URL array.
                            ResizeImageWorker worker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), null);
                            worker.execute(new URL[0]);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

            } else {
                // A hidden container also gets no touch handling, because setButtonsActions
                // applies the same size check.
                viewHolder.get(otherItemsContainersIds[i]).setVisibility(View.GONE);
            }
        }

        int[] userItemsTitlesIds = {R.id.userSideItem1Title_textView_swapins, R.id.userSideItem2Title_textView_swapins, R.id.userSideItem3Title_textView_swapins};
        int[] userItemsContainersIds = {R.id.userSideItem1Container_frameLayout_swapins, R.id.userSideItem2Container_frameLayout_swapins, R.id.userSideItem3Container_frameLayout_swapins};
        int[] userItemsPhotosIds = {R.id.userSideItem1Photo_imageView_swapins, R.id.userSideItem2Photo_imageView_swapins, R.id.userSideItem3Photo_imageView_swapins};
        // Same slot rule as above, applied to the user's own items.
        for (int i = 0; i < 3; i++) {
            if (userItems.size() >= i + 1) {
                TextView itemTitleTextView = (TextView) viewHolder.get(userItemsTitlesIds[i]);
                itemTitleTextView.setText(userItems.get(i).getTitle());


                final ControllableBitmapNetworkImageView itemPhotoImageView = (ControllableBitmapNetworkImageView) viewHolder.get(userItemsPhotosIds[i]);

                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                imageLoader.get(userItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            ResizeImageWorker worker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), null);
                            worker.execute(new URL[0]);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                viewHolder.get(userItemsContainersIds[i]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers, from the inflated root, every view id that this class later reads through
     * viewHolder.get. An id used elsewhere must be added here too.
     */
    private void populateViewHolder(View rootView) {
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem1Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem2Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem3Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem1Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem2Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem3Title_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem1Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem2Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem3Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem1Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem2Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem3Photo_imageView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem1Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem2Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.otherSideItem3Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem1Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem2Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.userSideItem3Container_frameLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.normalSwapinContainer_linearLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.noMoreSwapinsContainer_linearLayout_swapins);
        viewHolder.putViewFromParent(rootView, R.id.distance_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.distanceUnit_textView_swapins);
        viewHolder.putViewFromParent(rootView, R.id.reputation_imageView_swapins);
    }


    /**
     * Used only by create. onCreateView reassigns the field from the arguments.
     */
    private void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    private void setupFonts() {
        // One typeface from FontCache is applied to all six title views, whether or not their slot
        // is used.
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", getActivity());
        ((TextView) viewHolder.get(R.id.otherSideItem1Title_textView_swapins)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.otherSideItem2Title_textView_swapins)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.otherSideItem3Title_textView_swapins)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem1Title_textView_swapins)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem2Title_textView_swapins)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem3Title_textView_swapins)).setTypeface(robotoLightTypeface);
    }

    /**
     * Only the other party's item containers get tap handling, and only for slots that hold an
     * item. The user's own items are not made tappable here.
     */
    private void setButtonsActions() {
        final List<Item> otherPartyItems = proposal.getOtherPartyItems();
        proposal.getUserItems();

        int[] otherItemsContainersIds = {R.id.otherSideItem1Container_frameLayout_swapins, R.id.otherSideItem2Container_frameLayout_swapins, R.id.otherSideItem3Container_frameLayout_swapins};
        for (int i = 0; i < 3; i++) {
            final View view = viewHolder.get(otherItemsContainersIds[i]);
            if (otherPartyItems.size() >= i + 1) {
                // The anonymous listener needs a final copy of the loop index to know which item
                // its slot shows.
                final int finalI = i;
                final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        User otherParty = proposal.getOtherParty();
                        swapinsListener.itemDetailsOnSwapins(otherPartyItems.get(finalI), otherParty.getReputation(), otherParty.getReputationConfidence(), otherParty.getLocation());
                        // This value is not used, because the touch listener returns true no
                        // matter what the detector reports.
                        return false;
                    }
                });

                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every event is fed to the detector and consumed. Returning true on
                        // ACTION_DOWN keeps the rest of the gesture coming to this view, and the
                        // detector needs the whole gesture to recognise a single tap.
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
        }
    }
}
