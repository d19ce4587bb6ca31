/*
 * Shows one item's details: a pager of item images as a header, then the title, category and
 * description, plus owner distance, reputation and action buttons that depend on the details type.
 * Callers store data through the setters, which replace a null title, description, category or
 * image list with a default, and then call update(). update() writes the values into the views,
 * installs a new image adapter and reruns the type-specific visibility and click wiring. Button
 * clicks go to the listener set with setListener. Scrolling the content moves the header with a
 * parallax effect, fades in the action bar background, and lets the image pager swipe only at the
 * very top. Every view lookup uses the holder filled in onFinishInflate, so inflation must finish
 * before any other method runs.
 */
package com.obtetia.app.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.controllers.ItemDetailsInterface;
import com.obtetia.app.contracts.views.MyItemDetailsViewListener;
import com.obtetia.app.contracts.views.RemoveItemConfirmationDialogFragmentListener;
import com.obtetia.app.controllers.GiveOpportunityDialogFragment;
import com.obtetia.app.controllers.ItemDetailsFragment;
import com.obtetia.app.controllers.RemoveItemConfirmationDialogFragment;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.SwapViewUtils;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;
import com.obtetia.app.widgets.CustomAlertDialog;
import com.obtetia.app.widgets.DisableableSwipeViewPager;
import com.obtetia.app.widgets.ObservableScrollView;
import com.obtetia.app.widgets.OnScrollChangedCallback;
import com.obtetia.app.widgets.ZoomableImagesViewPager;
import com.obtetia.app.widgets.ZoomableNetworkImageView;
import com.obtetia.app.widgets.pageindicator.PageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Item details screen whose visible controls depend on detailsType. Setters store data and
 * update() pushes it into the views. The context must be a ObtetiaActivity.
 */
