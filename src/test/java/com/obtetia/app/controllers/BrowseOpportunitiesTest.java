package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.models.application.BrowseOpportunitiesState;
import com.obtetia.app.models.entities.Clue;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.SeeItemDetailsClue;
import com.obtetia.app.models.entities.ViewOpportunityClue;
import com.obtetia.app.utils.Countdown;
import com.obtetia.app.utils.Installation;
import com.obtetia.app.utils.ItemBitmaps;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Store;
import stubserver.StubServer;

/** Browsing the opportunities the stand-in computes around the user. */
@RunWith(RobolectricTestRunner.class)
public class BrowseOpportunitiesTest {

    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    private static ActivityController<ObtetiaActivity> controller;

    /**
     * The 45 s countdown runs on a timer thread and the clue upload on the network: both are let
     * finish or stopped, and the activity is destroyed (its fragments stop observing), so nothing
     * of this test reaches a later one.
     */
    @After
    public void tearDown() {
        if (controller != null && ObtetiaApplication.getInstance().getApplicationData() != null) {
            state().getOpportunityCountdown().freeze();
            await("no clue upload in flight", () -> !ObtetiaApplication.getInstance().getApplicationData().isAssimilatingClues());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            controller.pause().stop().destroy();
        }
        controller = null;
    }

    static BrowseOpportunitiesState state() {
        return ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
    }

    static Store store() {
        return StubServer.store();
    }

    /** Signs in, starts the main activity, taps Browse and waits for the first card. */
    static ObtetiaActivity openBrowse(String email, String password) {
        AppTestSupport.signedInAs(email, password);
        controller = Robolectric.buildActivity(ObtetiaActivity.class).setup();
        ObtetiaActivity activity = controller.get();
        AppTestSupport.waitUntil("the user", () -> !ObtetiaApplication.getInstance().getApplicationData().isFetchingUser());
        activity.findViewById(R.id.browseIconContainer_linearLayout_menu).performClick();
        await("the first card", () -> state().getCurrentOpportunity() != null && laidOut(activity));
        return activity;
    }

    /** True once the pager holding the cards has had its first layout: before it, a page change moves nothing and never ends. */
    static boolean laidOut(ObtetiaActivity activity) {
        View pager = activity.findViewById(R.id.otherSide_viewPager_browseOpportunities);
        return ((ViewPager) pager).getChildCount() > 0 && !pager.isLayoutRequested();
    }

    /** As AppTestSupport.waitUntil, with the clock moving on (Volley's image loader answers 100 ms late). */
    static void await(String what, java.util.function.BooleanSupplier condition) {
        AppTestSupport.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the pagers' scrolls run to their end: Robolectric draws no frames, so the test does what drawing does (computeScroll). */
    static void settle(ObtetiaActivity activity) {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.findViewById(R.id.otherSide_viewPager_browseOpportunities).computeScroll();
            activity.findViewById(R.id.userSide_viewPager_browseOpportunities).computeScroll();
        }
    }

    /** Swipes the top card away, as the user's fling does (both pagers move), again past ad and "loading" cards; null on another message card. */
    static Item swipeToNextItem(ObtetiaActivity activity) {
        for (int swipes = 0; swipes < 50; swipes++) {
            ViewPager other = (ViewPager) activity.findViewById(R.id.otherSide_viewPager_browseOpportunities);
            ViewPager user = (ViewPager) activity.findViewById(R.id.userSide_viewPager_browseOpportunities);
            touch(other);
            other.setCurrentItem(other.getCurrentItem() + 1, true);
            user.setCurrentItem(user.getCurrentItem() - 1, true);
            settle(activity);
            Object content = state().getCurrentOpportunity().getOtherSideContent();
            if (content instanceof Item) {
                return (Item) content;
            }
            if (content instanceof Message && ((Message) content).getMessageType() != Message.MessageType.LOADING_OPPORTUNITIES_OTHER_SIDE) {
                return null;
            }
        }
        throw new AssertionError("no card after 50 swipes");
    }

