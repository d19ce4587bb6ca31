/*
 * Displays another party's item on one side of the swap view: its title, its distance from the
 * user in the user's unit, a reputation icon and the photo. create() copies the opportunity's
 * other-side data into an OtherSideContent and keeps it both on the field and in the arguments;
 * onCreateView rebuilds from the arguments. The photo comes from bitmaps already prepared in
 * BrowseOpportunitiesFragment's shared map when they exist, and is otherwise loaded from its URL.
 * Touches on the root view go through a gesture detector, so a single tap opens the item details
 * through the host activity, which onAttach requires to implement BrowseOpportunitiesListener.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.contracts.views.BrowseOpportunitiesListener;
import com.obtetia.app.models.OtherSideContent;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ItemBitmaps;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.SwapViewUtils;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;

/**
 * Fragment containing and displaying an OtherSideItem
 */
public class OtherSideItemFragment extends OpportunitySideFragment {

    private ViewHolder viewHolder;

    // Listener of parent activity
    private BrowseOpportunitiesListener browseOpportunitiesListener;

    // OtherSideItem
    public static final String ARG_CONTENT = "content";
    OtherSideContent otherSideContent;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is needed later by the single-tap handler; the cast fails early, naming
            // the activity, if the host does not implement it.
            browseOpportunitiesListener = (BrowseOpportunitiesListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BrowseOpportunitiesListener");
        }
    }



    /**
     * Create a new instance of OtherSideItemFragment, adding the content as an argument.
     */
    public static OtherSideItemFragment create(Opportunity opportunity) {
        OtherSideItemFragment fragment = new OtherSideItemFragment();

        OtherSideContent otherSideContent = new OtherSideContent();
        // The opportunity's other-side content must be an Item here, otherwise this cast throws a
        // ClassCastException.
        otherSideContent.item = (Item) opportunity.getOtherSideContent();
        otherSideContent.location = opportunity.getOtherPartyLocation();
        otherSideContent.reputation = opportunity.getOtherPartyReputation();
        otherSideContent.reputationConfidence = opportunity.getOtherPartyReputationConfidence();
        fragment.setContent(otherSideContent);

        // Supply content as an argument.
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, otherSideContent);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the content back from the arguments, because only that copy survives when the
        // system recreates the fragment.
        this.otherSideContent = (OtherSideContent) getArguments().getSerializable(ARG_CONTENT);

        // Inflate
        View rootView = inflater.inflate(R.layout.suggesteditem_layout_browseopportunities, container, false);

        // Item information display
        viewHolder = new ViewHolder();
        // Every view that is read later through viewHolder.get must be registered here first, so
        // this call has to come before fonts, text and images are set.
        populateViewHolder(rootView);

        setButtonsActions(rootView);

        setupFonts();

        TextView otherItemTitleTextView = (TextView) viewHolder.get(R.id.suggestedItemTitle_textView_browseOpportunities);
        otherItemTitleTextView.setText(otherSideContent.item.getTitle());

        // Distance and distance unit
        TextView otherItemDistanceTextView = (TextView) viewHolder.get(R.id.distance_textView_browseOpportunities);
        GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();
        DistanceUnit distanceUnit = ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().getDistanceUnit();
        // The distance comes out in the user's preferred unit and is rounded to a whole number.
        // For example, 2.6 is shown as "3" and 0.4 as "0".
        double distanceBetween = Misc.distanceBetweenCoordinates(userLocation, otherSideContent.location, distanceUnit);
        otherItemDistanceTextView.setText("" + Math.round(distanceBetween));

        TextView distanceUnitTextView = (TextView) viewHolder.get(R.id.distanceUnit_textView_browseOpportunities);
        // Any unit other than KM is labelled with the miles abbreviation.
        if (distanceUnit == DistanceUnit.KM) {
            distanceUnitTextView.setText(getString(R.string.kilometersAbbreviation));
        } else {
            distanceUnitTextView.setText(getString(R.string.milesAbbreviation));
        }

        // Reputation
        ImageView otherItemReputationImageView = (ImageView) viewHolder.get(R.id.reputation_imageView_browseOpportunities);
        SwapViewUtils.setReputationDrawable(otherItemReputationImageView, otherSideContent.reputation, otherSideContent.reputationConfidence);

        // Item photo
        ControllableBitmapNetworkImageView otherItemPhotoImageView = (ControllableBitmapNetworkImageView) viewHolder.get(R.id.suggestedItemPhoto_imageView_browseOpportunities);
        ImageView otherItemBlurredPhotoImageView = (ImageView) viewHolder.get(R.id.suggestedItemBlurredPhoto_imageView_browseOpportunities);

        // The prepared bitmaps are looked up by the item itself in a static map shared with
        // BrowseOpportunitiesFragment.
        ItemBitmaps otherItemBitmaps = BrowseOpportunitiesFragment.preparedOpportunitiesItemBitmaps.get(otherSideContent.item);
                // If bitmaps have already been allocated, we don't need to download item photo
        if (otherItemBitmaps != null) {
                    // Reusing the prepared bitmaps avoids downloading the photo again and also
                    // fills the blurred background.
                    otherItemPhotoImageView.setLocalImageBitmap(otherItemBitmaps.getNormalBitmap());
                    otherItemBlurredPhotoImageView.setImageBitmap(otherItemBitmaps.getBlurredBitmap());
                } else {
                    // Only the regular photo is loaded from its URL; the blurred image view is
                    // left unset in this branch.
                    otherItemPhotoImageView.setImageUrl(otherSideContent.item.getMainImage().getRegularImagePath(), ObtetiaApplication.getInstance().getImageLoader());
                }

        return rootView;
    }


    /**
     * The registration order does not matter, but any ID missing from here would come back empty
     * from viewHolder.get later in onCreateView.
     */
    public void populateViewHolder(View rootView) {
        viewHolder.putViewFromParent(rootView, R.id.suggestedItemTitle_textView_browseOpportunities);
        viewHolder.putViewFromParent(rootView, R.id.suggestedItemPhoto_imageView_browseOpportunities);

        viewHolder.putViewFromParent(rootView, R.id.distance_textView_browseOpportunities);
        viewHolder.putViewFromParent(rootView, R.id.distanceUnit_textView_browseOpportunities);
        viewHolder.putViewFromParent(rootView, R.id.reputation_imageView_browseOpportunities);

        viewHolder.putViewFromParent(rootView, R.id.suggestedItemBlurredPhoto_imageView_browseOpportunities);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    // OpportunitySideContent


    @Override
    public OpportunitySideContent getContent() {
        return otherSideContent;
    }

    @Override
    public void setContent(OpportunitySideContent content) {
        this.otherSideContent = (OtherSideContent) content;
    }




    // Typeface


    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", this.getActivity());

        // Item title
        TextView previewTitleTextView = (TextView) viewHolder.get(R.id.suggestedItemTitle_textView_browseOpportunities);
        previewTitleTextView.setTypeface(robotoLightTypeface);
    }



    // Buttons actions


    private void setButtonsActions(View rootView) {

        // Gesture detector for spectating item
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The event is recorded before the host is asked to open the details.
                EventTracker.track(EventTracker.Category.BROWSE_OPPORTUNITIES, "Opportunity details", "");

                // Spectate item
                OtherSideItemFragment.this.browseOpportunitiesListener.itemDetailsOnBrowseOpportunities(
                        OtherSideItemFragment.this.otherSideContent.item,
                        OtherSideItemFragment.this.otherSideContent.reputation,
                        OtherSideItemFragment.this.otherSideContent.reputationConfidence,
                        OtherSideItemFragment.this.otherSideContent.location);
                // This return value is not used, since the touch listener ignores what the
                // detector returns.
                return false;
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Check if user clicks on item photo to spectate it
                gestureDetector.onTouchEvent(motionEvent);

                // Consuming every touch, including the first down event, keeps the rest of the
                // gesture coming to this view, so the detector can see the up event that makes a
                // single tap.
                return true;
            }
        });
    }



}
