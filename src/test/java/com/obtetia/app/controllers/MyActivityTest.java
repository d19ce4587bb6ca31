package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** J48–J52: the activity history, swap details, sharing, rating and contact, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signedInAs("ana@example.com", "secret1");
        activity = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        frames();
        activity.findViewById(R.id.activityIconContainer_linearLayout_menu).performClick();
        // The open swap-in from bruno is no history: User.setNegotiations keeps it out.
        AppTestSupport.waitUntil("the activity rows", () -> rows().size() == 2);
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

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
        for (View row : rows()) {
            rows.add(text(row, R.id.userItemTitle_textView_activity) + " / " + text(row, R.id.otherItemTitle_textView_activity)
                    + " / " + (shown(row, R.id.sentOrReceivedLast_textView_activity) == View.VISIBLE
                    ? text(row, R.id.sentOrReceivedLast_textView_activity) : text(row, R.id.sentOrReceivedNonLast_textView_activity))
                    + " / " + text(row, R.id.otherNumberExtraItems_textView_activity));
        }
        String sent = activity.getString(R.string.sent_text_myActivity);
        String received = activity.getString(R.string.received_text_myActivity);
        assertEquals(Arrays.asList("Road bicycle / Desk lamp / " + sent + " / +1", "Road bicycle / Desk lamp / " + received + " / "), rows);
        for (int id : new int[]{R.id.shareButton_imageView_activity, R.id.rateButton_imageView_activity, R.id.contactButton_imageView_activity}) {
            assertEquals(View.VISIBLE, shown(rows().get(0), id));
            assertEquals(View.GONE, shown(rows().get(1), id));
        }
        // The banner shows once this session has fetched swap-ins (the swap-ins screen does).
        assertEquals(View.GONE, activity.findViewById(R.id.newSwapins_layout_activity).getVisibility());
        activity.onBackPressed();
        frames();
        activity.findViewById(R.id.swapinsIconContainer_linearLayout_menu).performClick();
        AppTestSupport.waitUntil("the swap-ins", () -> ObtetiaApplication.getInstance().getUserData().getUser().getSwapins().size() == 1);
        activity.onBackPressed();
        frames();
        activity.findViewById(R.id.activityIconContainer_linearLayout_menu).performClick();
        AppTestSupport.waitUntil("the activity rows", () -> rows().size() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newSwapins_layout_activity).getVisibility());
        activity.findViewById(R.id.newSwapins_layout_activity).performClick();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof SwapinsFragment);
    }

    @Test
    public void ratingAGoodDealIsStoredAndMovesTheOtherPersonsReputation() {
        Store store = StubServer.store();
        Store.User carla = store.userByEmail("carla@example.com");
        double before = carla.reputation;
        rows().get(0).findViewById(R.id.rateButton_imageView_activity).performClick();
        frames();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(RateSwapDialogFragment.TAG);
        dialog.getDialog().findViewById(R.id.positive_button_dialog).performClick();
        String sentText = activity.getString(R.string.rateSwapSent_toaster_text_myActivity);
        AppTestSupport.waitUntil("the rating sent", () -> sentText.equals(ShadowToast.getTextOfLatestToast()));
        Store.Negotiation deal = store.negotiations().get(1);
        assertEquals("POSITIVE", deal.ratings.get(store.userByEmail("ana@example.com").id));
        assertEquals((before * 15 + 5) / 16, carla.reputation, 1e-9);
        assertTrue(!rows().get(0).findViewById(R.id.rateButton_imageView_activity).isEnabled());
    }
}
