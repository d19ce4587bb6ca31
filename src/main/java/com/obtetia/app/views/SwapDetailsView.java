/*
 * A custom frame layout that shows one swap proposal: up to three items per side with titles and
 * photos, the distance to the other party, the other party's reputation icon, an icon for the swap
 * state, and share and rate buttons. Callers push data through the setters and then call update,
 * which needs the swap and the other party's location to be set. Child views are registered in the
 * view holder in onFinishInflate, and update, the font setup and the click handlers read them from
 * there. A share click goes to the listener's onShare. A rate click opens a RateSwapDialogFragment
 * whose result comes back through onRateSwap and is forwarded to the listener's onRate.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.controllers.SwapDetailsViewInterface;
import com.obtetia.app.contracts.views.RateSwapDialogFragmentListener;
import com.obtetia.app.contracts.views.SwapDetailsViewListener;
import com.obtetia.app.controllers.RateSwapDialogFragment;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.models.entities.UpShot.UpshotState;
import com.obtetia.app.utils.Assertions;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ResizeImageWorker;
import com.obtetia.app.utils.SwapViewUtils;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.AutoResizeTextView;
import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;
import com.obtetia.app.widgets.ExtendedFrameLayout;

import java.net.URL;
import java.util.List;

/**
 * Implements the controller-facing contract (setters, update, share container) and the rate
 * dialog's callback, so this view is both the display and the dialog's listener.
 */
public class SwapDetailsView extends ExtendedFrameLayout implements SwapDetailsViewInterface, RateSwapDialogFragmentListener
{        
    /**
     * Receives share and rate actions; the click and rate callbacks call it directly, so it must
     * be set before the user can press a button.
     */
    private SwapDetailsViewListener listener;
    /**
     * Swap being shown; update reads both item lists from it, so it must be non-null there.
     */
    private Proposal exhibitedSwap;
    /**
     * Outcome of the swap; null means no outcome yet, which shows the sent icon and hides both
     * share and rate.
     */
    private UpShot upShot;
    /**
     * Held with its confidence until update passes both to the reputation drawable.
     */
    private double otherPartyReputation;
    private double otherPartyReputationConfidence;
    /**
     * Other party's position, measured against the current user's location in update.
     */
    private GPS otherPartyLocation;
    /**
     * The user's earlier rating of the other party; null means not rated yet, so the rate button
     * stays enabled.
     */
    private ReputationType userRate;
    /**
     * Each SwapDetailsView instance has its own holder for its child views.
     */
    private ViewHolder viewHolder = new ViewHolder();