    static Message.MessageType currentMessage() {
        return ((Message) state().getCurrentOpportunity().getOtherSideContent()).getMessageType();
    }

    /** The text of a view with that id in the page of the pager that shows the current card. */
    static String shownText(ObtetiaActivity activity, int pagerId, int textId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView text = (TextView) page.findViewById(textId);
            if (text != null && page.getLeft() == pager.getScrollX()) {
                return text.getText().toString();
            }
        }
        return null;
    }

    /** A finger put on a view and lifted (what the pagers' touch listeners see of a swipe). */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static DialogFragment dialog(ObtetiaActivity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static long id(String email) {
        return store().userByEmail(email).id;
    }

    @Test
    public void browseShowsNearbyItemsWithImagesCountdownAndMessageCards() {
        activity = openBrowse("ana@example.com", "secret1");
        // The first card ever asks to swipe; items are near, so no dialog.
        assertEquals(Message.MessageType.SWIPE_TO_START, currentMessage());
        assertNull(dialog(activity, BrowseOpportunitiesFragment.TAG));
        Store.User ana = store().userByEmail("ana@example.com");
        // Each item card (an opportunity whose image fails to load is dropped by the app) up to the "no more" card.
        int items = 0;
        for (Item item = swipeToNextItem(activity); item != null; item = swipeToNextItem(activity)) {
            items++;
            Store.User owner = store().user(store().item(item.getItemId()).ownerId);
            assertTrue(Store.distanceKm(ana.latitude, ana.longitude, owner.latitude, owner.longitude) <= Store.NEAR_KM);
            assertEquals(item.getTitle(), shownText(activity, R.id.otherSide_viewPager_browseOpportunities, R.id.suggestedItemTitle_textView_browseOpportunities));
            ItemBitmaps bitmaps = BrowseOpportunitiesFragment.preparedOpportunitiesItemBitmaps.get(item);
            assertTrue(bitmaps.getNormalBitmap() != null && bitmaps.getBlurredBitmap() != null);
            Countdown countdown = state().getOpportunityCountdown();
            assertEquals(45000, countdown.getInitialCountdownTime());
            assertTrue(countdown.isCounting());
            assertTrue(activity.findViewById(R.id.swapButton_imageView_browseOpportunities).isEnabled());
        }
        assertTrue(items >= 3 && items <= 5);
        // The 5th opportunity (the first card counts) persisted the data.
        await("the data file", () -> new File(activity.getFilesDir(), "" + ana.id).exists());
        // All seen: the "no more" card, with share & help.
        assertEquals(Message.MessageType.NO_MORE_OPPORTUNITIES_OTHER_SIDE, currentMessage());
        View share = activity.findViewById(R.id.shareAndHelp_button_browseOpportunities);
        share.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.shareHelp_text_browseOpportunities), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    static Store.Negotiation proposalOf(long userId, long otherItemId) {
        for (Store.Negotiation negotiation : store().negotiations()) {
            if (negotiation.initiatorId == userId && negotiation.lastProposal().toItemIds.contains(otherItemId)) {
                return negotiation;
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user swipes its own side to another item and proposes it; the other person sees the proposal. */
    @Test
    public void choosingMyItemAndProposingOpensANegotiation() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        ViewPager user = (ViewPager) activity.findViewById(R.id.userSide_viewPager_browseOpportunities);
        String before = shownText(activity, R.id.userSide_viewPager_browseOpportunities, R.id.userItemTitle_textView_browseOpportunities);
        touch(user);
        user.setCurrentItem(user.getCurrentItem() + 1, true);
        await("my other item shown", () -> {
            user.computeScroll();
            String shown = shownText(activity, R.id.userSide_viewPager_browseOpportunities, R.id.userItemTitle_textView_browseOpportunities);
            return shown != null && !shown.equals(before);
        });
        settle(activity);
        String chosen = shownText(activity, R.id.userSide_viewPager_browseOpportunities, R.id.userItemTitle_textView_browseOpportunities);

        activity.findViewById(R.id.swapButton_imageView_browseOpportunities).performClick();
        assertNotNull(dialog(activity, MajorActionDialogFragment.TAG));
        long ana = id("ana@example.com");
        await("the negotiation", () -> proposalOf(ana, other.getItemId()) != null);
        Store.Negotiation negotiation = proposalOf(ana, other.getItemId());
        assertEquals(chosen, store().item(negotiation.lastProposal().fromItemIds.get(0)).title);
        assertTrue(store().swapins(store().user(negotiation.counterpartId)).toString().contains("negotiationId=" + negotiation.id + ","));
        assertFalse(activity.findViewById(R.id.swapButton_imageView_browseOpportunities).isEnabled());
        assertNull(toast());
    }

    /** Proposal rules: a proposal the stand-in refuses shows "not sent"; without enough flow nothing is sent. */
    @Test
    public void refusedProposalShowsNotSent() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        long ana = id("ana@example.com");
        store().acceptOpportunity(store().user(ana), store().itemsOf(ana).get(0).id, other.getItemId());
        activity.findViewById(R.id.swapButton_imageView_browseOpportunities).performClick();
        await("the toast", () -> toast() != null);
        assertEquals(activity.getString(R.string.proposalNotSent_toaster_text_browseOpportunities), toast());
    }

    @Test
    public void proposalNeedsEnoughFlow() {
        store().userByEmail("ana@example.com").flow = -3;
        activity = openBrowse("ana@example.com", "secret1");
        swipeToNextItem(activity);
        int negotiations = store().negotiations().size();
        activity.findViewById(R.id.swapButton_imageView_browseOpportunities).performClick();
        assertEquals(activity.getString(R.string.proposalNotSentNotEnoughFlow_toaster_text_browseOpportunities), toast());
        settle(activity);
        assertEquals(negotiations, store().negotiations().size());
    }

    /** Waits for the share dialog of a given opportunity, taps "Give" and returns the text offered to the chooser. */
    static String giveThroughDialog(ObtetiaActivity activity) {
        await("the give dialog", () -> dialog(activity, GiveOpportunityDialogFragment.TAG) != null);
        dialog(activity, GiveOpportunityDialogFragment.TAG).getDialog().findViewById(R.id.positive_button_dialog).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static Store.GivenLink linkFor(long itemId) {
        for (Store.GivenLink link : store().givenLinks()) {
            if (link.itemId == itemId) {
                return link;
            }
        }
        return null;
    }

    /** Giving the opportunity shares the stand-in's gop link through the chooser. */
    @Test
    public void givingAnOpportunitySharesItsLink() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        activity.findViewById(R.id.giveOpportunityButton_imageView_browseOpportunities).performClick();
        String text = giveThroughDialog(activity);
        assertEquals(linkFor(other.getItemId()).url(), text);
        assertTrue(text.contains("/gop/"));
    }

    @Test
    public void givingWithoutConnectionHidesTheProgress() {
        activity = openBrowse("ana@example.com", "secret1");
        swipeToNextItem(activity);
        StubServer.stop();
        activity.findViewById(R.id.giveOpportunityButton_imageView_browseOpportunities).performClick();
        await("the connection error", () -> activity.getString(R.string.connectionError_toaster_text_browseOpportunities).equals(toast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarContainer_frameLayout_obtetia).getVisibility());
    }

    /** The 300 km rule: someone with every item far away gets the no-items-around dialog; "no" dismisses it. */
    @Test
    public void everyItemFartherThan300KmOpensTheNoItemsAroundDialog() {
        activity = openBrowse("dan@example.com", "secret5");
        assertEquals(Message.MessageType.SWIPE_TO_START, currentMessage());
        DialogFragment noItems = dialog(activity, BrowseOpportunitiesFragment.TAG);
        assertTrue(noItems instanceof NoItemsAroundDialogFragment);
        Item far = swipeToNextItem(activity);
        Store.User dan = store().userByEmail("dan@example.com");
        Store.User owner = store().user(store().item(far.getItemId()).ownerId);
        assertTrue(Store.distanceKm(dan.latitude, dan.longitude, owner.latitude, owner.longitude) > 300);
        noItems.getDialog().findViewById(R.id.negative_button_dialog).performClick();
        settle(activity);
        assertNull(dialog(activity, BrowseOpportunitiesFragment.TAG));
    }

    /** With no items at all the dialog opens too, and "yes" shares the app. */
    @Test
    public void noItemsAtAllOpensTheNoItemsAroundDialog() {
        long dan = id("dan@example.com");
        for (Store.Item item : store().items()) {
            if (item.ownerId != dan) {
                item.removed = true;
            }
        }
        activity = openBrowse("dan@example.com", "secret5");
        DialogFragment noItems = dialog(activity, BrowseOpportunitiesFragment.TAG);
        assertTrue(noItems instanceof NoItemsAroundDialogFragment);
        noItems.getDialog().findViewById(R.id.positive_button_dialog).performClick();
        await("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Message.MessageType.NO_MORE_OPPORTUNITIES_OTHER_SIDE, swipeToNextItem(activity) == null ? currentMessage() : null);
    }

    /** The "add item" card asks the stand-in whether the email is verified: not yet → toast; verified → Add item. */
    @Test
    public void addItemCardNeedsAVerifiedEmail() {
        activity = openBrowse("erin@example.com", "secret6");
        activity.findViewById(R.id.addItem_button_browseOpportunities).performClick();
        await("the toast", () -> toast() != null);
        assertEquals(activity.getString(R.string.mailVerificationNeededToAddItem_toaster_text), toast());
        store().userByEmail("erin@example.com").verified = true;
        activity.findViewById(R.id.addItem_button_browseOpportunities).performClick();
        await("Add item", () -> activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof AddItemFragment);
    }

    @Test
    public void aVerificationAnswerAfterTheAppIsLeftShowsNoToast() {
        activity = openBrowse("erin@example.com", "secret6");
        AtomicBoolean answered = AppTestSupport.answerTo("users/" + store().userByEmail("erin@example.com").id);
        activity.findViewById(R.id.addItem_button_browseOpportunities).performClick();
        state().getOpportunityCountdown().freeze();
        controller.pause().stop().destroy();
        controller = null;
        AppTestSupport.waitUntil("the user's answer", answered::get);
        assertNull(toast());
    }

    /** Taps the card on top, which opens its details. */
    static ItemDetailsFragment openDetails(ObtetiaActivity activity) {
        ViewPager other = (ViewPager) activity.findViewById(R.id.otherSide_viewPager_browseOpportunities);
        String title = ((Item) state().getCurrentOpportunity().getOtherSideContent()).getTitle();
        await("the card at rest", () -> {
            other.computeScroll();
            return title.equals(shownText(activity, R.id.otherSide_viewPager_browseOpportunities, R.id.suggestedItemTitle_textView_browseOpportunities));
        });
        for (int i = 0; i < other.getChildCount(); i++) {
            if (other.getChildAt(i).getLeft() == other.getScrollX()) {
                tap(other.getChildAt(i));
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
        assertTrue(top instanceof ItemDetailsFragment);
        return (ItemDetailsFragment) top;
    }

    /** Tapping the card shows the item's details and records a SeeItemDetailsClue. */
    @Test
    public void tappingTheCardShowsItsDetails() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        ItemDetailsFragment details = openDetails(activity);
        assertEquals(other.getTitle(), ((TextView) details.getView().findViewById(R.id.itemTitle_textView_itemDetails)).getText().toString());
        boolean clue = false;
        for (Clue recorded : ObtetiaApplication.getInstance().getUserData().getClues()) {
            clue |= recorded instanceof SeeItemDetailsClue && ((SeeItemDetailsClue) recorded).getItemId() == other.getItemId();
        }
        assertTrue(clue);
    }

    /** A card whose time runs out is skipped on the browse screen (pagers touched lately), and only loses its buttons while its details are read. */
    @Test
    public void aCardWhoseTimeRunsOutIsSkippedOrLosesItsButtons() {
        activity = openBrowse("ana@example.com", "secret1");
        Item first = swipeToNextItem(activity);
        assertTrue(activity.findViewById(R.id.swapButton_imageView_browseOpportunities).isEnabled());
        runOut();
        await("the next card", () -> {
            settle(activity);
            return state().getCurrentOpportunity().getOtherSideContent() != first;
        });
        Item second = state().getCurrentOpportunity().getOtherSideContent() instanceof Item
                ? (Item) state().getCurrentOpportunity().getOtherSideContent() : swipeToNextItem(activity);
        View details = openDetails(activity).getView();
        runOut();
        await("the details' buttons off", () -> !details.findViewById(R.id.swapButton_imageView_itemDetails).isEnabled());
        assertSame(second, state().getCurrentOpportunity().getOtherSideContent());
    }

    /** The current card's 45 s countdown, run again with 1 ms left, so that its time is up at once. */
    private static void runOut() {
        state().getOpportunityCountdown().initialize(1);
        state().getOpportunityCountdown().go();
    }

    /** Proposing from the details: "sent", the buttons disabled, the negotiation at the stand-in. */
    @Test
    public void proposingFromDetails() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        View details = openDetails(activity).getView();
        details.findViewById(R.id.swapButton_imageView_itemDetails).performClick();
        await("the toast", () -> toast() != null);
        assertEquals(activity.getString(R.string.proposalSent_toaster_text_browseOpportunities), toast());
        assertNotNull(proposalOf(id("ana@example.com"), other.getItemId()));
        assertFalse(details.findViewById(R.id.swapButton_imageView_itemDetails).isEnabled());
    }

    /** Giving from the details shares the stand-in's link. */
    @Test
    public void givingFromDetails() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        openDetails(activity).getView().findViewById(R.id.giveSwapButton_imageView_itemDetails).performClick();
        String text = giveThroughDialog(activity);
        assertEquals(linkFor(other.getItemId()).url(), text);
    }

    /** Reporting the item flags it at the stand-in and shows "reported" instead of the button. */
    @Test
    public void reportingAnItem() {
        activity = openBrowse("ana@example.com", "secret1");
        Item other = swipeToNextItem(activity);
        View details = openDetails(activity).getView();
        details.findViewById(R.id.report_button_itemDetails).performClick();
        long ana = id("ana@example.com");
        await("reported", () -> details.findViewById(R.id.reported_textView_itemDetails).getVisibility() == View.VISIBLE);
        assertTrue(store().isFlagged(ana, other.getItemId()));
        assertTrue(details.findViewById(R.id.report_button_itemDetails).getVisibility() != View.VISIBLE);
    }

    /**
     * The clue filter by date: at 8 clues they go to the stand-in with the installation id;
     * those dated before the stand-in's reply date are dropped, a later one stays.
     */
    @Test
    public void eightCluesAreUploadedAndFilteredByDate() {
        activity = openBrowse("ana@example.com", "secret1");
        swipeToNextItem(activity);
        ViewOpportunityClue later = new ViewOpportunityClue(1, 1000);
        later.setDateTime(new DateTime(DateTimeZone.UTC).plusHours(1));
        ObtetiaApplication.getInstance().getUserData().addClue(later);
        for (int n = 0; n < 7; n++) {
            openDetails(activity);
            activity.onBackPressed();
            settle(activity);
        }
        await("the clues at the stand-in", () -> store().clues().size() == 8);
        for (Store.Clue clue : store().clues()) {
            assertEquals(Installation.id(activity), clue.installationId);
        }
        await("the filter", () -> ObtetiaApplication.getInstance().getUserData().getClues().size() == 1);
        assertTrue(ObtetiaApplication.getInstance().getUserData().getClues().get(0) == later);
    }
}

