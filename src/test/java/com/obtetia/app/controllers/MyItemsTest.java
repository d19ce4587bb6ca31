/*
 * Exercises ana's items screen: the two-column grid, pull-to-refresh after the Store changes, one
 * item's details, removal through its confirmation dialog, and a verification answer that arrives
 * after the activity is gone. setUp signs ana in, opens the items screen from the menu and keeps
 * ana's Store record, so tests can change her data on the server side and then refresh. Grid
 * checks read titles from the RecyclerView's children in order, and gridCell maps a title to the
 * child at the same index, so both read the grid in the same state.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.utils.CategoryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import stubserver.Store;

/** The user's items grid, one item's details and its removal, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyItemsTest {

    private ActivityController<ObtetiaActivity> controller;
    private ObtetiaActivity activity;
    /**
     * ana's record in the Store, used to add, remove and unverify her data on the server side.
     */
    private Store.User ana;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signedInAs("ana@example.com", "secret1");
        ana = StubServer.store().userByEmail("ana@example.com");
        controller = Robolectric.buildActivity(ObtetiaActivity.class).setup();
        activity = controller.get();
        frames();
        activity.findViewById(R.id.myItemsIconContainer_linearLayout_menu).performClick();
        frames();
    }

    /**
     * Advances the main looper 500 ms so clicks, fragment changes and refreshed lists take effect.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Titles of the visible cells in child order, read after idling so that a refresh has been
     * drawn.
     */
    private List<String> gridTitles() {
        frames();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.itemsList_recyclerView_myItems);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.itemTitle_textView_myItems)).getText().toString());
        }
        return titles;
    }

    /**
     * Finds the cell by the index of its title; an absent title gives index -1, for which
     * getChildAt returns null.
     */
    private View gridCell(String title) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.itemsList_recyclerView_myItems);
        return grid.getChildAt(gridTitles().indexOf(title));
    }

    /** What the pull gesture ends in: the refresh listener the screen gave its SwipeRefreshLayout. */
    private void pullToRefresh() {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.itemsList_SwipeRefreshLayout_myItems)))
                    .onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * Item count in the application's user; tests wait on this rather than on the grid, because it
     * changes when a refresh answer arrives.
     */
    private int itemsOfUser() {
        return ObtetiaApplication.getInstance().getUserData().getUser().getItems().size();
    }

    @Test
    public void gridShowsTheUsersItemsAndPullToRefreshFetchesThemAgain() {
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) ((RecyclerView) activity
                .findViewById(R.id.itemsList_recyclerView_myItems)).getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Road bicycle", "Acoustic guitar"), gridTitles());
        // The empty-state frame is INVISIBLE while items exist and VISIBLE when there are none.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noItems_frameLayout_myItems).getVisibility());

        Store store = StubServer.store();
        // Added on the server only, with one empty PNG image; the app sees it after the refresh,
        // at the end of the grid.
        store.addItem(ana.id, "Tea kettle", "Whistling", Collections.singletonList("tea"), "KITCHEN_APPLIANCES", "en",
                Collections.singletonList(new Store.Image[]{store.addImage("image/png", new byte[0]), null}));
        pullToRefresh();
        AppTestSupport.waitUntil("three items", () -> itemsOfUser() == 3);
        assertEquals(Arrays.asList("Road bicycle", "Acoustic guitar", "Tea kettle"), gridTitles());

        // Removes every item ana has in the Store, so the next refresh returns none.
        for (Store.Item item : store.itemsOf(ana.id)) {
            store.removeItem(ana, item.id);
        }
        pullToRefresh();
        AppTestSupport.waitUntil("no items", () -> itemsOfUser() == 0);
        assertEquals(Collections.emptyList(), gridTitles());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noItems_frameLayout_myItems).getVisibility());
    }

    @Test
    public void openingAnItemShowsItsDetailsWithOnlyTheRemoveButton() {
        gridCell("Acoustic guitar").performClick();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof ItemDetailsFragment);
        assertEquals("Acoustic guitar", text(R.id.itemTitle_textView_itemDetails));
        assertEquals("Six strings, with a soft case", text(R.id.itemTags_textView_itemDetails));
        // The category label resource may contain line breaks, and the details view is expected to
        // show them as spaces.
        assertEquals(activity.getString(CategoryHelper.getCategoryLabelId(Category.MUSICAL_INSTRUMENTS)).replace('\n', ' '), text(R.id.itemCategory_textView_itemDetails));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.itemImages_viewPager_itemDetails)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_button_itemDetails).getVisibility());
        // Swap, report, contact and owner info are all gone on one's own item.
        for (int id : new int[]{R.id.swapButton_imageView_itemDetails,
                R.id.report_frameLayout_itemDetails, R.id.contact_button_itemDetails, R.id.itemOwnerInfo_linearLayout_itemDetails}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void removingAnItemAfterConfirmingDeletesItAndCancelKeepsIt() {
        // Index 1 of ana's items in the Store is the guitar, matching its grid position.
        long guitar = StubServer.store().itemsOf(ana.id).get(1).id;
        gridCell("Acoustic guitar").performClick();
        frames();
        activity.findViewById(R.id.remove_button_itemDetails).performClick();
        frames();
        // Cancel: the Store still holds both items.
        dialogButton(R.id.negative_button_dialog).performClick();
        frames();
        assertEquals(2, StubServer.store().itemsOf(ana.id).size());

        activity.findViewById(R.id.remove_button_itemDetails).performClick();
        frames();
        dialogButton(R.id.positive_button_dialog).performClick();
        // The toast shows on confirming, before the user refresh is awaited; the user's item count
        // then drops to one.
        assertEquals(activity.getString(R.string.itemRemoved_toaster_itemDetails), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitUntil("the user refreshed", () -> itemsOfUser() == 1);
        // The Store keeps the item and flags it as removed.
        assertTrue(StubServer.store().item(guitar).removed);
        activity.onBackPressed();
        // Back on the grid, the refreshed list shows one cell.
        AppTestSupport.waitUntil("the grid back", () -> gridTitles().size() == 1);
        assertEquals(Collections.singletonList("Road bicycle"), gridTitles());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Button in the removal confirmation dialog, found by tag; the dialog must be showing.
     */
    private View dialogButton(int id) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RemoveItemConfirmationDialogFragment.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getDialog().findViewById(id);
    }

    @Test
    public void aVerificationAnswerAfterTheAppIsLeftShowsNoToast() {
        // ana becomes unverified both in the Store and in the app's copy of her user, and answerTo
        // watches her user path before add item is tapped.
        ana.verified = false;
        ObtetiaApplication.getInstance().getUserData().getUser().setVerified(false);
        AtomicBoolean answered = AppTestSupport.answerTo("users/" + ana.id);
        activity.findViewById(R.id.addItem_frameLayout_myItems).performClick();
        // The activity is destroyed before that answer arrives, so no toast may follow it.
        controller.pause().stop().destroy();
        AppTestSupport.waitUntil("the user's answer", answered::get);
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