public class ItemDetailsView extends BarsPaddedFrameLayout implements ItemDetailsInterface,
        RemoveItemConfirmationDialogFragmentListener {

    /**
     * This holder belongs to this instance only. populateViewHolder
     * fills it from this view's tree, and every later lookup goes through it by resource id.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    /**
     * The constructors do no setup of their own; children are looked up and wired in
     * onFinishInflate, once they exist.
     */
    public ItemDetailsView(Context context) {
        super(context);
    }

    public ItemDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers, under its resource id, each child that this class looks up elsewhere. It runs
     * once from onFinishInflate, before any other setup reads the holder, so any new lookup needs
     * a matching entry here.
     */
    private void populateViewHolder() {

        viewHolder.putViewFromParent(this, R.id.itemImagesContainer_relativeLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.itemImages_viewPager_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemPictures_pageIndicator_itemDetails);

        viewHolder.putViewFromParent(this, R.id.mainInfo_linearLayout_itemDetails);
        viewHolder.putViewFromParent(this, R.id.mainInfoDivider_view_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemOwnerInfo_linearLayout_itemDetails);
        viewHolder.putViewFromParent(this, R.id.reputation_imageView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.distance_textView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemOwnerInfoDivider_view_itemDetails);

        viewHolder.putViewFromParent(this, R.id.report_frameLayout_itemDetails);
        viewHolder.putViewFromParent(this, R.id.reported_textView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.report_button_itemDetails);
        viewHolder.putViewFromParent(this, R.id.reportDivider_view_itemDetails);

        viewHolder.putViewFromParent(this, R.id.giveSwapButton_imageView_itemDetails);

        viewHolder.putViewFromParent(this, R.id.opportunityTime_view_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.opportunityTime_linearLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.swapButton_imageView_itemDetails);

        viewHolder.putViewFromParent(this, R.id.remove_button_itemDetails);
        viewHolder.putViewFromParent(this, R.id.contact_button_itemDetails);


        viewHolder.putViewFromParent(this, R.id.itemTags_frameLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.itemDetailsContent_linearLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.itemDetails_scrollView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemDetailsScrollMargin_frameLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.itemTitle_textView_itemDetails);

        viewHolder.putViewFromParent(this, R.id.itemCategry_imageView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemTags_textView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.itemCategory_textView_itemDetails);

        viewHolder.putViewFromParent(this, R.id.background_frameLayout_itemDetails);

        viewHolder.putViewFromParent(this, R.id.toolbar_itemDetails);

        viewHolder.putViewFromParent(this, R.id.distance_textView_itemDetails);
        viewHolder.putViewFromParent(this, R.id.distanceUnit_textView_itemDetails);

    }


    /**
     * Receives the flag, swap, give, contact and remove actions. The click handlers call it
     * directly, so it must be set before the user can press those buttons.
     */
    private MyItemDetailsViewListener listener;

    // Listeners.
    private OnScrollChangedCallback mOnScrollChangedListener = new OnScrollChangedCallback(){
        public void onScroll(int l, int t){

            // Only the vertical offset t is used. The image pager takes swipes only while the
            // content is scrolled fully to the top, so a sideways drag on a partly hidden header
            // does not change the page. The header and action bar are then updated for the new
            // offset.
            if ( t == 0  ) {

                ((DisableableSwipeViewPager)viewHolder.get(R.id.itemImages_viewPager_itemDetails)).setIsSwippable(true);

            } else {

                ((DisableableSwipeViewPager)viewHolder.get(R.id.itemImages_viewPager_itemDetails)).setIsSwippable(false);

            }

            onNewScroll(t);
        }
    };


    // Properties
    private View contentView;
    /**
     * Set once the header has been laid out with a nonzero height. Until then, the global-layout
     * listener keeps trying to size the scroll margin, and addParallaxEffect does not record its
     * damped scroll.
     */
    private boolean firstGlobalLayoutPerformed;
    private View itemImagesContainer;
    /**
     * Header height last copied into the scroll margin, or -1 before updateHeaderHeight first
     * runs. onNewScroll compares against it so that it resizes the margin only when the height
     * changed.
     */
    private int lastItemImagesViewHeight = -1;
    private View scrollMarginView;
    /**
     * Damped scroll already applied to the header. addParallaxEffect moves the header by the
     * difference from this value, so the header's position builds up from relative moves rather
     * than being set outright.
     */
    private int lastDampedScroll;

    private String itemTitle;
    private String itemDescription;
    private Category itemCategory;
    private List<Image> itemImages;
    private boolean flagged;
    private double reputation;
    private GPS location;
    private double reputationConfidence;
    private UpShot upShot;

    /**
     * Chooses which group of controls initItemDetailsComponents shows. MYITEMS applies until
     * setDetailsType changes it and update() runs again.
     */
    private ItemDetailsFragment.DetailsType detailsType = ItemDetailsFragment.DetailsType.MYITEMS;



    /**
     * Drives the shrinking opportunity timer bar; it is kept so that a later
     * startOpportunityProgress call can cancel the running animation.
     */
    private ValueAnimator opportunityProgressAnimator;



    /**
     * Keeps the header where the parallax put it. super.onLayout puts the header back at its
     * layout position, so its top is read before and after, and the difference is offset back. A
     * previous top of 0 counts as no earlier offset to restore.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Fallback lookup for when the field is still null, as in the layout editor where
        // onFinishInflate skips setup. If this also gives null, the plain layout path below is
        // taken.
        if(null == itemImagesContainer){
            itemImagesContainer = viewHolder.get(R.id.itemImages_viewPager_itemDetails);
        }

        // Preserve the scroll position at the top of header while the layout has changed
        if ( itemImagesContainer == null ){

            super.onLayout(changed, l, t, r, b);

        } else {

            int headerTopPrevious = itemImagesContainer.getTop();

            super.onLayout(changed, l, t, r, b);

            int headerTopCurrent = itemImagesContainer.getTop();

            // Example: parallax had moved the header to -120 and layout put it back at 0, so it is
            // offset by -120 again.
            if ( headerTopCurrent != headerTopPrevious && headerTopPrevious != 0 ){

                itemImagesContainer.offsetTopAndBottom(headerTopPrevious - headerTopCurrent);

            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All setup is skipped in the layout editor, because it casts the context to
        // ObtetiaActivity and reads application state.
        if ( !isInEditMode() ){

            // Order matters here: the holder must be filled before any lookup, and the components
            // are first set up for the default details type, before any data has arrived.
            populateViewHolder();
            initItemDetailsComponents();

            // Sizes the pager from the screen and attaches an empty adapter, so the page indicator
            // has a pager before setItemImages and update() supply images.
            initViewPager();

            // Casts the context to ObtetiaActivity and installs the toolbar; the fading background
            // drawable it creates starts fully transparent.
            setupActionBar();


            if ( contentView == null ) {
                contentView = viewHolder.get(R.id.itemDetailsContent_linearLayout_itemDetails);
            }

            ObservableScrollView scrollView = (ObservableScrollView) viewHolder.get(R.id.itemDetails_scrollView_itemDetails);
            // Attach the scroll listener
            scrollView.setOnScrollChangedCallback(mOnScrollChangedListener);

            // From here on, the header is the whole images container rather than the pager alone,
            // so parallax and onLayout move the container.
            itemImagesContainer = viewHolder.get(R.id.itemImagesContainer_relativeLayout_itemDetails);
            scrollMarginView = viewHolder.get(R.id.itemDetailsScrollMargin_frameLayout_itemDetails);

            // Measure the header before it is rendered to size the scroll margin.
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Unspecified specs give the header's natural size before the first layout pass, so
            // the scroll margin reserves room for it at once. The global-layout listener below
            // later replaces this estimate with the laid-out height.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            itemImagesContainer.measure(widthSpec, heightSpec);
            updateHeaderHeight(itemImagesContainer.getMeasuredHeight());


            // Update the scroll margin once the header has been laid out with a real height
            final ViewTreeObserver observer = getViewTreeObserver();
            // Stays registered but does its work only once: at the first layout where the header
            // has a nonzero height, it sets the scroll margin to that height and sets
            // firstGlobalLayoutPerformed.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    final int headerHeight = itemImagesContainer.getHeight();

                    if ( !firstGlobalLayoutPerformed && headerHeight != 0 ){

                        updateHeaderHeight(headerHeight);
                        firstGlobalLayoutPerformed = true;
                    }
                }
            });

        }
    }

    private Drawable actionBarFadingBackgroundDrawable;

    private void setupActionBar(){

        // Makes the toolbar the activity's support action bar and gives it a primary-colour
        // background at alpha 0, which setActionBarAlpha raises as the content scrolls.
        final ObtetiaActivity obtetiaActivity = (ObtetiaActivity)ItemDetailsView.this.getContext();
        Toolbar toolbar = (Toolbar) viewHolder.get(R.id.toolbar_itemDetails);
        obtetiaActivity.setSupportActionBar(toolbar);
        obtetiaActivity.setToolbarBasicElements(toolbar);
        final ActionBar actionBar = obtetiaActivity.getSupportActionBar();

        actionBarFadingBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.primaryColor));
        actionBarFadingBackgroundDrawable.setAlpha(0);
        actionBar.setBackgroundDrawable(actionBarFadingBackgroundDrawable);
        // On Jelly Bean and earlier, the callback sets the drawable as the bar's background again
        // each time it invalidates, for example after setAlpha, so the bar redraws with the new
        // alpha. The two schedule methods have nothing to do.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
            actionBarFadingBackgroundDrawable.setCallback(new Drawable.Callback(){
                @Override
                public void invalidateDrawable(Drawable who) {
                    actionBar.setBackgroundDrawable(who);
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {

                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {

                }
            });
        }


    }


    // Components initiation.

    private void initItemDetailsComponents(){

        // Shows the parts shared by all details types, then lets the type-specific initialiser
        // hide the other groups and show its own. This runs at inflation and again on each
        // update(), so click listeners are set again each time, replacing the earlier ones.
        View itemDetails = viewHolder.get(R.id.mainInfo_linearLayout_itemDetails);
        itemDetails.setVisibility(View.VISIBLE);
        View itemDetailsDivider = viewHolder.get(R.id.mainInfoDivider_view_itemDetails);
        itemDetailsDivider.setVisibility(View.VISIBLE);
        View itemTags = viewHolder.get(R.id.itemTags_frameLayout_itemDetails);
        itemTags.setVisibility(View.VISIBLE);

        TextView itemTitleTextview = (TextView)viewHolder.get(R.id.itemTitle_textView_itemDetails);
        // setSelected(true) is what a TextView with marquee ellipsizing needs before it scrolls
        // its text.
        itemTitleTextview.setSelected(true);


        // Each initialiser disables the other three groups before enabling its own. The groups
        // share views such as the owner info row and its divider, so enabling last is what leaves
        // those shared views visible.
        switch ( detailsType ) {
            case MYITEMS:
                initMyItemDetailsComponents();
                break;
            case SWAPINS:
                initSwapInsItemDetailsComponents();
                break;
            case OPPORTUNITY:
                initOpportunityItemDetailsComponents();
                break;
            case ACTIVITY:
                initActivityItemDetailsComponents();
                break;
            default:
                break;
        }
    }


    private void initMyItemOtherUserInformation(){

        // Distance from the user
        TextView otherItemDistanceTextView = (TextView) viewHolder.get(R.id.distance_textView_itemDetails);
        // The distance runs from the current user's stored location to the item location given
        // through setLocation, in the user's preferred unit, so setLocation should come before
        // update() for the types that call this.
        GPS userLocation = ObtetiaApplication.getInstance().getUserData().getUser().getLocation();
        DistanceUnit distanceUnit = ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().getDistanceUnit();

        double distanceBetween = Misc.distanceBetweenCoordinates(userLocation, location, distanceUnit);

        // Rounded to a whole number: 3.6 shows as 4, and 2.4 shows as 2.
        otherItemDistanceTextView.setText("" + Math.round(distanceBetween));

        TextView distanceUnitTextView = (TextView) viewHolder.get(R.id.distanceUnit_textView_itemDetails);
        // Any unit other than KM is labelled with the miles abbreviation.
        if ( distanceUnit == DistanceUnit.KM ){
            distanceUnitTextView.setText(getContext().getString(R.string.kilometersAbbreviation));
        } else {
            distanceUnitTextView.setText(getContext().getString(R.string.milesAbbreviation));
        }

        // Reputation
        ImageView otherItemReputation = (ImageView) viewHolder.get(R.id.reputation_imageView_itemDetails);
        // The reputation icon depends on both the score and its confidence, as set through the two
        // setters.
        SwapViewUtils.setReputationDrawable(otherItemReputation, reputation, reputationConfidence);
    }


    //  Components enabling.

    // MyItemDetails
    private void enableMyItemDetailsComponents(boolean flag){

        int   flagVisibility = flag ? View.VISIBLE : View.GONE;

        // The remove button is the only view that belongs to the own-item group alone.
        View removeButton = viewHolder.get(R.id.remove_button_itemDetails);
        removeButton.setVisibility(flagVisibility);

    }

    private void initMyItemDetailsComponents(){

        // Own items show only the remove button. Tapping it opens a confirmation dialog whose
        // confirmation calls onConfirmRemoveItem on this view.
        enableSwapInsItemDetailsComponents(false);
        enableOpportunityItemDetailsComponents(false);
        enableActivityItemDetailsComponents(false);
        enableMyItemDetailsComponents(true);

        Button removeButton = (Button) viewHolder.get(R.id.remove_button_itemDetails);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                RemoveItemConfirmationDialogFragment removeItemConfirmationDialogFragment = new RemoveItemConfirmationDialogFragment();
                removeItemConfirmationDialogFragment.setListener(ItemDetailsView.this);

                // Uses the platform fragment manager from the context, so the context must be an
                // Activity.
                removeItemConfirmationDialogFragment.show(((Activity)ItemDetailsView.this.getContext()).getFragmentManager().beginTransaction(), RemoveItemConfirmationDialogFragment.TAG);
            }
        });

    }


    // SwapInsItemDetails
    private void enableSwapInsItemDetailsComponents(boolean flag){

        int  flagVisibility = flag ? View.VISIBLE : View.GONE;

        // Swap-ins own only the owner row and its divider; no buttons belong to this group.
        View itemOwnerInfoLinearLayout = viewHolder.get(R.id.itemOwnerInfo_linearLayout_itemDetails);
        itemOwnerInfoLinearLayout.setVisibility(flagVisibility);
        View itemOwnerInfoDivider = viewHolder.get(R.id.itemOwnerInfoDivider_view_itemDetails);
        itemOwnerInfoDivider.setVisibility(flagVisibility);
    }

    private void initSwapInsItemDetailsComponents(){

        // Swap-ins show owner information and no action buttons.
        enableMyItemDetailsComponents(false);
        enableActivityItemDetailsComponents(false);
        enableOpportunityItemDetailsComponents(false);
        enableSwapInsItemDetailsComponents(true);

        initMyItemOtherUserInformation();
    }


    // OpportunityItemDetails

    private void enableOpportunityItemDetailsComponents(boolean flag){

        int   flagVisibility = flag ? View.VISIBLE : View.GONE;


        // Components generation
        View itemOwnerInfoLinearLayout = viewHolder.get(R.id.itemOwnerInfo_linearLayout_itemDetails);
        // Controls the owner row, the report area, the swap button, and the opportunity timer bar
        // with its container.
        View reportFrameLayout = viewHolder.get(R.id.report_frameLayout_itemDetails);
        View giveSwapButton = viewHolder.get(R.id.giveSwapButton_imageView_itemDetails);
        View swapButton = viewHolder.get(R.id.swapButton_imageView_itemDetails);
        View opportunityTimeView = viewHolder.get(R.id.opportunityTime_view_browseOpportunities);
        View opportunityTimeLinearLayout = viewHolder.get(R.id.opportunityTime_linearLayout_itemDetails);
        View itemOwnerInfoDivider = viewHolder.get(R.id.itemOwnerInfoDivider_view_itemDetails);

        // Components visibility
        itemOwnerInfoLinearLayout.setVisibility(flagVisibility);
        reportFrameLayout.setVisibility(flagVisibility);
        swapButton.setVisibility(flagVisibility);
        opportunityTimeView.setVisibility(flagVisibility);
        opportunityTimeLinearLayout.setVisibility(flagVisibility);
        itemOwnerInfoDivider.setVisibility(flagVisibility);
    }

    private void initOpportunityItemDetailsComponents(){

        // Opportunities show owner info, report, swap, give and a timer.
        enableMyItemDetailsComponents(false);
        enableSwapInsItemDetailsComponents(false);
        enableActivityItemDetailsComponents(false);
        enableOpportunityItemDetailsComponents(true);

        // updateFlagged runs first, so the report button is visible only for items not yet
        // flagged; its click listener is attached only in that case.
        updateFlagged();
        if ( !flagged ){
            Button reportButton = (Button) viewHolder.get(R.id.report_button_itemDetails);
            reportButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFlag();
                }
            });
        }

        ImageView swapButton = (ImageView) viewHolder.get(R.id.swapButton_imageView_itemDetails);
        swapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSwap();
            }
        });

        ImageView giveSwapButton = (ImageView) viewHolder.get(R.id.giveSwapButton_imageView_itemDetails);
        giveSwapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGiveSwap();
            }
        });


        initMyItemOtherUserInformation();
    }


    // ActivityItemDetails
    private void enableActivityItemDetailsComponents(boolean flag){

        // The contact button appears only when enabling and an up shot is present. Disabling, or
        // having no up shot, hides it.
        int   flagVisibility = flag ? View.VISIBLE : View.GONE;

        View contactButton = viewHolder.get(R.id.contact_button_itemDetails);
        View itemOwnerInfoLinearLayout = viewHolder.get(R.id.itemOwnerInfo_linearLayout_itemDetails);
        itemOwnerInfoLinearLayout.setVisibility(flagVisibility);
        View itemOwnerInfoDivider = viewHolder.get(R.id.itemOwnerInfoDivider_view_itemDetails);
        itemOwnerInfoDivider.setVisibility(flagVisibility);

        if ( flag && upShot != null ){
            contactButton.setVisibility(flagVisibility);
        } else {
            contactButton.setVisibility(View.GONE);
        }
    }

    private void initActivityItemDetailsComponents(){

        enableMyItemDetailsComponents(false);
        enableOpportunityItemDetailsComponents(false);
        enableSwapInsItemDetailsComponents(false);
        enableActivityItemDetailsComponents(true);

        // Contact button
        if ( upShot != null ){
            // Attached only when there is an up shot, which matches when
            // enableActivityItemDetailsComponents shows the button.
            Button contactButton = (Button) viewHolder.get(R.id.contact_button_itemDetails);
            contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContact();
                }
            });
        }

        initMyItemOtherUserInformation();
    }



    // Components properties updates.

    private void initViewPager(){

        // Reads the default display's size in pixels through the window manager.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ViewPager itemPicturesViewPager = (ViewPager) viewHolder.get(R.id.itemImages_viewPager_itemDetails);
        RelativeLayout.LayoutParams params;
        // On a portrait screen more than 1.2 times as tall as it is wide, the pager is a square of
        // the screen width; otherwise it is full width by half the height. Example: 1080x1920
        // gives 1080x1080 because 1296 < 1920, and 1920x1080 gives 1920x540.
        if ( 1.2 * size.x < size.y ) {
            params = new RelativeLayout.LayoutParams(size.x, size.x);
        } else {
            params = new RelativeLayout.LayoutParams(size.x, size.y / 2);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        itemPicturesViewPager.setLayoutParams(params);

        // Starts empty; updateImages later installs a new adapter with the real list.
        ItempicturesViewPagerAdapter adapter = new ItempicturesViewPagerAdapter(new ArrayList<Image>());
        itemPicturesViewPager.setAdapter(adapter);

        PageIndicator itemPicturesIndicator = (PageIndicator) viewHolder.get(R.id.itemPictures_pageIndicator_itemDetails);
        itemPicturesIndicator.setViewPager(itemPicturesViewPager);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Finds the selected page through the Integer tag set in instantiateItem and
                // resets its zoom and centre, so coming back to a page does not keep an earlier
                // zoom. A page that has not been created yet gives null and is skipped.
                final ViewPager itemImagesPager = (ViewPager) viewHolder.get(R.id.itemImages_viewPager_itemDetails);
                View itemImageView = itemImagesPager.findViewWithTag(position);
                if ( itemImageView != null && itemImageView instanceof ZoomableNetworkImageView ) {
                    ZoomableNetworkImageView imageView = (ZoomableNetworkImageView) itemImageView;
                    imageView.resetZoom();
                    imageView.setScrollPosition(0.5f, 0.5f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        itemPicturesIndicator.setOnPageChangeListener(pageChangeListener);
    }


    // When the user scrolls, the parallax and the opening/closing of the top header are managed here.
    private void onNewScroll(int scrollPosition){

        // Nothing changes, neither alpha nor parallax, unless the activity has a support action
        // bar.
        ObtetiaActivity obtetiaActivity = (ObtetiaActivity)getContext();

        ActionBar actionBar = obtetiaActivity.getSupportActionBar();
        if( actionBar != null ) {

            // Manage the top header
            int currentHeaderHeight = itemImagesContainer.getHeight();
            // Resyncs the scroll margin whenever the header's current height differs from the one
            // last recorded.
            if ( currentHeaderHeight != lastItemImagesViewHeight ){

                updateHeaderHeight(currentHeaderHeight);
            }

            // Apparition of the action bar
            int headerHeight = currentHeaderHeight - actionBar.getHeight();


            // By default, the fade distance is the header height minus the bar height, so the bar
            // is fully opaque once the header has scrolled up to the bar's bottom edge. When the
            // content is shorter than the screen below the bar, pager height plus details height
            // minus screen height is used instead.
            View fullScreen = viewHolder.get(R.id.background_frameLayout_itemDetails);
            if ( contentView.getHeight() < fullScreen.getHeight() - actionBar.getHeight() ){

                View itemDetails = viewHolder.get(R.id.itemDetailsContent_linearLayout_itemDetails);
                View viewPager = viewHolder.get(R.id.itemImages_viewPager_itemDetails);

                headerHeight = viewPager.getHeight() + itemDetails.getHeight() - fullScreen.getHeight();
            }

            // The scroll is clamped to 0..headerHeight before dividing, so alpha stays within
            // 0..255. Example: header 600 and bar 150 give 450, and a scroll of 225 gives ratio
            // 0.5 and alpha 127. A negative headerHeight makes the ratio 1, which is fully opaque.
            float ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);

            setActionBarAlpha(newAlpha);
            addParallaxEffect(scrollPosition);
        }
    }


    public int getActionBarAlpha() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return actionBarFadingBackgroundDrawable.getAlpha();
        } else {
            return 100;
        }
    }
    public void setActionBarAlpha(int alpha) {

        // Changes only the fading drawable's alpha, where 0 is transparent and 255 opaque; the bar
        // redraws through the drawable's invalidation. Does nothing before setupActionBar has
        // created the drawable.
        ObtetiaActivity obtetiaActivity = (ObtetiaActivity)getContext();

        ActionBar actionBar = obtetiaActivity.getSupportActionBar();
        if(actionBar != null && actionBarFadingBackgroundDrawable != null){
            actionBarFadingBackgroundDrawable.setAlpha(alpha);
        }

    }

    // Add a parallax effect by offsetting the header with a damped scroll.
    private void addParallaxEffect(int scrollPosition){

        // The header moves at half the scroll speed. Example: scrolling from 0 to 200 gives
        // dampedScroll 100 and offset -100, lifting the header 100 px; scrolling back to 150 gives
        // dampedScroll 75 and offset +25.
        float damping = 0.5f;
        int dampedScroll = (int) (scrollPosition * damping);
        int offset = lastDampedScroll - dampedScroll;

        itemImagesContainer.offsetTopAndBottom(offset);

        // If there is no first global layout performed, the height of the header cannot be relied upon.
        if ( firstGlobalLayoutPerformed ) {

            // Before the first real layout, the offset is applied but not recorded, so the next
            // call works out its shift from the older value again.
            lastDampedScroll = dampedScroll;

        }
    }

    // Sets the scroll margin height to match the header height.
    private void updateHeaderHeight(int headerHeight){

        // Gives the margin view the header's height and records that height, so onNewScroll can
        // skip this when nothing has changed; setLayoutParams requests a new layout.
        ViewGroup.LayoutParams params = scrollMarginView.getLayoutParams();
        params.height = headerHeight;
        scrollMarginView.setLayoutParams(params);
        lastItemImagesViewHeight = headerHeight;

    }



    // Public methods :




    @Override
    public void setListener(MyItemDetailsViewListener listener) {
        this.listener = listener;
    }


    @Override
    public void setItemTitle(String itemTitle) {

        // A null title becomes an empty string, so updateItemTitle always sets non-null text.
        if ( itemTitle == null ) {
            this.itemTitle = "";
        } else {
            this.itemTitle = itemTitle;
        }
    }

    @Override
    public void setItemDescription(String itemDescription) {

        if ( itemDescription == null ) {
            this.itemDescription = "";
        } else {
            this.itemDescription = itemDescription;
        }
    }

    @Override
    public void setItemCategory(Category itemCategory) {
        // A null category falls back to OTHERS, because updateItemCategory looks the category up
        // in the drawable and name maps.
        if ( itemCategory == null ) {
            this.itemCategory = Category.OTHERS;
        } else {
            this.itemCategory = itemCategory;
        }
    }

    @Override
    public void setItemImages(List<Image> pictures) {

        // A null list becomes an empty list, so the adapter's count is 0. A non-null list is kept
        // by reference, so changes made to it later reach the adapter built in updateImages.
        if ( pictures == null ) {
            this.itemImages = new ArrayList<>();
        } else {
            this.itemImages = pictures;
        }
    }


    @Override
    public void setReputation(double reputation) {
        this.reputation = reputation;
    }

    @Override
    public void setLocation(GPS location) {
        this.location = location;
    }

    @Override
    public void setReputationConfidence(double reputationConfidence) {
        this.reputationConfidence = reputationConfidence;
    }

    @Override
    public void setUpShot(UpShot upShot) {
        // Decides whether activity details show and wire the contact button at the next update().
        this.upShot = upShot;
    }

    @Override
    public void setFlagged(boolean flagged) {
        // Read by updateFlagged, which update() runs only for the opportunity type.
        this.flagged = flagged;
    }

    @Override
    public void setDetailsType(ItemDetailsFragment.DetailsType detailsType) {
        // Takes effect on the next update(), which runs initItemDetailsComponents again.
        this.detailsType = detailsType;
    }

    @Override
    public void onGiveOpportunityLinkReady(final String link, String otherPartyItemTitle) {

        // Shows a dialog naming the other party's item; a click in it opens the system share
        // chooser with the link as plain text, titled from a string resource.
        final GiveOpportunityDialogFragment giveDialogFragment = GiveOpportunityDialogFragment.newInstance();

        giveDialogFragment.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.setType("text/plain");
                ItemDetailsView.this.getContext().startActivity(Intent.createChooser(shareIntent,  ItemDetailsView.this.getResources().getString(R.string.giveOn_text_myActivity)));

            }
        });

        giveDialogFragment.setOtherPartyItemName(otherPartyItemTitle);
        giveDialogFragment.show(((Activity)getContext()).getFragmentManager().beginTransaction(), GiveOpportunityDialogFragment.TAG);
    }

    /**
     * Builds pages on demand from the list. Each page is a zoomable network image tagged with its
     * position, so onPageSelected can find it.
     */
    private class ItempicturesViewPagerAdapter extends PagerAdapter {

        private List<Image> itemPictures;


        public ItempicturesViewPagerAdapter(List<Image> itemPictures) {
            this.itemPictures  = itemPictures;
        }

        @Override
        public int getCount() {
            return itemPictures.size();
        }

        @Override
        public View instantiateItem(ViewGroup collection, int position) {

            System.out.println("VOLLEY ||| instantiateItem " + position);

            ZoomableNetworkImageView itemImageView = new ZoomableNetworkImageView(collection.getContext());
            // The tag is the boxed position, which findViewWithTag(position) matches by equals.
            itemImageView.setTag(position);
            collection.addView(itemImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Loads the regular-size image through the application's shared image loader;
            // centre-crop fills the square or half-screen pager box.
            itemImageView.setImageUrl(itemPictures.get(position).getRegularImagePath(), ObtetiaApplication.getInstance().getImageLoader());
            itemImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemImageView.setScrollPosition(0.5f, 0.5f);

            return itemImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added. isViewFromObject compares by identity
            // because the page view itself is the key object.
            View v = (View) object;
            container.removeView(v);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }



    /**
     * Convert a view to bitmap
     *
     * @param tagView
     * @return View bitmap
     */
    private static Bitmap convertTagViewToBitmap(View tagView) {

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tagView.measure(spec, spec);
        tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(tagView.getMeasuredWidth(), tagView
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        c.translate(-tagView.getScrollX(), -tagView.getScrollY());
        tagView.draw(c);

        // Copy the drawing cache of the tag view into a mutable bitmap.
        tagView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = tagView.getDrawingCache();
        return cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void setTagTextViewProperties(TextView tagTextView, String tag){

        tagTextView.setText(tag);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        tagTextView.setMaxWidth((int)(size.x * 0.9));

    }

    private BitmapDrawable createTagBox(String tag){

        TextView tagTextView = (TextView) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.tag_textview_itemdetails, null);

        setTagTextViewProperties(tagTextView, tag);

        Bitmap tagBitmap = convertTagViewToBitmap(tagTextView);
        BitmapDrawable tagBitmapDrawable =  new BitmapDrawable(getContext().getResources(), tagBitmap);
        tagBitmapDrawable.setBounds(0, 0, tagBitmapDrawable.getIntrinsicWidth(), tagBitmapDrawable.getIntrinsicHeight());

        return tagBitmapDrawable;
    }

    private void updateItemTags(){

        TextView itemTagsTextview = (TextView)viewHolder.get(R.id.itemTags_textView_itemDetails);
        // The tags text view shows the item description.
        itemTagsTextview.setText(itemDescription);

    }

    private void updateItemTitle(){

        TextView itemTitleTextview = (TextView)viewHolder.get(R.id.itemTitle_textView_itemDetails);
        itemTitleTextview.setText(itemTitle);

    }

    private void updateItemCategory(){

        ImageView itemCategoryImageView = (ImageView)viewHolder.get(R.id.itemCategry_imageView_itemDetails);
        // The icon and the label are resource ids looked up by category in the GlobalAppSettings
        // maps, which is why setItemCategory never stores null.
        itemCategoryImageView.setImageDrawable(getResources().getDrawable(GlobalAppSettings.itemCategoriesDrawables.get(itemCategory)));

        TextView itemCategoryText = (TextView)viewHolder.get(R.id.itemCategory_textView_itemDetails);
        // Line breaks in the category name become spaces, so the label reads as one line.
        itemCategoryText.setText(getResources().getString(GlobalAppSettings.itemCategoriesNames.get(itemCategory)).replace('\n', ' '));

    }

    @Override
    public void onConfirmRemoveItem() {

        // Made unclickable before the listener is called, so a second tap cannot start another
        // removal while this one is handled.
        viewHolder.get(R.id.remove_button_itemDetails).setClickable(false);

        listener.onRemove();

    }

    private Bitmap getItemImage(String imagePath){

        Bitmap bitmap = null;

        try {

            URL url = new URL(imagePath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeStream(input, null, options);

        } catch (IOException e) {
        }

        return bitmap;

    }

    private void updateImages() {

        ZoomableImagesViewPager itemPicturesViewPager = (ZoomableImagesViewPager) viewHolder.get(R.id.itemImages_viewPager_itemDetails);

        // Replacing the adapter rebuilds every page from the current image list.
        ItempicturesViewPagerAdapter adapter = new ItempicturesViewPagerAdapter(itemImages);
        itemPicturesViewPager.setAdapter(adapter);

        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        itemPicturesViewPager.setOffscreenPageLimit(2);

    }


    private void updateFlagged(){

        View reportedTextView = viewHolder.get(R.id.reported_textView_itemDetails);
        Button reportButton = (Button) viewHolder.get(R.id.report_button_itemDetails);

        // Exactly one of the reported label and the report button is visible, so an item already
        // flagged offers no report action.
        if ( flagged ) {

            reportedTextView.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);

        } else {

            reportedTextView.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void update() {

        // Pushes every stored value into the views, so it must run after the setters. The type
        // initialiser runs last, so visibility and listeners match the current details type, flag
        // and up shot.
        updateItemTitle();
        updateItemCategory();
        updateItemTags();
        updateImages();
        initItemDetailsComponents();
    }

    @Override
    public void startOpportunityProgress(int timeLeft, final int totalTime) {

        if ( opportunityProgressAnimator != null ){
            opportunityProgressAnimator.cancel();
        } else {
            opportunityProgressAnimator = new ValueAnimator();
        }

        // Animates linearly over timeLeft milliseconds, from the elapsed time (totalTime -
        // timeLeft) up to totalTime.
        opportunityProgressAnimator = ValueAnimator.ofFloat(totalTime-timeLeft, totalTime);
        opportunityProgressAnimator.setDuration(timeLeft);
        opportunityProgressAnimator.setInterpolator(new LinearInterpolator());
        opportunityProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Share of time remaining. Example: totalTime 60000 and timeLeft 15000 start at
                // 45000, so 0.25 remains and the bar shows a quarter of its width.
                float progressLeftPercentage =  1 - (Float)valueAnimator.getAnimatedValue() / totalTime;

                View opportunityTimeView = viewHolder.get(R.id.opportunityTime_view_browseOpportunities);
                if(opportunityTimeView != null) {
                    opportunityTimeView.setScaleX(progressLeftPercentage);
                    // Scaling is about the view's centre by default, so shifting left by half the
                    // removed width keeps the bar anchored at its left edge. With width 400 and
                    // 0.25 left, the shift is -150.
                    opportunityTimeView.setTranslationX(-(1 - progressLeftPercentage) / 2 * opportunityTimeView.getWidth());
                }
            }
        });
        opportunityProgressAnimator.start();


    }

    @Override
    public void allowOpportunity() {

        // Enables both the give and swap buttons; only these two buttons are touched here.
        ImageView giveSwapButton = (ImageView) viewHolder.get(R.id.giveSwapButton_imageView_itemDetails);
        ImageView swapButton = (ImageView) viewHolder.get(R.id.swapButton_imageView_itemDetails);

        giveSwapButton.setEnabled(true);
        giveSwapButton.setClickable(true);

        swapButton.setEnabled(true);
        swapButton.setClickable(true);
    }

    @Override
    public void forbidOpportunity() {

        // Disables the give and swap buttons, then sets the timer bar's layout weight to 0 so it
        // takes no share of its row's spare space.
        ImageView giveSwapButton = (ImageView) viewHolder.get(R.id.giveSwapButton_imageView_itemDetails);
        ImageView swapButton = (ImageView) viewHolder.get(R.id.swapButton_imageView_itemDetails);

        giveSwapButton.setEnabled(false);
        giveSwapButton.setClickable(false);

        swapButton.setEnabled(false);
        swapButton.setClickable(false);

        View opportunityTimeView = viewHolder.get(R.id.opportunityTime_view_browseOpportunities);
        // The cast requires the timer view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)opportunityTimeView.getLayoutParams();
        layoutParams.weight = 0f;
        opportunityTimeView.setLayoutParams(layoutParams);

    }
}
