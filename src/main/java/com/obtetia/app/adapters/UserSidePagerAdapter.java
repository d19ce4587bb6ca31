/*
 * Serves fragments for a pager of 8192 positions that shows either opportunity content or the
 * user's items, depending on a mode flag. In opportunity mode the center page gets
 * currentOpportunityContent and every other page gets nextOpportunityContent. In user item mode a
 * page number plus an offset, wrapped with nmod, picks an entry of userItems. initialize must run
 * first, and respondToPageChange must run on each page selection to move the center, shift the
 * contents and re-anchor the offset. getItemPosition decides which live fragments survive
 * notifyDataSetChanged, using currentCenterFragmentContent and each fragment's saveFromUpdate
 * flag. The static stateCanBeRestored flag is shared by every instance and gates restoreState.
 */
package com.obtetia.app.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtetia.app.controllers.OpportunitySideFragment;
import com.obtetia.app.controllers.UserSideItemFragment;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.OpportunityUserSideFragmentFactory;

import java.util.List;

public class UserSidePagerAdapter extends FragmentStatePagerAdapter {

    private boolean navigateUserItemsMode;
    /**
     * Static, so one flag is shared by all instances; initialize clears it, and the two static
     * toggles at the end set it.
     */
    private static boolean stateCanBeRestored;

    private List<Item> userItems;
    private OpportunitySideContent currentOpportunityContent;
    private OpportunitySideContent nextOpportunityContent;
    /**
     * Content the center page should show; getItemPosition keeps only fragments whose content
     * equals it.
     */
    private OpportunitySideContent currentCenterFragmentContent;

    private OpportunitySideFragment leftOpportunityFragment;
    private OpportunitySideFragment centerFragment;
    private OpportunitySideFragment rightOpportunityFragment;

    /**
     * Earlier left neighbour, saved when getItem replaces leftOpportunityFragment, so
     * navigateOpportunities can still protect it from a refresh.
     */
    private OpportunitySideFragment potentiallyComingToCenterFromLeftFragment;
    private OpportunitySideFragment potentiallyComingToCenterFromRightFragment;

    /**
     * While true outside user item mode, getItem builds the center page from userItems instead of
     * the opportunity factory, unless the current opportunity is not in userItems.
     */
    private boolean mustKeepCenterFromUserItems;
    /**
     * One-shot flag set on a user item page change and cleared by the first getItemPosition call
     * that honours it.
     */
    private boolean preventVisibleItemRefresh;
    /**
     * True only during absoluteNotifyDataSetChanged, so that call rebuilds every page.
     */
    private boolean absoluteNotifyDataSetChanged;

    /**
     * Added to a pager position to get a userItems index before wrapping; with the current content
     * at index 3 and center 0 it is 3, so position 1 maps to item 4.
     */
    private int positionCorrectorForUserItemsAccess;
    private int viewPagerCenterPosition;

    private static OpportunitySideContent noItemsMessage = new Message("", Message.MessageType.NO_ITEMS_USER_SIDE);

    /**
     * initialize must be called before the pager asks for pages, because getItem reads the content
     * and offset it sets.
     */
    public UserSidePagerAdapter(FragmentManager fm, List<Item> userItems) {
        super(fm);
        this.userItems = userItems;
    }

    public void initialize(OpportunitySideContent currentOpportunityUserContent, OpportunitySideContent nextOpportunityUserContent) {
        stateCanBeRestored = false;
        absoluteNotifyDataSetChanged = false;
        mustKeepCenterFromUserItems = true;
        viewPagerCenterPosition = 0;
        currentOpportunityContent = currentOpportunityUserContent;
        nextOpportunityContent = nextOpportunityUserContent;
        // If the content is not in userItems this is -1, so position 1 maps to index 0.
        positionCorrectorForUserItemsAccess = userItems.indexOf(currentOpportunityUserContent);
        navigateUserItemsMode = false;
        currentCenterFragmentContent = currentOpportunityUserContent;
    }

