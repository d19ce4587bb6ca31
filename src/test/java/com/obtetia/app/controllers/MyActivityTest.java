/*
 * Exercises ana's activity history and the swap details, rating, sharing and contact it leads to,
 * with the app talking to StubServer and its Store. setUp signs ana in, opens the history from the
 * menu and waits for two rows, both from one negotiation: the newest, sent by ana, and an older,
 * received one. Tests read rows straight from the RecyclerView's children after idling the main
 * looper, and find dialogs by tag in the framework fragment manager. Results are checked both on
 * screen and in the Store, where a rating moves reputation as an average weighted 15 to 1.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.models.entities.ReputationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** The activity history, swap details, sharing, rating and contact, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private ActivityController<ObtetiaActivity> controller;
    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Item pictures point at an image the stand-in lacks: Robolectric's default graphics cannot
        // draw the RGB_565 bitmaps Volley decodes, which the share view draws.
        Store.Image missing = new Store.Image();
        missing.id = Long.MAX_VALUE;
        for (Store.Item item : StubServer.store().items()) {
            // Each item's image list becomes a single entry holding that image, replacing whatever
            // the store held.
            item.images = Collections.singletonList(new Store.Image[] {missing, null});
        }
        AppTestSupport.signedInAs("ana@example.com", "secret1");
        // Built after sign-in, so the first screen is the menu, whose activity icon is tapped once
        // frames has laid it out.
        controller = Robolectric.buildActivity(ObtetiaActivity.class).setup();
        activity = controller.get();
        frames();
        activity.findViewById(R.id.activityIconContainer_linearLayout_menu).performClick();
        // The open swap-in from bruno is no history: User.setNegotiations keeps it out.
        AppTestSupport.waitUntil("the activity rows", () -> rows().size() == 2);
    }

    /**
     * Advances the main looper by 500 ms so posted work, fragment changes and short animations run
     * before the next lookup.
     */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the visible rows in on-screen order. While another screen is shown the list is
     * absent and the result is empty, so waitUntil checks on it just keep waiting.
     */
    private List<View> rows() {
        frames();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.entriesList_recyclerView_myActivity);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void historyShowsEachProposalNewestFirstWithStatusAndDirection() {
        List<String> rows = new ArrayList<>();
        // Each row becomes "own item / other item / direction / extra count". The direction label
        // sits in one of two views, depending on whether the row is last, so the visible one is
        // read.
        for (View row : rows()) {
            rows.add(text(row, R.id.userItemTitle_textView_activity) + " / " + text(row, R.id.otherItemTitle_textView_activity)
                    + " / " + (shown(row, R.id.sentOrReceivedLast_textView_activity) == View.VISIBLE
                    ? text(row, R.id.sentOrReceivedLast_textView_activity) : text(row, R.id.sentOrReceivedNonLast_textView_activity))
                    + " / " + text(row, R.id.otherNumberExtraItems_textView_activity));
        }
        String sent = activity.getString(R.string.sent_text_myActivity);
        String received = activity.getString(R.string.received_text_myActivity);
        // Newest first: the sent row with one extra item on the other side, then the received row
        // with none.
        assertEquals(Arrays.asList("Road bicycle / Desk lamp / " + sent + " / +1", "Road bicycle / Desk lamp / " + received + " / "), rows);
        // Share, rate and contact appear only on the newest row of the negotiation.
        for (int id : new int[]{R.id.shareButton_imageView_activity, R.id.rateButton_imageView_activity, R.id.contactButton_imageView_activity}) {
            assertEquals(View.VISIBLE, shown(rows().get(0), id));
            assertEquals(View.GONE, shown(rows().get(1), id));
        }
        // The banner shows once this session has fetched swap-ins (the swap-ins screen does).
        assertEquals(View.GONE, activity.findViewById(R.id.newSwapins_layout_activity).getVisibility());
        // Goes back to the menu, visits swap-ins so they get fetched, then returns to the history.
        activity.onBackPressed();
        frames();
        activity.findViewById(R.id.swapinsIconContainer_linearLayout_menu).performClick();
        // Waits for the single swap-in, bruno's open proposal, to reach the user's data.
        AppTestSupport.waitUntil("the swap-ins", () -> ObtetiaApplication.getInstance().getUserData().getUser().getSwapins().size() == 1);
        activity.onBackPressed();
        frames();
        activity.findViewById(R.id.activityIconContainer_linearLayout_menu).performClick();
        AppTestSupport.waitUntil("the activity rows", () -> rows().size() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newSwapins_layout_activity).getVisibility());
        // The banner leads to the swap-ins screen.
        activity.findViewById(R.id.newSwapins_layout_activity).performClick();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof SwapinsFragment);
    }

    @Test
    public void ratingAGoodDealIsStoredAndMovesTheOtherPersonsReputation() {
        Store store = StubServer.store();
        // carla is the other side of the deal in the newest row, so she is the one being rated.
        Store.User carla = store.userByEmail("carla@example.com");
        double before = carla.reputation;
        rows().get(0).findViewById(R.id.rateButton_imageView_activity).performClick();
        frames();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RateSwapDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.positive_button_dialog).performClick();
        String sentText = activity.getString(R.string.rateSwapSent_toaster_text_myActivity);
        AppTestSupport.waitUntil("the rating sent", () -> sentText.equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 of the store's negotiations is the agreed deal; its ratings map holds each
        // rater's verdict keyed by user id.
        Store.Negotiation deal = store.negotiations().get(1);
        assertEquals("POSITIVE", deal.ratings.get(store.userByEmail("ana@example.com").id));
        // A good rating counts as 5 with weight 1 against 15 for the old value: from 4.9, (4.9 ×
        // 15 + 5) / 16 = 4.90625.
        assertEquals((before * 15 + 5) / 16, carla.reputation, 1e-9);
        assertTrue(!rows().get(0).findViewById(R.id.rateButton_imageView_activity).isEnabled());
    }

    @Test
    public void aRatingAnsweredAfterTheAppIsLeftIsStoredWithoutAToast() {
        rows().get(0).findViewById(R.id.rateButton_imageView_activity).performClick();
        frames();
        rateAndLeave();
    }

    @Test
    public void aRatingFromSwapDetailsAnsweredAfterTheAppIsLeftIsStoredWithoutAToast() {
        // Tapping the row's body opens swap details, whose own rate button shows the same dialog.
        rows().get(0).findViewById(R.id.activityEntryWhole_layout_activity).performClick();
        frames();
        activity.findViewById(R.id.rateButton_imageView_swapdetails).performClick();
        frames();
        rateAndLeave();
    }

    /** Rates the deal good in the open dialog, leaves the app at once and waits for the answer to be stored. */
    private void rateAndLeave() {
        // Cleared so the count below covers only toasts after the tap.
        ShadowToast.reset();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RateSwapDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.positive_button_dialog).performClick();
        // The activity is destroyed before the answer arrives, so the wait reads the user's
        // negotiations held by the application rather than any view.
        controller.pause().stop().destroy();
        AppTestSupport.waitUntil("the rating stored", () -> ObtetiaApplication.getInstance().getUserData().getUser()
                .getNegotiations().stream().anyMatch(deal -> deal.getUserRateToOtherParty() == ReputationType.POSITIVE));
        // An answer that arrives after the app is left shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void swapDetailsShowTheDealWithShareAndRateUntilRated() {
        rows().get(0).findViewById(R.id.activityEntryWhole_layout_activity).performClick();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof SwapDetailsFragment);
        ImageView state = (ImageView) activity.findViewById(R.id.swapStateButton_imageView_swapdetails);
        // The deal-state icon is identified by the drawable resource it was created from, here the
        // disabled deal icon.
        assertEquals(R.drawable.itsadeal_icon_disabled, shadowOf(state.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer_frameLayout_swapdetails).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateContainer_frameLayout_swapdetails).getVisibility());
        // Enabled because this deal has not been rated yet.
        assertTrue(activity.findViewById(R.id.rateButton_imageView_swapdetails).isEnabled());

        // The older row of the same negotiation opens nothing.
        activity.onBackPressed();
        frames();
        rows().get(1).findViewById(R.id.activityEntryWhole_layout_activity).performClick();
        frames();
        // Still the history screen: the tap opened nothing.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof MyActivityFragment);
    }

    @Test
    public void sharingADealOpensTheChooserWithTheSwapPicture() {
        // The share picture is read back as a file below, so external storage is reported as
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        rows().get(0).findViewById(R.id.shareButton_imageView_activity).performClick();
        // The chooser starts only after some delay, so the test polls with peek, which leaves the
        // intent queued, and then takes it.
        AppTestSupport.waitUntil("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT; the picture's Uri travels in
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("We made a deal on Obtetia!"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    @Test
    public void contactShowsTheOtherPersonsMailWithAPrefilledMessage() {
        rows().get(0).findViewById(R.id.contactButton_imageView_activity).performClick();
        frames();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ContactDialogFragment.TAG);
        View content = dialog.getDialog().getWindow().getDecorView();
        // carla gave no phone number.
        assertEquals(View.GONE, content.findViewById(R.id.phoneNumberFrame_linearLayout_contact).getVisibility());
        TextView mail = (TextView) content.findViewById(R.id.email_textView_contact);
        assertEquals("carla@example.com", mail.getText().toString());
        // The first link span on the email text. Its mailto URL percent-encodes the subject and
        // body, using %20 for a space and %2B for the plus sign of +1.
        URLSpan link = ((Spanned) mail.getText()).getSpans(0, mail.getText().length(), URLSpan.class)[0];
        assertEquals("mailto:carla@example.com?subject=Swap:%20Road%20bicycle%20for%20Desk%20lamp%20(%2B1)"
                + "&body=Hi!%20About%20the%20swap%20of%20Road%20bicycle%20for%20Desk%20lamp%20(and%201%20more%20item):"
                + "%20when%20and%20where%20can%20we%20meet?", link.getURL());
    }

    @Test
    public void pullToRefreshShowsEachStateWithItsIcon() {
        Store store = StubServer.store();
        Store.User ana = store.userByEmail("ana@example.com");
        Store.User dan = store.userByEmail("dan@example.com");
        // Sets up three states: negotiation 0 refused by ana with its outcome dated a minute ago,
        // a new open proposal from ana's first item to dan's first item, and the agreed deal
        // already present.
        store.decide(ana, store.negotiations().get(0).id, false);
        store.negotiations().get(0).upShotDate = LocalDateTime.now().minusMinutes(1);
        store.openNegotiation(ana.id, dan.id, Collections.singletonList(store.itemsOf(ana.id).get(0).id),
                Collections.singletonList(store.itemsOf(dan.id).get(0).id));
        try {
            // Skips the gesture: SwipeRefreshLayout's private mListener is read by reflection and
            // called as a finished pull would call it.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.entriesList_SwipeRefreshLayout_myActivity))).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an assertion.
            throw new AssertionError(e);
        }
        // Four entries in the adapter: the two earlier rows plus the refused one and the new
        // pending one.
        AppTestSupport.waitUntil("four entries", () -> ((RecyclerView) activity.findViewById(R.id.entriesList_recyclerView_myActivity))
                .getAdapter().getItemCount() == 4);
        // Row i must pair icons[i] with others[i]: pending newest, then refused, then the agreed
        // deal, and only the agreed row can be rated.
        int[] icons = {R.drawable.pending_icon_activity, R.drawable.refused_icon_activity, R.drawable.agreed_icon_activity};
        String[] others = {"Record player", "Livros de banda desenhada", "Desk lamp"};
        for (int i = 0; i < 3; i++) {
            View row = rows().get(i);
            assertEquals(others[i], text(row, R.id.otherItemTitle_textView_activity));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.swapStatus_imageView_activity)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, shown(row, R.id.rateButton_imageView_activity));
        }
    }

    @Test
    public void aBadDealRatingLowersTheOtherPersonsReputationAsHerMenuShows() {
        rows().get(0).findViewById(R.id.rateButton_imageView_activity).performClick();
        frames();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RateSwapDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.negative_button_dialog).performClick();
        String sentText = activity.getString(R.string.rateSwapSent_toaster_text_myActivity);
        AppTestSupport.waitUntil("the rating sent", () -> sentText.equals(ShadowToast.getTextOfLatestToast()));
        // Rating again is refused by the stand-in: the row's rate icon is now disabled.
        assertTrue(!rows().get(0).findViewById(R.id.rateButton_imageView_activity).isEnabled());

        Store.User carla = StubServer.store().userByEmail("carla@example.com");
        // A bad rating counts as 1: (4.9 × 15 + 1) / 16 = 4.65625.
        assertEquals((4.9 * 15 + 1) / 16, carla.reputation, 1e-9);
        // Signs carla in and builds a fresh activity on her account, whose menu must show the
        // lowered value.
        AppTestSupport.signedInAs("carla@example.com", "secret3");
        ObtetiaActivity carlas = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        // Waits until her user has an email, then idles 3 s so the menu's stars have been updated.
        AppTestSupport.waitUntil("carla's menu", () -> ObtetiaApplication.getInstance().getUserData().getUser().getEmail() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RatingBar stars = (RatingBar) carlas.findViewById(R.id.reputation_ratingBar_menu);
        // A tolerance of half a step allows for the bar rounding the rating to its step size.
        assertEquals(carla.reputation, stars.getRating(), stars.getStepSize() / 2);
        // Alpha is 0.4 + 0.6 × confidence: confidence 0 gives 0.4 and confidence 1 gives 1.0.
        assertEquals(0.4 + 0.6 * carla.reputationConfidence(), stars.getAlpha(), 1e-4);
    }
}
