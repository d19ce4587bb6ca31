package com.obtetia.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.utils.Assertions;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ResizeImageWorker;
import com.obtetia.app.utils.SwapViewUtils;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.AutoResizeTextView;
import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;
import com.obtetia.app.widgets.ExtendedFrameLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Presents a Swap details in a highly compact format
 *
 */
public class SwapDetailsShareView extends ExtendedFrameLayout {
    /**
     * One holder per instance, so get() returns the views this instance registered
     * in populateViewHolder.
     */
    private ViewHolder viewHolder = new ViewHolder();

    private Proposal exhibitedSwap;
    private UpShot upShot;
    private double otherPartyReputation;
    private double otherPartyReputationConfidence;
    private GPS otherPartyLocation;

    public SwapDetailsShareView(Context context) {
        super(context);
    }

    public SwapDetailsShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwapDetailsShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            this.populateViewHolder();
            this.setupFonts();
        }
    }

    /**
     * Every id read through viewHolder in this class must be registered here first.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Title_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Photo_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem1Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem2Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.otherSideItem3Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem1Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem2Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.userSideItem3Container_frameLayout_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.distance_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.distanceUnit_textView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.reputation_imageView_swapdetailsshare);
        viewHolder.putViewFromParent(this, R.id.swapStateButton_imageView_swapdetailsshare);
    }

    /**
     * Only the six title views take the light face; the font comes from FontCache by file name.
     */
    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", this.getContext());
        ((TextView)viewHolder.get(R.id.otherSideItem1Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
        ((TextView)viewHolder.get(R.id.otherSideItem2Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
        ((TextView)viewHolder.get(R.id.otherSideItem3Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
        ((TextView)viewHolder.get(R.id.userSideItem1Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
        ((TextView)viewHolder.get(R.id.userSideItem2Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
        ((TextView)viewHolder.get(R.id.userSideItem3Title_textView_swapdetailsshare)).setTypeface(robotoLightTypeface);
    }

    /**
     * This class does not make any assumption on which order or at which point the methods are called
     *
     * The API user has to simply set all the data and then call composeView once everything is set
     *
     * Once all the views are ready the onViewComposedListener "onViewComposed" method will be called
     *
     * In case onViewComposed is called before the images are loaded in the ImageViews using the Volley Library
     * In this case the onViewComposed is called in the ImagesLoadedListener "onAllImagesLoaded" method
     * once all the images are loaded
     *
     * @param exhibitedSwap for the case of a swap sent, the swap as it was sent, for the case of a swap received the user's side of
     * the received swap and for the case a swap managed by the user the user's side of the managed swap
     */
    public void setExhibitedSwap(Proposal exhibitedSwap) {
        this.exhibitedSwap = exhibitedSwap;
    }

    /**
     * For the case of a swap sent it is null
     *
     * For the case of a swap received the received swap's upShot
     *
     * For the case of a swap managed by the user the swap's upShot
     */
    public void setUpShot(UpShot  upShot) {
        this.upShot = upShot;
    }

    /**
     * Other swapper reputation
     *
     * For the case of a swap sent the other swapper of the sent swap
     *
     * For the case of a swap received the other swapper of the received swap
     *
     * For the case of a swap managed by the user the other swapper of the managed swap

     @param otherPartyReputation for getting the color of the reputation
     @param otherPartyReputationConfidence confidence in the reputation value
     */
    public void setOtherPartyReputationValues(double otherPartyReputation, double otherPartyReputationConfidence) {
        this.otherPartyReputation = otherPartyReputation;
        this.otherPartyReputationConfidence = otherPartyReputationConfidence;
    }

    public void setOtherPartyLocation(GPS otherPartyLocation) {
        this.otherPartyLocation = otherPartyLocation;
    }

    /**
     * This method has to be called after all the setters are called
     *
     * @param onViewComposedListener listener called when the view is composed. If you call this method before all the setters are called an assertion exception will occur
     */
    public void composeView(final ViewComposedListener onViewComposedListener) {
        // upShot and the reputation values are not checked: a null upShot means a sent swap, and
        // unset reputation values stay 0.0.
        Assertions.allNotNull(this.exhibitedSwap, this.otherPartyLocation);

        // Distance
        TextView otherItemDistanceTextView = (TextView) viewHolder.get(R.id.distance_textView_swapdetailsshare);
        // The user's own location and preferred unit come from the application singleton, so user
        // data must be loaded before composing.
        GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();
        DistanceUnit distanceUnit = ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().getDistanceUnit();
        double distanceBetween = Misc.distanceBetweenCoordinates(userLocation, otherPartyLocation, distanceUnit);
        // Math.round gives a long with no decimals, e.g. 12.6 shows "13" and 12.4 shows "12"; the
        // unit is whatever distanceUnit says.
        otherItemDistanceTextView.setText("" + Math.round(distanceBetween));

        // Distance unit
        TextView distanceUnitTextView = ((TextView)viewHolder.get(R.id.distanceUnit_textView_swapdetailsshare));
        // Every unit other than KM is labelled as miles.
        if (distanceUnit == DistanceUnit.KM) {
            distanceUnitTextView.setText(this.getContext().getString(R.string.kilometersAbbreviation));
        } else {
            distanceUnitTextView.setText(this.getContext().getString(R.string.milesAbbreviation));
        }

        // Reputation of the other party
        ImageView otherItemReputationImageView = (ImageView) viewHolder.get(R.id.reputation_imageView_swapdetailsshare);
        SwapViewUtils.setReputationDrawable(otherItemReputationImageView, this.otherPartyReputation, this.otherPartyReputationConfidence);

        // Swap state
        ImageView swapStateImageView = (ImageView) viewHolder.get(R.id.swapStateButton_imageView_swapdetailsshare);
        // A state other than ACCEPTED, REFUSED or CANCELLED leaves the image as it was.
        if (this.upShot == null) {
            swapStateImageView.setImageResource(R.drawable.sent_icon);
        } else if (this.upShot.getUpShotState() == UpShot.UpshotState.ACCEPTED) {
            swapStateImageView.setImageResource(R.drawable.itsadeal_icon);
        } else if (this.upShot.getUpShotState() == UpShot.UpshotState.REFUSED ||
                this.upShot.getUpShotState() == UpShot.UpshotState.CANCELLED) {
            swapStateImageView.setImageResource(R.drawable.nodeal_icon);
        }

        // Completion tracking so the listener is called once images are loaded and all methods ran
        final AtomicBoolean imagesLoaded = new AtomicBoolean(false);
        final AtomicBoolean allMethodsCalled = new AtomicBoolean(false);

       // Dividing image padding between both sides
        List<Item> otherPartyItems = this.exhibitedSwap.getOtherPartyItems();
        List<Item> userItems = this.exhibitedSwap.getUserItems();
        View otherSideItem1Container = viewHolder.get(R.id.otherSideItem1Container_frameLayout_swapdetailsshare);
        View otherSideItem2Container = viewHolder.get(R.id.otherSideItem2Container_frameLayout_swapdetailsshare);
        View otherSideItem3Container = viewHolder.get(R.id.otherSideItem3Container_frameLayout_swapdetailsshare);
        View userSideItem1Container = viewHolder.get(R.id.userSideItem1Container_frameLayout_swapdetailsshare);
        View userSideItem2Container = viewHolder.get(R.id.userSideItem2Container_frameLayout_swapdetailsshare);
        View userSideItem3Container = viewHolder.get(R.id.userSideItem3Container_frameLayout_swapdetailsshare);
        SwapViewUtils.divideImagesWithPadding(otherPartyItems, userItems, this.getResources(), otherSideItem1Container, otherSideItem2Container, otherSideItem3Container,
                userSideItem1Container, userSideItem2Container, userSideItem3Container);

        // The actions leading to view composed completion are called after the images are loaded
        this.setItemTitlesPhotosAndVisibleContainers(new ImagesLoadedListener() {
            public void onAllImagesLoaded() {
                // If the end of composeView has not been reached yet, only record that images are
                // done; the end of the method then fires the listener.
                if (allMethodsCalled.get()) {
                    onViewComposedListener.onViewComposed();
                }
                imagesLoaded.set(true);
            }
        });

        // Distribution item titles size
        AutoResizeTextView otherSideItem1Title = (AutoResizeTextView)viewHolder.get(R.id.otherSideItem1Title_textView_swapdetailsshare);
        AutoResizeTextView otherSideItem2Title = (AutoResizeTextView)viewHolder.get(R.id.otherSideItem2Title_textView_swapdetailsshare);
        AutoResizeTextView otherSideItem3Title = (AutoResizeTextView)viewHolder.get(R.id.otherSideItem3Title_textView_swapdetailsshare);
        AutoResizeTextView userSideItem1Title = (AutoResizeTextView)viewHolder.get(R.id.userSideItem1Title_textView_swapdetailsshare);
        AutoResizeTextView userSideItem2Title = (AutoResizeTextView)viewHolder.get(R.id.userSideItem2Title_textView_swapdetailsshare);
        AutoResizeTextView userSideItem3Title = (AutoResizeTextView)viewHolder.get(R.id.userSideItem3Title_textView_swapdetailsshare);
        SwapViewUtils.distributeItemTitlesSize(this.exhibitedSwap.getOtherPartyItems(), this.exhibitedSwap.getUserItems(), this.getResources(),
                otherSideItem1Title, otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);

        // Equalize item titles size of same side items titles
        SwapViewUtils.equalizeSameSideItemTitlesSize(this.exhibitedSwap.getOtherPartyItems(), this.exhibitedSwap.getUserItems(),
                otherSideItem1Title, otherSideItem2Title, otherSideItem3Title, userSideItem1Title, userSideItem2Title, userSideItem3Title);

        // Once all the methods completed and all the images are loaded I call the listener
        if (imagesLoaded.get()) {
            onViewComposedListener.onViewComposed();
        }
        allMethodsCalled.set(true);
    }

    /**
     * Fills titles and photos for up to three items per side and hides unused slots.
     * imagesLoadedListener fires once, when the pending count reaches zero.
     */
    private void setItemTitlesPhotosAndVisibleContainers(final ImagesLoadedListener imagesLoadedListener) {
        final List<Item> otherPartyItems = this.exhibitedSwap.getOtherPartyItems();
        final List<Item> userItems = this.exhibitedSwap.getUserItems();

        // Other party item containers visibility
        // Other party items titles and photos
        int[] otherItemsTitlesIds = {R.id.otherSideItem1Title_textView_swapdetailsshare, R.id.otherSideItem2Title_textView_swapdetailsshare, R.id.otherSideItem3Title_textView_swapdetailsshare};
        int[] otherItemsContainersIds = {R.id.otherSideItem1Container_frameLayout_swapdetailsshare, R.id.otherSideItem2Container_frameLayout_swapdetailsshare, R.id.otherSideItem3Container_frameLayout_swapdetailsshare};
        int[] otherItemsPhotosIds = {R.id.otherSideItem1Photo_imageView_swapdetailsshare, R.id.otherSideItem2Photo_imageView_swapdetailsshare, R.id.otherSideItem3Photo_imageView_swapdetailsshare};
        // Counts the loaded items on both sides, e.g. 2 other-party items plus 3 user items gives 5.
        // With no items it starts at 0 and nothing calls onAllImagesLoaded. Only the first three
        // per side are loaded, so each side counts at most three.
        final AtomicInteger numberImagesToLoad = new AtomicInteger(Math.min(otherPartyItems.size(), 3) + Math.min(userItems.size(), 3));

        // Other party items of item titles and photos
        for (int i = 0; i < 3; i++) {
            // Same as i < size: slot i is filled only when item i exists.
            if (otherPartyItems.size() >= i+1) {

                // Title
                viewHolder.get(otherItemsContainersIds[i]).setVisibility(VISIBLE);
                TextView itemTitleTextView = (TextView) viewHolder.get(otherItemsTitlesIds[i]);
                itemTitleTextView.setText(otherPartyItems.get(i).getTitle());

                // Photo
                final ControllableBitmapNetworkImageView itemPhotoImageView = (ControllableBitmapNetworkImageView) viewHolder.get(otherItemsPhotosIds[i]);
                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                // Each item's main image is fetched through the shared Volley ImageLoader at its
                // regular size.
                imageLoader.get(otherPartyItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call onResponse first with a null bitmap when the image is
                        // not cached, then again with the bitmap; only the call with a bitmap
                        // counts toward the total.
                        if (response.getBitmap() != null) {
                           //! If there is a lot of item photos and one fails this will work weird back not a biggie for now
                            ResizeImageWorker resizeImageWorker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), new ResizeImageWorker.ResizeWorkCompletedListener() {
                                @Override
                                public void onResizeWorkCompleted() {
                                    // An image counts as loaded only once the resize worker
                                    // reports completion, not when the download arrives.
                                    int numberImagesToLoadNow = numberImagesToLoad.decrementAndGet();
                                    if (numberImagesToLoadNow == 0) {
                                        imagesLoadedListener.onAllImagesLoaded();
                                    }
                                }
                            });
                            resizeImageWorker.execute();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed image still counts as done, so composition can finish without
                        // it.
                        int numberImagesToLoadNow = numberImagesToLoad.decrementAndGet();
                        if (numberImagesToLoadNow == 0) {
                            imagesLoadedListener.onAllImagesLoaded();
                        }
                    }
                });
            } else {
                // Unused slots are hidden; filled slots are set back to VISIBLE above.
                viewHolder.get(otherItemsContainersIds[i]).setVisibility(GONE);
            }
        }

        // User item containers visibility
        // User item items titles and photos
        int[] userItemsTitlesIds = {R.id.userSideItem1Title_textView_swapdetailsshare, R.id.userSideItem2Title_textView_swapdetailsshare, R.id.userSideItem3Title_textView_swapdetailsshare};
        int[] userItemsContainersIds = {R.id.userSideItem1Container_frameLayout_swapdetailsshare, R.id.userSideItem2Container_frameLayout_swapdetailsshare, R.id.userSideItem3Container_frameLayout_swapdetailsshare};
        int[] userItemsPhotosIds = {R.id.userSideItem1Photo_imageView_swapdetailsshare, R.id.userSideItem2Photo_imageView_swapdetailsshare, R.id.userSideItem3Photo_imageView_swapdetailsshare};

        // Same rules as the other-party loop; both loops decrement one shared counter.
        for (int i = 0; i < 3; i++) {
            if (userItems.size() >= i+1) {
                // Title
                viewHolder.get(userItemsContainersIds[i]).setVisibility(VISIBLE);
                TextView itemTitleTextView = (TextView) viewHolder.get(userItemsTitlesIds[i]);
                itemTitleTextView.setText(userItems.get(i).getTitle());

                // Photo
                final ControllableBitmapNetworkImageView itemPhotoImageView = (ControllableBitmapNetworkImageView) viewHolder.get(userItemsPhotosIds[i]);
                ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
                imageLoader.get(userItems.get(i).getMainImage().getRegularImagePath(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            //! If there is a lot of item photos and one fails this will work weird back not a biggie for now
                            ResizeImageWorker resizeImageWorker = new ResizeImageWorker(itemPhotoImageView, response.getBitmap(), new ResizeImageWorker.ResizeWorkCompletedListener() {
                                @Override
                                public void onResizeWorkCompleted() {
                                    int numberImagesToLoadNow = numberImagesToLoad.decrementAndGet();
                                    if (numberImagesToLoadNow == 0) {
                                        imagesLoadedListener.onAllImagesLoaded();
                                    }
                                }
                            });
                            resizeImageWorker.execute();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int numberImagesToLoadNow = numberImagesToLoad.decrementAndGet();
                        if (numberImagesToLoadNow == 0) {
                            imagesLoadedListener.onAllImagesLoaded();
                        }
                    }
                });
            } else {
                viewHolder.get(userItemsContainersIds[i]).setVisibility(GONE);
            }
        }
    }

    public interface ViewComposedListener {
        void onViewComposed();
    }

    public interface ImagesLoadedListener {
        void onAllImagesLoaded();
    }
}