    @Override
    public Fragment getItem(int viewPagerPosition) {
        OpportunitySideFragment toReturn;
        // Recomputed on each call because currentOpportunityContent changes with every opportunity
        // page change.
        boolean opportunityGoodIsAvalableInUsersItems = (userItems.indexOf(currentOpportunityContent) != -1);

        boolean opportunityGoodIsSpecial = (!opportunityGoodIsAvalableInUsersItems);
        boolean positionIsInCenter = (viewPagerCenterPosition == viewPagerPosition);

        // A special opportunity good always owns the center; otherwise user items take over
        // while navigating them or while the center must be kept from the user items.
        boolean opportunitiesDictateFragment =
                        (positionIsInCenter && opportunityGoodIsSpecial)
                    || (!navigateUserItemsMode && !(positionIsInCenter && mustKeepCenterFromUserItems));

        if (opportunitiesDictateFragment) {
            toReturn = OpportunityUserSideFragmentFactory.create( (viewPagerPosition == viewPagerCenterPosition) ?
                                                                        currentOpportunityContent : nextOpportunityContent   );
            // Only the two direct neighbours are tracked; the fragment being replaced is
            // remembered as a possible future center.
            if (Math.abs(viewPagerCenterPosition - viewPagerPosition) == 1) {
                if (viewPagerPosition > viewPagerCenterPosition) {
                    potentiallyComingToCenterFromRightFragment = rightOpportunityFragment;
                    rightOpportunityFragment = toReturn;
                }
                else if (viewPagerPosition < viewPagerCenterPosition) {
                    potentiallyComingToCenterFromLeftFragment = leftOpportunityFragment;
                    leftOpportunityFragment = toReturn;
                }
            }
        } else {
            if (!userItems.isEmpty()) {
                // Example: offset 2, position 5, four items gives 7, wrapped to index 3.
                toReturn = UserSideItemFragment.create(userItems.get(nmod(getItemIndexAsUserItems(viewPagerPosition), userItems.size())));
            } else {
                toReturn = OpportunityUserSideFragmentFactory.create(noItemsMessage);
            }
        }

        // Recorded in both branches so a mode switch can protect whatever the center shows.
        if (viewPagerPosition == viewPagerCenterPosition) {
            centerFragment = toReturn;
        }

        return toReturn;
    }

    /**
     * Uses the user item mapping even in opportunity mode; falls back to the shared message when
     * the list is empty.
     */
    public OpportunitySideContent getSelectedItem() {
        return ( ! userItems.isEmpty() ?
                    userItems.get(nmod(getItemIndexAsUserItems(viewPagerCenterPosition), userItems.size()))
                 :  noItemsMessage
                                                                                                                    );
    }

    public int getItemIndexAsUserItems(int viewPagerPosition) {
        return positionCorrectorForUserItemsAccess + viewPagerPosition;
    }

    /**
     * The center is moved before delegating, since both handlers and later getItem calls read it.
     */
    public void respondToPageChange(int viewPagerPosition, OpportunitySideContent nextOpportunityContent) {
        viewPagerCenterPosition = viewPagerPosition;

        if (navigateUserItemsMode) {
            respondToPageChangeNavigatingUserItems(viewPagerPosition);
        } else {
            respondToPageChangeNavigatingOpportunities(viewPagerPosition, nextOpportunityContent);
        }
    }

    public void respondToPageChangeNavigatingUserItems(int viewPagerPosition) {
        if ( ! userItems.isEmpty() ) {
            currentCenterFragmentContent =
                    userItems.get(nmod(getItemIndexAsUserItems(viewPagerPosition), userItems.size()));
        } else {
            currentCenterFragmentContent =
                    noItemsMessage;
        }

        // The center stays a user item; the one-shot flag lets getItemPosition keep the visible
        // fragment once it runs outside user item mode.
        mustKeepCenterFromUserItems = true;
        preventVisibleItemRefresh = true;
    }

