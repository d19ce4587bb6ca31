/*
 * Exercises the swap-ins screen of ObtetiaActivity against the StubServer's seeded negotiation.
 * Each test signs in and opens the swap-ins from the menu, then answers by refusing, accepting,
 * sharing or counter-proposing, or goes through the item picker. It checks both the page now shown
 * and the server store. Helpers find views through the fragment at the top of the root container
 * and the pager page in view, and move the main looper's clock after clicks so posted work runs.
 * One test shifts the Joda-Time clock, which tearDown puts back to system time.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.widgets.UnidirectionalViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeUtils;

import stubserver.Store;
import stubserver.StubServer;

/** Ana's swap-in from bruno, answered through the swap-ins screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwapinsTest {

    /**
     * One hour in milliseconds, for Joda-Time clock offsets.
     */
    private static final long HOUR = 3600 * 1000;

    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The Joda-Time clock offset is global, so without this reset later tests would run at a
        // shifted time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Fragment top() {
        // The fragment in the root container decides which screen the waits below have reached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
    }

    /** The page of the pager that shows now. */
    private View page() {
        UnidirectionalViewPager pager = (UnidirectionalViewPager) activity.findViewById(R.id.swapins_viewPager_swapins);
        // More than one child fragment may have a view in the pager, so the user-visible hint
        // picks the page now shown; null entries in the fragment list are skipped.
        for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getView() != null && fragment.getView().getParent() == pager
                    && fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Advances the clock by 100 ms rather than only idling, so work posted with a short delay
        // after the click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Store.Negotiation negotiation() {
        // The store's first negotiation, which these tests treat as the one being answered.
        return StubServer.store().negotiations().get(0);
    }

    /** Signs in, starts the app at its menu and opens the swap-ins from the menu's icon. */
    private void openSwapins(String email, String password) {
        AppTestSupport.signedInAs(email, password);
        activity = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        AppTestSupport.waitUntil("the menu", () -> top() instanceof MenuFragment);
        // The menu must show before the swap-ins icon is clicked.
        reopenSwapins();
    }

    private void reopenSwapins() {
        click(R.id.swapinsIconContainer_linearLayout_menu);
        // Waits for the screen, for the swap-ins to load into the user data, and for the answer
        // buttons to show; any one alone can be true before the page is usable.
        AppTestSupport.waitUntil("the swap-in page", () -> top() instanceof SwapinsFragment
                && !ObtetiaApplication.getInstance().getUserData().getUser().getSwapins().isEmpty()
                && shown(R.id.noDealButton_imageView_swapins));
    }

    /** Opens the picker of one side, waits for that side's items and taps those at the positions. */
    private RecyclerView pick(int side, int... positions) {
        // The side argument is the view id of that side's container, which opens the picker.
        click(side);
        // Waits until the list has laid out at least one row, because the view holders looked up
        // below exist only then.
        AppTestSupport.waitUntil("the picker", () -> top() instanceof SelectNegotiationItemsFragment
                && ((RecyclerView) activity.findViewById(R.id.itemsList_recyclerView_selectNegotiationItemsView)).getChildCount() > 0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.itemsList_recyclerView_selectNegotiationItemsView);
        for (int position : positions) {
            // Positions are adapter positions; each tap is followed by 100 ms of clock so
            // selection updates run.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list;
    }

    private void done() {
        // Done returns to the swap-ins screen, and the wait makes sure the pager is back before
        // the page is read.
        click(R.id.done_frameLayout_selectNegotiationItems);
        AppTestSupport.waitUntil("back on the swap-ins", () -> top() instanceof SwapinsFragment);
    }

    @Test
    public void receivedSwapinShowsBothSidesThenNoMore() {
        openSwapins("ana@example.com", "secret1");
        View page = page();
        assertEquals("Livros de banda desenhada", text(page, R.id.otherSideItem1Title_textView_swapins));
        // The other side offers one item, so its second slot is gone.
        assertEquals(View.GONE, page.findViewById(R.id.otherSideItem2Container_frameLayout_swapins).getVisibility());
        assertEquals("Acoustic guitar", text(page, R.id.userSideItem1Title_textView_swapins));
        assertEquals("2", text(page, R.id.distance_textView_swapins));
        // Two pages: the swap-in itself and the page shown when there are no more.
        assertEquals(2, ((UnidirectionalViewPager) activity.findViewById(R.id.swapins_viewPager_swapins)).getAdapter().getCount());
        assertTrue(shown(R.id.negotiateButton_imageView_swapins) && shown(R.id.itsADealButton_imageView_swapins));
        assertFalse(shown(R.id.sendProposalButton_imageView_swapins));
    }

    @Test
    public void noDealRefusesAndMovesToNoMore() {
        openSwapins("ana@example.com", "secret1");
        click(R.id.noDealButton_imageView_swapins);
        // Waits both for the server to mark the negotiation refused and for the app to drop the
        // swap-in locally.
        AppTestSupport.waitUntil("the refusal", () -> "REFUSED".equals(negotiation().upShot)
                && ObtetiaApplication.getInstance().getUserData().getUser().getSwapins().isEmpty());
        // After a refusal the pager moves on to the "no more" page.
        AppTestSupport.waitUntil("the last page", () -> page().findViewById(R.id.noMoreSwapinsContainer_linearLayout_swapins).getVisibility() == View.VISIBLE);
        assertFalse(shown(R.id.noDealButton_imageView_swapins));
    }

    @Test
    public void itsADealAcceptsForBothPeople() {
        openSwapins("ana@example.com", "secret1");
        click(R.id.itsADealButton_imageView_swapins);
        AppTestSupport.waitUntil("the acceptance", () -> "ACCEPTED".equals(negotiation().upShot)
                && ObtetiaApplication.getInstance().getUserData().getUser().getSwapins().isEmpty());
        assertTrue(shown(R.id.shareDealButton_imageView_swapins));
        Store store = StubServer.store();
        // Accepting clears the signed-in user's swap-ins on the server.
        assertTrue(store.swapins(store.userByEmail("ana@example.com")).isEmpty());
        Map<?, ?> brunosDeal = (Map<?, ?>) store.negotiationsJson(store.userByEmail("bruno@example.com")).get(0);
        // The other user's negotiation JSON shows the accepted state too, so the deal holds for
        // both sides.
        assertEquals("ACCEPTED", ((Map<?, ?>) brunosDeal.get("upShot")).get("upShotState"));
    }

    /**
     * The deal is drawn into a picture. The item pictures are missing on the stand-in (the share
     * view goes on without a failed picture): Robolectric's legacy canvas cannot draw Volley's
     * RGB_565 bitmaps, and its native graphics have no Linux Arm build.
     */
    @Test
    public void acceptedDealIsShared() {
        // Each item gets one image entry built from this object, whose id is Long.MAX_VALUE,
        // paired with null.
        Store.Image missing = new Store.Image();
        missing.id = Long.MAX_VALUE;
        for (Store.Item item : StubServer.store().items()) {
            item.images = Collections.singletonList(new Store.Image[] {missing, null});
        }
        openSwapins("ana@example.com", "secret1");
        click(R.id.itsADealButton_imageView_swapins);
        click(R.id.shareDealButton_imageView_swapins);
        // peek waits for the started intent without taking it, and getNextStartedActivity then
        // takes it.
        AppTestSupport.waitUntil("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void negotiatingPicksTheOtherPersonsItems() {
        openSwapins("ana@example.com", "secret1");
        click(R.id.negotiateButton_imageView_swapins);
        assertTrue(shown(R.id.pickItemsOtherSideContainer_linearLayout_swapins) && shown(R.id.pickItemsUserSideContainer_linearLayout_swapins));
        pick(R.id.pickItemsOtherSideContainer_linearLayout_swapins, 0);
        // The item already in the swap-in stays selected, so one tap gives two of three.
        assertEquals("2 of 3 selected", text(activity.findViewById(android.R.id.content), R.id.toolbarTitle_textView_selectNegotiationItems));
        done();
        // Waits for the page to redraw with both of the other side's items.
        AppTestSupport.waitUntil("the page with both items", () -> page().findViewById(R.id.otherSideItem2Container_frameLayout_swapins).getVisibility() == View.VISIBLE);
        assertEquals("Câmara fotográfica antiga", text(page(), R.id.otherSideItem1Title_textView_swapins));
        assertTrue(shown(R.id.sendProposalButton_imageView_swapins));
        // Changing the items turns the answer into a new proposal, so "send proposal" replaces
        // "it's a deal".
        assertFalse(shown(R.id.itsADealButton_imageView_swapins));
    }

    @Test
    public void counterProposalBecomesTheOtherPersonsSwapin() {
        openSwapins("ana@example.com", "secret1");
        click(R.id.negotiateButton_imageView_swapins);
        pick(R.id.pickItemsUserSideContainer_linearLayout_swapins, 0);
        done();
        click(R.id.sendProposalButton_imageView_swapins);
        // A second proposal on the negotiation means the counter-proposal reached the server.
        AppTestSupport.waitUntil("the counter-proposal", () -> negotiation().proposals.size() == 2);
        Store store = StubServer.store();
        Store.Proposal counter = negotiation().lastProposal();
        assertEquals(store.userByEmail("ana@example.com").id, counter.fromUserId);
        List<String> titles = new ArrayList<>();
        // Item ids become titles, which are sorted because the order of the ids is not fixed.
        for (long id : counter.fromItemIds) {
            titles.add(store.item(id).title);
        }
        Collections.sort(titles);
        // The item already offered plus the one picked at position 0.
        assertEquals(List.of("Acoustic guitar", "Road bicycle"), titles);
        // The swap-in moves to the other user, the signed-in user has none left, and no upshot
        // means the negotiation is still open.
        assertEquals(1, store.swapins(store.userByEmail("bruno@example.com")).size());
        assertTrue(store.swapins(store.userByEmail("ana@example.com")).isEmpty());
        assertEquals(null, negotiation().upShot);
    }

    @Test
    public void tappingTheOtherPersonsItemShowsItsDetails() {
        openSwapins("ana@example.com", "secret1");
        View item = page().findViewById(R.id.otherSideItem1Container_frameLayout_swapins);
        long now = SystemClock.uptimeMillis();
        // Tapped with raw DOWN and UP touch events at (10, 10) rather than performClick, so the
        // tap goes through touch dispatch.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestSupport.waitUntil("the item's details", () -> top() instanceof ItemDetailsFragment);
        assertEquals("Livros de banda desenhada", text(top().getView(), R.id.itemTitle_textView_itemDetails));
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.itemOwnerInfo_linearLayout_itemDetails).getVisibility());
        // Details of another person's item show its owner and hide the swap button.
        assertEquals(View.GONE, top().getView().findViewById(R.id.swapButton_imageView_itemDetails).getVisibility());
    }

    @Test
    public void pickerKeepsOneToThreeItems() {
        Store store = StubServer.store();
        long ana = store.userByEmail("ana@example.com").id;
        // Two more items reuse this item's images; the loop below expects the signed-in user to
        // have four items in all.
        Store.Item bicycle = store.itemsOf(ana).get(0);
        store.addItem(ana, "Tennis racket", "", new ArrayList<String>(), "EXERCISE_OUTDOORS", "en", bicycle.images);
        store.addItem(ana, "Kettle", "", new ArrayList<String>(), "KITCHEN_APPLIANCES", "en", bicycle.images);
        openSwapins("ana@example.com", "secret1");
        click(R.id.negotiateButton_imageView_swapins);
        RecyclerView list = pick(R.id.pickItemsUserSideContainer_linearLayout_swapins);
        TextView title = (TextView) activity.findViewById(R.id.toolbarTitle_textView_selectNegotiationItems);
        assertEquals("1 of 3 selected", title.getText().toString());
        // The guitar's position is looked up by title, because the list order is not fixed by the
        // test.
        int guitar = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView itemTitle = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemTitle_textView_selectNegotiationItems);
            if (itemTitle.getText().toString().equals("Acoustic guitar")) {
                guitar = i;
            }
        }
        list.findViewHolderForAdapterPosition(guitar).itemView.performClick();
        // Deselecting the only selected item is refused with a toast and the count stays at one.
        assertEquals("Select at least one item.", ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 3 selected", title.getText().toString());
        // selected counts the test's taps, not the app's state: taps on the other three items take
        // it to 2, 3, then 4, and at 4 the app refuses with the limit toast.
        for (int i = 0, selected = 1; i < 4; i++) {
            if (i != guitar) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                selected++;
                if (selected == 4) {
                    assertEquals("You can select up to three items.", ShadowToast.getTextOfLatestToast());
                }
            }
        }
        // The refused fourth item leaves the count at three.
        assertEquals("3 of 3 selected", title.getText().toString());
    }

    @Test
    public void youCanNegotiateHintAtMostThreeTimesTwelveHoursApart() {
        openSwapins("ana@example.com", "secret1");
        UserData userData = ObtetiaApplication.getInstance().getUserData();
        // The first opening has just shown the hint, so it is not due again.
        assertFalse(userData.mustUserBeToldHeCanNegotiate());
        for (int times = 2; times <= 4; times++) {
            activity.onBackPressed();
            AppTestSupport.waitUntil("the menu", () -> top() instanceof MenuFragment);
            // Offsets count from real time, not from the last offset: 11 h, 24 h and 37 h each
            // fall 11 hours after the previous showing at 0 h, 13 h or 26 h, too soon for the
            // hint.
            DateTimeUtils.setCurrentMillisOffset(HOUR * (13 * (times - 2) + 11));
            assertFalse(userData.mustUserBeToldHeCanNegotiate());
            // Thirteen hours after each showing: 13 h, 26 h and 39 h.
            DateTimeUtils.setCurrentMillisOffset(HOUR * 13 * (times - 1));
            // Due at 13 h and 26 h; at 39 h it has already been shown three times (0 h, 13 h, 26
            // h), so it stays false.
            assertEquals(times <= 3, userData.mustUserBeToldHeCanNegotiate());
            reopenSwapins();
            // Opening the swap-ins again shows the hint, so it is no longer due.
            assertFalse(userData.mustUserBeToldHeCanNegotiate());
        }
    }
}