    /**
     * All three constructors only forward to ExtendedFrameLayout; children are not looked up here
     * because they are not inflated yet, which is done in onFinishInflate.
     */
    public SwapDetailsView(Context context)
    {
        super(context);
    }
    public SwapDetailsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public SwapDetailsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Registers every child used by this class with the view holder, so later code fetches views
     * by id through viewHolder.get; an id not registered here cannot be fetched that way.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Title_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Title_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Title_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Title_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Title_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Title_textView_swapdetails);
        
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Photo_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Photo_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Photo_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Photo_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Photo_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Photo_imageView_swapdetails);
        
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Container_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Container_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Container_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Container_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Container_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Container_frameLayout_swapdetails);
        
        viewHolder.putViewFromParent(this, R.id.distance_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.distanceUnit_textView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.reputation_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.swapStateButton_imageView_swapdetails);
        
        viewHolder.putViewFromParent(this, R.id.shareContainer_frameLayout_swapdetails);
        viewHolder.putViewFromParent(this, R.id.rateContainer_frameLayout_swapdetails);
        
        viewHolder.putViewFromParent(this, R.id.rateButton_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.shareButton_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.rateButton_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.shareFeedback_imageView_swapdetails);
        viewHolder.putViewFromParent(this, R.id.rateFeedback_imageView_swapdetails);
    }
    
    /**
     * Must run after populateViewHolder, since it reads the six title views from the holder and
     * gives each the light Roboto typeface loaded through FontCache.
     */
    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", getContext());
        
        ((TextView) viewHolder.get(R.id.otherSideItem1Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.otherSideItem2Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.otherSideItem3Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem1Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem2Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
        ((TextView) viewHolder.get(R.id.userSideItem3Title_textView_swapdetails)).setTypeface(robotoLightTypeface);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // Skipped in the layout editor's preview, so the preview shows the bare layout with no
        // holder lookups, fonts or click handlers.
        if (!this.isInEditMode()) {
            populateViewHolder();
            setupFonts();
            // Handlers are attached once per inflation and read the listener only when clicked, so
            // setListener may come later as long as it comes before any click.
            setButtonsActions();
        }
    }
    
    private void setButtonsActions() {
        viewHolder.get(R.id.shareButton_imageView_swapdetails).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Plays the ripple on the separate feedback image and not on the button itself,
                // then hands the action to the listener.
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.shareFeedback_imageView_swapdetails), getContext());
                
                listener.onShare();
            }
        });
        
        viewHolder.get(R.id.rateButton_imageView_swapdetails).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.rateFeedback_imageView_swapdetails), getContext());
                
                // A fresh dialog on each click; registering this view as its listener routes the
                // chosen rating back into onRateSwap.
                RateSwapDialogFragment swapDialogFragment = new RateSwapDialogFragment();
                swapDialogFragment.setListener(SwapDetailsView.this);
                
                // Casts the context to Activity to reach its fragment manager, so this view must
                // be inflated with an Activity context or the click throws ClassCastException.
                FragmentTransaction fragmentTransaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
                swapDialogFragment.show(fragmentTransaction, RateSwapDialogFragment.TAG);
            }
        });
    }
    
    @Override
    public void setListener(SwapDetailsViewListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setExhibitedSwap(Proposal exhibitedSwap)
    {
        // Setters only store values; nothing on screen changes until update is called.
        this.exhibitedSwap = exhibitedSwap;
    }

    @Override
    public void setUpShot(UpShot upShot)
    {
        this.upShot = upShot;
    }
    
    @Override
    public void setOtherPartyReputationValues(double reputation, double confidence)
    {
        this.otherPartyReputation = reputation;
        this.otherPartyReputationConfidence = confidence;
    }
    
    @Override
    public void setOtherPartyLocation(GPS location) {
        this.otherPartyLocation = location;
    }
    
    @Override
    public void setUserRateToOtherParty(ReputationType userRate) {
        this.userRate = userRate;
    }
    
    @Override
    public void update()
    {
        // Precondition: the swap and the other party's location must be set before update; the
        // upshot and the user's rating may be null.
        Assertions.allNotNull(exhibitedSwap, otherPartyLocation);
        
        // Set distance and distance unit
        TextView otherItemDistanceTextView = viewHolder.get(R.id.distance_textView_swapdetails);
        // The current user's location and distance unit come from the application singleton, so
        // the user's data must already be loaded.
        GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();
        DistanceUnit distanceUnit = ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().getDistanceUnit();
        double distanceBetween = Misc.distanceBetweenCoordinates(userLocation, otherPartyLocation, distanceUnit);
        // The distance is rounded to a whole number for display, e.g. 3.6 in the user's unit is
        // shown as "4"; Math.round returns a long, and the empty-string concatenation turns it
        // into text.
        otherItemDistanceTextView.setText("" + Math.round(distanceBetween));
        
        TextView distanceUnitTextView = viewHolder.get(R.id.distanceUnit_textView_swapdetails);
        // Any unit other than KM gets the miles abbreviation.
        if (distanceUnit == DistanceUnit.KM)
            distanceUnitTextView.setText(getContext().getString(R.string.kilometersAbbreviation));
        else
            distanceUnitTextView.setText(getContext().getString(R.string.milesAbbreviation));
        
        // Set other party's reputation
        ImageView otherItemReputation = viewHolder.get(R.id.reputation_imageView_swapdetails);
        SwapViewUtils.setReputationDrawable(otherItemReputation, otherPartyReputation, otherPartyReputationConfidence);
        
        // Set swap state
        ImageView swapStateImageView = viewHolder.get(R.id.swapStateButton_imageView_swapdetails);
        // No upshot shows the sent icon; ACCEPTED shows the deal icon; REFUSED and CANCELLED share
        // the no-deal icon.
        if (upShot == null)
          swapStateImageView.setImageResource(R.drawable.sent_icon_disabled);
        else if (upShot.getUpShotState() == UpshotState.ACCEPTED)
            swapStateImageView.setImageResource(R.drawable.itsadeal_icon_disabled);
        else if (upShot.getUpShotState() == UpshotState.REFUSED || upShot.getUpShotState() == UpshotState.CANCELLED)
            swapStateImageView.setImageResource(R.drawable.nodeal_icon_disabled);
        
        // User can only share once the swap has an upshot, and only rate if it was accepted
        if (upShot == null) {
            // Making the button unclickable and removing its container with GONE both hide share
            // while there is no outcome.
            viewHolder.get(R.id.shareButton_imageView_swapdetails).setClickable(false);
            viewHolder.get(R.id.shareContainer_frameLayout_swapdetails).setVisibility(View.GONE);
        }
        // Rating is only offered for an accepted swap; a refused or cancelled swap can still be
        // shared but not rated.
        if (upShot == null || upShot.getUpShotState() != UpshotState.ACCEPTED) {
            viewHolder.get(R.id.rateButton_imageView_swapdetails).setClickable(false);
            viewHolder.get(R.id.rateContainer_frameLayout_swapdetails).setVisibility(View.GONE);
        }
        // And he can only rate once
        if (userRate != null) {
            // A rating that already exists disables the button and swaps its image for one that
            // matches the earlier rating.
            viewHolder.get(R.id.rateButton_imageView_swapdetails).setEnabled(false);
            switch (userRate) {
                case NEGATIVE:
                    ((ImageView) viewHolder.get(R.id.rateButton_imageView_swapdetails)).setImageResource(R.drawable.baddeal_icon_disabled);
                    break;
                case POSITIVE:
                    ((ImageView) viewHolder.get(R.id.rateButton_imageView_swapdetails)).setImageResource(R.drawable.gooddeal_icon_disabled);
                    break;
                case NEUTRAL:
                    ((ImageView) viewHolder.get(R.id.rateButton_imageView_swapdetails)).setImageResource(R.drawable.dealnone_icon_disabled);
                    break;
            }
        }
        
        // Distribute items between the two items frame layouts
        List<Item> otherPartyItems = exhibitedSwap.getOtherPartyItems();
        // Both lists are needed together because the layout helpers below size and space one side
        // relative to the other.
        List<Item> userItems = exhibitedSwap.getUserItems();
        
        View otherSideItem1Container = viewHolder.get(R.id.otherSideItem1Container_frameLayout_swapdetails);
        View otherSideItem2Container = viewHolder.get(R.id.otherSideItem2Container_frameLayout_swapdetails);
        View otherSideItem3Container = viewHolder.get(R.id.otherSideItem3Container_frameLayout_swapdetails);
        View userSideItem1Container = viewHolder.get(R.id.userSideItem1Container_frameLayout_swapdetails);
        View userSideItem2Container = viewHolder.get(R.id.userSideItem2Container_frameLayout_swapdetails);
        View userSideItem3Container = viewHolder.get(R.id.userSideItem3Container_frameLayout_swapdetails);
        
        // Hands both item lists and all six containers to the shared helper, which arranges the
        // containers for the number of items on each side.
        SwapViewUtils.divideImagesWithPadding(otherPartyItems, userItems, this.getResources(), otherSideItem1Container,
                otherSideItem2Container, otherSideItem3Container, userSideItem1Container, userSideItem2Container, userSideItem3Container);
        
        // Set items' titles and photos and make non-exhibited items frames containers invisible
        setItemTitlesPhotosAndVisibleContainers();
        
        // Resize the item titles to have the same size in both of the top item frame layouts
        // First set the size of the item titles in both the other side and the user side
        AutoResizeTextView otherSideItem1Title = viewHolder.get(R.id.otherSideItem1Title_textView_swapdetails);
        AutoResizeTextView otherSideItem2Title = viewHolder.get(R.id.otherSideItem2Title_textView_swapdetails);
        AutoResizeTextView otherSideItem3Title = viewHolder.get(R.id.otherSideItem3Title_textView_swapdetails);
        AutoResizeTextView userSideItem1Title = viewHolder.get(R.id.userSideItem1Title_textView_swapdetails);
        AutoResizeTextView userSideItem2Title = viewHolder.get(R.id.userSideItem2Title_textView_swapdetails);
        AutoResizeTextView userSideItem3Title = viewHolder.get(R.id.userSideItem3Title_textView_swapdetails);
        
        // Receives both item lists and all six title views, so the sizing can take into account
        // the items on both sides.
        SwapViewUtils.distributeItemTitlesSize(exhibitedSwap.getOtherPartyItems(), exhibitedSwap.getUserItems(), this.getResources(),
                otherSideItem1Title, otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);
        
        // Now make sure all slots in the same side have the same title sizes
        // e.g.: If the other side is exhibiting two items and the first one has a very long title and its textView ends up with a text size
        // of 30px, the second item's textView will also be size 30, even though its title could be rendered in a much bigger textView.
        // This is to make the swap details look more aesthetically pleasing
        SwapViewUtils.equalizeSameSideItemTitlesSize(exhibitedSwap.getOtherPartyItems(), exhibitedSwap.getUserItems(), otherSideItem1Title,
                otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);
    }
    
    /**
     * Fills each side's slots in list order, one item per slot, and hides the slots past the end
     * of the list; items after the third are not shown.
     */
    private void setItemTitlesPhotosAndVisibleContainers() {
        List<Item> otherPartyItems = exhibitedSwap.getOtherPartyItems();
        List<Item> userItems = exhibitedSwap.getUserItems();
        
        // Other item first
        final int[] otherItemsTitlesIds = new int[] { R.id.otherSideItem1Title_textView_swapdetails, R.id.otherSideItem2Title_textView_swapdetails,
            R.id.otherSideItem3Title_textView_swapdetails };
        final int[] otherItemsContainersIds = new int[] { R.id.otherSideItem1Container_frameLayout_swapdetails,
            R.id.otherSideItem2Container_frameLayout_swapdetails, R.id.otherSideItem3Container_frameLayout_swapdetails };
        final int[] otherItemsPhotosIds = new int[] { R.id.otherSideItem1Photo_imageView_swapdetails, R.id.otherSideItem2Photo_imageView_swapdetails,
            R.id.otherSideItem3Photo_imageView_swapdetails };
        for (int i = 0; i < 3; i++) {
            // Slot i is used when the list holds at least i+1 items, e.g. with two items slots 0
            // and 1 are filled and slot 2's container is set to GONE.
            if (otherPartyItems.size() >= i+1) {
                TextView itemTitleTextView = viewHolder.get(otherItemsTitlesIds[i]);
                itemTitleTextView.setText(otherPartyItems.get(i).getTitle());
                
                final ControllableBitmapNetworkImageView itemPhotoImageView = viewHolder.get(otherItemsPhotosIds[i]);
                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                
                // Loads the item's main image through the app's shared Volley ImageLoader; the
                // result arrives in the callback, so the photo appears after update returns.
                imageLoader.get(otherPartyItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate)
                    {
                        // Volley may call onResponse right away with a null bitmap when the image
                        // is not cached and again later with the bitmap, so only a non-null bitmap
                        // is passed on.
                        if (response.getBitmap() != null) {
                            ResizeImageWorker resizeImageWorker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), null);
                            // The bitmap and target view are already given to the worker, so it is
                            // started with an empty URL array.
                            resizeImageWorker.execute(new URL[] {});
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                });
                
            } else {        //  Hide unused containers
                // GONE rather than INVISIBLE, so a hidden slot takes no space in the layout.
                viewHolder.get(otherItemsContainersIds[i]).setVisibility(View.GONE);
            }
        }
        
        // User item second
        final int[] userItemsTitlesIds = new int[] { R.id.userSideItem1Title_textView_swapdetails, R.id.userSideItem2Title_textView_swapdetails,
            R.id.userSideItem3Title_textView_swapdetails };
        final int[] userItemsContainersIds = new int[] { R.id.userSideItem1Container_frameLayout_swapdetails,
            R.id.userSideItem2Container_frameLayout_swapdetails, R.id.userSideItem3Container_frameLayout_swapdetails };
        final int[] userItemsPhotosIds = new int[] { R.id.userSideItem1Photo_imageView_swapdetails, R.id.userSideItem2Photo_imageView_swapdetails,
            R.id.userSideItem3Photo_imageView_swapdetails };
        for (int i = 0; i < 3; i++) {
            if (userItems.size() >= i+1) {
                TextView itemTitleTextView = viewHolder.get(userItemsTitlesIds[i]);
                itemTitleTextView.setText(userItems.get(i).getTitle());
                
                final ControllableBitmapNetworkImageView itemPhotoImageView = viewHolder.get(userItemsPhotosIds[i]);
                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                
                imageLoader.get(userItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate)
                    {
                        // Same null check as for the other side: only a loaded bitmap is resized
                        // and shown.
                        if (response.getBitmap() != null) {
                            ResizeImageWorker resizeImageWorker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), null);
                            resizeImageWorker.execute(new URL[] {});
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                });
                
            } else {        //  Hide unused containers
                viewHolder.get(userItemsContainersIds[i]).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onRateSwap(ActivityEntry entry, ReputationType rate)
    {
        // Only the chosen rating is forwarded to the listener; the activity entry from the dialog
        // is not used here.
        listener.onRate(rate);
    }
    
    @Override
    public FrameLayout getShareContainerLayout()
    {
        // Looked up with findViewById on each call and not through the view holder, since this id
        // is not registered there.
        return (FrameLayout) this.findViewById(R.id.shareViewContainer_frameLayout_swapDetails);
    }
}
