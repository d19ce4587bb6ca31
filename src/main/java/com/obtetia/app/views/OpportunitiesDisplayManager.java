/*
 * Drives two linked view pagers for browsing opportunities: one shows the other side of each
 * opportunity and the other shows the user's side. Dragging the first fake-drags the second the
 * opposite way, so the two move together. startDisplaying must run first: it pops a current and a
 * next opportunity from the listener, fills both adapters, centers the pagers and installs the
 * page-change and touch listeners. When the other pager passes 61% of a page or selects a new
 * page, the current opportunity ends, the next one becomes current and a fresh one is popped.
 * Touches decide whether the user pager pages through opportunities or through the user's own
 * items.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.adapters.OtherSidePagerAdapter;
import com.obtetia.app.adapters.UserSidePagerAdapter;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.contracts.views.BrowseOpportunitiesViewListener;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.Log;
import com.obtetia.app.widgets.DisableableSwipeViewPager;
import com.obtetia.app.widgets.UnidirectionalViewPager;

import java.util.List;

public class OpportunitiesDisplayManager {

    private BrowseOpportunitiesViewListener browseOpportunitiesViewListener;

    private OtherSidePagerAdapter otherSidePagerAdapter;
    private UserSidePagerAdapter userSidePagerAdapter;

    private UnidirectionalViewPager otherSideViewPager;

    private DisableableSwipeViewPager userSideViewPager;

    private FrameLayout touchDiscarderOtherSideFrameLayout;
    private FrameLayout touchDiscarderUserSideFrameLayout;

    /**
     * Wall-clock milliseconds of the last touch on either pager, set in startDisplaying and on
     * every touch event, and read by viewpagersTouchedRecently.
     */
    private long lastTimeViewpagersTouched;

    /**
     * Latest ViewPager scroll state reported by each pager's listener, starting idle;
     * autoSkipOpportunity acts only when both are idle.
     */
    private int lastOtherSideViewPagerScrollingState;
    private int lastUserSideViewPagerScrollingState;

    /**
     * The user's items, read once at construction; their count sets the start positions in
     * startDisplaying.
     */
    private List<Item> userItems;

    private DepthPageTransformer dephPageTransformer;
    private ReverseDepthPageTransformer reverseDepthPageTransformer;

    public OpportunitiesDisplayManager (UnidirectionalViewPager otherSideViewPager,
                                        DisableableSwipeViewPager userSideViewPager,
                                        FrameLayout touchDiscarderOtherSideFrameLayout,
                                        FrameLayout touchDiscarderUserSideFrameLayout)
    {
        this.otherSideViewPager = otherSideViewPager;
        this.userSideViewPager = userSideViewPager;
        this.userItems = ObtetiaApplication.getInstance().getUserData().getUser().getItems();

        this.touchDiscarderOtherSideFrameLayout = touchDiscarderOtherSideFrameLayout;
        this.touchDiscarderUserSideFrameLayout = touchDiscarderUserSideFrameLayout;

        reverseDepthPageTransformer = new ReverseDepthPageTransformer();
        dephPageTransformer = new DepthPageTransformer();
    }

    public void startDisplaying (Activity activity, BrowseOpportunitiesViewListener browseOppsViewListener)
    {
        browseOpportunitiesViewListener = browseOppsViewListener;

        // Counts as a touch, so viewpagersTouchedRecently is true for the first 70 seconds after
        // display starts.
        lastTimeViewpagersTouched = System.currentTimeMillis();

        // The other pager draws in normal order with the reverse depth effect, while the user
        // pager draws pages in reverse order with the depth effect.
        otherSideViewPager.setPageTransformer(false, reverseDepthPageTransformer);
        userSideViewPager.setPageTransformer(true, dephPageTransformer);
        otherSideViewPager.setDirectionLeft(true);

        otherSidePagerAdapter = new OtherSidePagerAdapter(browseOpportunitiesViewListener.getChildFragmentManager());
        userSidePagerAdapter = new UserSidePagerAdapter(browseOpportunitiesViewListener.getChildFragmentManager(), userItems);

        lastOtherSideViewPagerScrollingState = ViewPager.SCROLL_STATE_IDLE;
        lastUserSideViewPagerScrollingState = ViewPager.SCROLL_STATE_IDLE;

        // Two pops are needed before the adapters are filled: the current opportunity and the one
        // shown as the next page. The logging dereferences both, so each must be non-null and have
        // both side contents.
        browseOpportunitiesViewListener.setCurrentOpportunity(browseOpportunitiesViewListener.popOpportunity());
        Log.d("Current opportunity:", browseOpportunitiesViewListener.getCurrentOpportunity().getOtherSideContent().toString()
                + " by " + browseOpportunitiesViewListener.getCurrentOpportunity().getUserSideContent().toString());
        browseOpportunitiesViewListener.setNextOpportunity(browseOpportunitiesViewListener.popOpportunity());
        Log.d("Next opportunity:", browseOpportunitiesViewListener.getNextOpportunity().getOtherSideContent().toString()
                + " by " + browseOpportunitiesViewListener.getNextOpportunity().getUserSideContent().toString());

        otherSidePagerAdapter.initialize(browseOpportunitiesViewListener.getCurrentOpportunity(), browseOpportunitiesViewListener.getNextOpportunity());
        userSidePagerAdapter.initialize(browseOpportunitiesViewListener.getCurrentOpportunity().getUserSideContent(), browseOpportunitiesViewListener.getNextOpportunity().getUserSideContent());

        otherSideViewPager.setAdapter(otherSidePagerAdapter);
        userSideViewPager.setAdapter(userSidePagerAdapter);

        // The start callback fires here for the first opportunity; later ones fire from
        // changeOpportunity.
        browseOpportunitiesViewListener.onOpportunityStart(browseOpportunitiesViewListener.getCurrentOpportunity());

        int otherSideStartPosition;
        int userSideStartPosition;

        // Each pager starts in the middle of its adapter, rounded down to a multiple of the user's
        // item count. For example, a count of 1000 with 3 items gives 500 - 500 % 3 = 500 - 2 =
        // 498. With no items the plain middle is used, which also avoids a modulo by zero.
        if ( userItems.isEmpty() == false )
        {
            otherSideStartPosition = (otherSidePagerAdapter.getCount() / 2) - (otherSidePagerAdapter.getCount() / 2 % userItems.size());
            userSideStartPosition = (userSidePagerAdapter.getCount() / 2) - (userSidePagerAdapter.getCount() / 2 % userItems.size());
        }else {
            otherSideStartPosition = (otherSidePagerAdapter.getCount() / 2);
            userSideStartPosition = (userSidePagerAdapter.getCount() / 2);
        }

        // The adapters take the start positions as their centers, and then setCurrentItem without
        // animation jumps straight there.
        otherSidePagerAdapter.setViewPagerCenterPosition(otherSideStartPosition);
        userSidePagerAdapter.setViewPagerCenterPosition(userSideStartPosition);

        otherSideViewPager.setCurrentItem(otherSideStartPosition, false);
        userSideViewPager.setCurrentItem(userSideStartPosition, false);

        // An unalterable opportunity locks the user pager from the start; the idle branch of the
        // other pager's listener sets this again for each later opportunity.
        if ( browseOpportunitiesViewListener.getCurrentOpportunity().isUnalterable() == true )
        {
            userSideViewPager.setIsSwippable(false);
        }

        otherSideViewPager.setOnPageChangeListener (new ViewPager.OnPageChangeListener() {

            // nextPageIsLocked makes changeOpportunity run at most once per gesture, from either
            // the threshold or onPageSelected, and only idle clears it. finishedPageChange records
            // that a page was actually selected during this gesture.
            private boolean nextPageIsLocked;
            private boolean finishedPageChange;
            private float FLINGS_TO_NEXT_PAGE_THRESHOLD = 0.61f;
            // The last offset, relative to beginDragPosition, that was passed to the user pager,
            // so each fakeDragBy sends only the change.
            private int previousScrollOffsetPixels = 0;
            private int beginDragPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int scrollOffsetPixels) {
                // ViewPager reports position as the leftmost visible page, so the offset is
                // relative to beginDragPosition only at or past it. Otherwise the previous page is
                // reported and the width is subtracted: with a width of 1080 and 980 pixels in,
                // the offset becomes -100. A positive fakeDragBy acts as a finger moving right, so
                // the user pager heads to lower positions.
                if ( position == beginDragPosition ) {
                    if ( userSideViewPager.isFakeDragging() )
                    {
                        userSideViewPager.fakeDragBy(scrollOffsetPixels - previousScrollOffsetPixels);
                        previousScrollOffsetPixels = scrollOffsetPixels;
                    }
                }else{
                    if ( userSideViewPager.isFakeDragging() )
                    {
                        userSideViewPager.fakeDragBy(scrollOffsetPixels - userSideViewPager.getWidth() - previousScrollOffsetPixels);
                        previousScrollOffsetPixels = scrollOffsetPixels - userSideViewPager.getWidth();
                    }
                }

                // Past 0.61 of a page the opportunity advances before the drag ends; an offset of
                // 0.7, for example, triggers it, and the lock stops later callbacks from advancing
                // again.
                if ( nextPageIsLocked == false && positionOffset > FLINGS_TO_NEXT_PAGE_THRESHOLD )
                {
                    nextPageIsLocked = true;
                    changeOpportunity();
                }
            }

            @Override
            public void onPageSelected(int adapterPosition) {
                // If the threshold already advanced the opportunity, a selection only marks the
                // page change; otherwise, as with the animated moves in autoSkipOpportunity, the
                // advance happens here.
                finishedPageChange = true;
                if ( nextPageIsLocked == false )
                    {
                        nextPageIsLocked = true;
                        changeOpportunity();
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                OpportunitiesDisplayManager.this.lastOtherSideViewPagerScrollingState = state;
                // Each drag starts a fake drag on the user pager from the other pager's current
                // position, and the fake drag ends when this pager settles to idle.
                if ( state == ViewPager.SCROLL_STATE_DRAGGING ) {
                    beginDragPosition = otherSideViewPager.getCurrentItem();
                    userSideViewPager.beginFakeDrag();
                }else{
                    if ( state == ViewPager.SCROLL_STATE_IDLE && userSideViewPager.isFakeDragging() )
                    {
                        previousScrollOffsetPixels = 0;
                        userSideViewPager.endFakeDrag();
                    }
                }

                // This branch covers a drag that passed the threshold but snapped back without a
                // selection. The animated moves below then select a page and set
                // finishedPageChange, and the next idle takes the branch below with the lock still
                // held, so there is no second advance.
                if ( state == ViewPager.SCROLL_STATE_IDLE && nextPageIsLocked == true && finishedPageChange == false )
                {
                    // The opportunity already advanced past the threshold, so both pagers follow it.
                    otherSideViewPager.setCurrentItem (otherSideViewPager.getCurrentItem() + 1, true);
                    userSideViewPager.setCurrentItem (userSideViewPager.getCurrentItem() - 1, true);
                }else if ( state == ViewPager.SCROLL_STATE_IDLE )
                {
                    // Unlocking on idle lets the next gesture advance again.
                    nextPageIsLocked = false;
                    // After a real page change, each adapter gets its new position and the newly
                    // popped next opportunity. The user pager's swipeability and mode then follow
                    // whether the new current opportunity is unalterable.
                    if ( finishedPageChange == true ) {
                        int userSideViewPagerPosition = userSideViewPager.getCurrentItem();
                        int otherSideViewPagerPosition = otherSideViewPager.getCurrentItem();
                        otherSidePagerAdapter.respondToPageChange(otherSideViewPagerPosition,
                                browseOpportunitiesViewListener.getNextOpportunity());
                        userSidePagerAdapter.respondToPageChange(userSideViewPagerPosition,
                                browseOpportunitiesViewListener.getNextOpportunity().getUserSideContent());
                    if (! browseOpportunitiesViewListener.getCurrentOpportunity().isUnalterable() ) {
                        userSideViewPager.setIsSwippable(true);
                        userSidePagerAdapter.navigateUserItems();
                        // Item navigation runs without a page transformer; a touch on the other
                        // pager puts the depth transformer back.
                        userSideViewPager.setPageTransformer (true, null);
                    }else{
                        userSideViewPager.setIsSwippable(false);
                    }
                    }
                    finishedPageChange = false;
                }
                // Clickable only while this pager is not idle, so the frame consumes touches while
                // it moves.
                touchDiscarderUserSideFrameLayout.setClickable( (state != ViewPager.SCROLL_STATE_IDLE));
            }

            private void changeOpportunity() {

                // Order matters here. The end callback sees the old current before it is replaced,
                // the old next becomes current and a new next is popped. Only then does the start
                // callback fire for the new current.
                browseOpportunitiesViewListener.onOpportunityEnd(browseOpportunitiesViewListener.getCurrentOpportunity());
                browseOpportunitiesViewListener.setCurrentOpportunity (browseOpportunitiesViewListener.getNextOpportunity());
                Log.d("Current opportunity:", browseOpportunitiesViewListener.getCurrentOpportunity().getOtherSideContent().toString()
                        + " by " + browseOpportunitiesViewListener.getCurrentOpportunity().getUserSideContent().toString());
                browseOpportunitiesViewListener.setNextOpportunity (browseOpportunitiesViewListener.popOpportunity());
                Log.d("Next opportunity:", browseOpportunitiesViewListener.getNextOpportunity().getOtherSideContent().toString()
                        + " by " + browseOpportunitiesViewListener.getNextOpportunity().getUserSideContent().toString());
                browseOpportunitiesViewListener.onOpportunityStart(browseOpportunitiesViewListener.getCurrentOpportunity());
            }
        });

        userSideViewPager.setOnPageChangeListener (new ViewPager.OnPageChangeListener() {

            // Whether a page was selected while the adapter was in user-item mode; a selection in
            // opportunity mode leaves it false.
            private boolean changedPage;

            @Override
            public void onPageScrolled(int position, float positionOffset, int scrollOffsetPixels) {
            }

            @Override
            public void onPageSelected(int adapterPosition) {
                changedPage = userSidePagerAdapter.getNavigateUserItemsMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                OpportunitiesDisplayManager.this.lastUserSideViewPagerScrollingState = state;
                // A settled swipe through the user's own items is tracked and passed to the
                // adapter with no opportunity content. changedPage resets at each idle while in
                // item mode.
                if ( state == ViewPager.SCROLL_STATE_IDLE )
                {
                    if  ( userSidePagerAdapter.getNavigateUserItemsMode() == true )
                    {
                        if ( changedPage == true ) {
                            EventTracker.track(EventTracker.Category.BROWSE_OPPORTUNITIES, "Swipe own item", "");
                            int viewPagerPosition = userSideViewPager.getCurrentItem();
                            userSidePagerAdapter.respondToPageChange(viewPagerPosition, null);
                        }
                    changedPage = false;
                    }
                }
                // Clickable only while the user pager is moving.
                touchDiscarderOtherSideFrameLayout.setClickable((state != ViewPager.SCROLL_STATE_IDLE));
            }
        });

        otherSideViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event refreshes the timestamp, not only the first one.
                lastTimeViewpagersTouched = System.currentTimeMillis();
                // A touch-down on the other pager switches the user adapter back to opportunity
                // navigation and restores the depth transformer if item mode had removed it. The
                // user-side frame stays clickable until the finger lifts.
                if ( event.getAction() == MotionEvent.ACTION_DOWN )
                {
                    if ( userSidePagerAdapter.getNavigateUserItemsMode() == true ) {
                        userSideViewPager.setPageTransformer (true, dephPageTransformer);
                    }
                    userSidePagerAdapter.navigateOpportunities();
                    touchDiscarderUserSideFrameLayout.setClickable(true);
                }else{
                    if ( event.getAction() == MotionEvent.ACTION_UP )
                        {
                            touchDiscarderUserSideFrameLayout.setClickable(false);
                        }
                }
                // Returning false leaves the event to the pager, so it still scrolls.
                return false;
            }
        });

        userSideViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTimeViewpagersTouched = System.currentTimeMillis();
                // Only alterable opportunities let the user page through their own items; for an
                // unalterable one, down and up do nothing beyond the timestamp.
                if ( event.getAction() == MotionEvent.ACTION_DOWN && browseOpportunitiesViewListener.getCurrentOpportunity().isUnalterable() == false )
                {
                    if ( userSidePagerAdapter.getNavigateUserItemsMode() == false ) {
                        userSideViewPager.setPageTransformer(true, null);
                    }
                    userSidePagerAdapter.navigateUserItems();
                    touchDiscarderOtherSideFrameLayout.setClickable(true);
                }else{
                    if ( event.getAction() == MotionEvent.ACTION_UP && browseOpportunitiesViewListener.getCurrentOpportunity().isUnalterable() == false)
                    {
                        touchDiscarderOtherSideFrameLayout.setClickable(false);
                    }
                }
                // As with the other pager, the touch is still handled by the pager itself.
                return false;
            }
        });

        OtherSidePagerAdapter.letStateToBeRestored();
        UserSidePagerAdapter.letStateToBeRestored();
    }

    /**
     * Delegates to the adapter created in startDisplaying, so this must not be called before that.
     */
    public OpportunitySideContent getSelectedUserItem() {
        return userSidePagerAdapter.getSelectedItem();
    }

    public boolean viewpagersTouchedRecently()
    {
        // 70000 ms is 70 seconds: a touch 60 seconds ago gives 60000 < 70000, which is true, and
        // one 80 seconds ago gives false.
        final long TIME_TO_UNSET_VIEWPAGERTOUCHED = 70000;
        return System.currentTimeMillis() - lastTimeViewpagersTouched < TIME_TO_UNSET_VIEWPAGERTOUCHED;
    }

    public void autoSkipOpportunity()
    {
        // Skips only when neither pager is mid-scroll. Like a swipe, it moves the other pager
        // forward and the user pager back with animation, and the other pager's onPageSelected
        // then advances the opportunity.
        if ( lastUserSideViewPagerScrollingState == ViewPager.SCROLL_STATE_IDLE && lastOtherSideViewPagerScrollingState == ViewPager.SCROLL_STATE_IDLE ) {
            userSideViewPager.setPageTransformer(true, dephPageTransformer);
            userSidePagerAdapter.navigateOpportunities();
            otherSideViewPager.setCurrentItem (otherSideViewPager.getCurrentItem() + 1, true);
            userSideViewPager.setCurrentItem (userSideViewPager.getCurrentItem() - 1, true);
        }
    }
}