    public void respondToPageChangeNavigatingOpportunities(int viewPagerPosition, OpportunitySideContent nextOpportunityContent) {
        // The prepared next content becomes current and the argument becomes the new next, so
        // callers pass the content one step ahead.
        currentOpportunityContent = this.nextOpportunityContent;
        this.nextOpportunityContent = nextOpportunityContent;
        mustKeepCenterFromUserItems = false;
        // Re-anchors so the new position maps to the current content: index 5 at position 4100
        // gives -4095, and 4100 + -4095 = 5.
        positionCorrectorForUserItemsAccess = userItems.indexOf(currentOpportunityContent) - viewPagerPosition;
        currentCenterFragmentContent = currentOpportunityContent;

        // The neighbour swiped into view shows what is now the current content, so the flag lets
        // it survive the refresh below.
        if (leftOpportunityFragment != null) {
            leftOpportunityFragment.saveFromUpdate();
        }
        if (rightOpportunityFragment != null) {
            rightOpportunityFragment.saveFromUpdate();
        }

        // Makes the pager call getItemPosition for each live fragment and getItem for those
        // dropped.
        notifyDataSetChanged();
    }

    public void absoluteNotifyDataSetChanged() {
        // Set only around the call so getItemPosition returns POSITION_NONE for every fragment.
        absoluteNotifyDataSetChanged = true;
        notifyDataSetChanged();
        absoluteNotifyDataSetChanged = false;
    }

    @Override
    public int getItemPosition(Object fragment) {
        int position = POSITION_NONE;
        OpportunitySideFragment castedFragment = (OpportunitySideFragment) fragment;
        // Only the fragment showing the current center content may survive a refresh
        if (!absoluteNotifyDataSetChanged && castedFragment.getContent().equals(currentCenterFragmentContent)) {
            // Consumes the one-shot flag, so only the first matching fragment is kept this way.
            if (preventVisibleItemRefresh && !navigateUserItemsMode) {
                preventVisibleItemRefresh = false;
                position = POSITION_UNCHANGED;
            } else if (castedFragment.shouldSaveFromUpdate()) {
                // Neighbours keep their flag for later refreshes; any other fragment is kept only
                // this once.
                if (castedFragment != leftOpportunityFragment && castedFragment != rightOpportunityFragment) {
                    castedFragment.dontSaveFromUpdate();
                }
                position = POSITION_UNCHANGED;
            }
        }
        return position;
    }

    public void navigateUserItems() {
        // Repeated calls do nothing; the center is flagged so it survives this refresh if its
        // content matches.
        if (!navigateUserItemsMode) {
            navigateUserItemsMode = true;
            if (centerFragment != null) {
                centerFragment.saveFromUpdate();
            }
            notifyDataSetChanged();
        }
    }

    public void navigateOpportunities() {
        if (navigateUserItemsMode) {
            navigateUserItemsMode = false;
            if (centerFragment != null) {
                centerFragment.saveFromUpdate();
            }
            // Earlier neighbours may now be at the center, so they are protected too.
            if (potentiallyComingToCenterFromLeftFragment != null) {
                potentiallyComingToCenterFromLeftFragment.saveFromUpdate();
            }
            if (potentiallyComingToCenterFromRightFragment != null) {
                potentiallyComingToCenterFromRightFragment.saveFromUpdate();
            }
            notifyDataSetChanged();
        }
    }

    public boolean getNavigateUserItemsMode() {
        return navigateUserItemsMode;
    }

    @Override
    public int getCount() {
        // Fixed count; indexes wrap with nmod, so every position maps to an item.
        return 8192;
    }

    public void setViewPagerCenterPosition(int viewPagerPosition) {
        this.viewPagerCenterPosition = viewPagerPosition;
    }

    // Modulo that is never negative
    private int nmod(int n, int m) {
        // Example: n = -1, m = 4 gives -1 % 4 = -1, plus 4 is 3, and 3 % 4 = 3; m must not be
        // zero, which callers avoid by checking isEmpty first.
        return ((n % m) + m) % m;
    }

    public static void dontLetStateToBeRestored() {
        stateCanBeRestored = false;
    }

    public static void letStateToBeRestored() {
        stateCanBeRestored = true;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Otherwise the saved fragment state is ignored and pages are rebuilt through getItem.
        if (stateCanBeRestored) {
            super.restoreState(state, loader);
        }
    }

}
