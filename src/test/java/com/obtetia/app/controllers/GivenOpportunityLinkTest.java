/*
 * Each test starts the stub server and signs in before launching, then builds the main activity
 * from a VIEW intent that carries a give link. The test checks which dialog appears and which root
 * fragment follows. open first asserts that the link resolves to ObtetiaActivity, then waits until
 * a dialog is showing. shown lets the main looper run before reading the root container. The
 * Browse helpers are reused to reach the first item card and to check it.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Store;
import stubserver.StubServer;

/** A given-opportunity link (…/gop/<id>) opened by the user it was given to. */
@RunWith(RobolectricTestRunner.class)
public class GivenOpportunityLinkTest {

    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.signedInAs("ana@example.com", "secret1");
    }

    /** Browse's 45 s countdown runs on a timer thread: stopped so it reaches no later test. */
    @After
    public void stopCountdown() {
        ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState().getOpportunityCountdown().freeze();
    }

    /** Opens the link as Android would: the VIEW intent resolves to ObtetiaActivity through the manifest. */
    private Dialog open(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Resolving through the package manager checks the manifest's intent filter. The activity
        // is then built from the same intent directly, so this assertion is what fails if the link
        // stops reaching ObtetiaActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ObtetiaActivity.class.getName(), target.activityInfo.name);
        activity = Robolectric.buildActivity(ObtetiaActivity.class, view).setup().get();
        // The latest dialog is whichever one the activity showed for the link, either the ready
        // question or the error, and callers tell them apart by the message text.
        AppTestSupport.waitUntil("the given opportunity", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private Fragment shown() {
        // Running the main looper for 100 ms first lets posted fragment changes apply before the
        // root container is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message_textView_dialog)).getText().toString();
    }

    @Test
    public void givenLinkOpensBrowseWithItsOpportunityFirst() {
        Store store = StubServer.store();
        Store.User bruno = store.userByEmail("bruno@example.com");
        Store.Item camera = store.itemsOf(bruno.id).get(0);
        // The link is made at the store for another user's first item, so the signed-in user
        // receives an opportunity that is not their own.
        Dialog ready = open(store.giveOpportunity(bruno, camera.id).url());
        assertEquals(activity.getString(R.string.areYouReady_text_beforeGivenOpportunity), message(ready));
        ready.findViewById(R.id.positive_button_dialog).performClick();
        assertEquals(BrowseOpportunitiesFragment.class, shown().getClass());
        assertFalse(ready.isShowing());
        // An ad may come first while the opportunity's images load; the first item is the camera.
        BrowseOpportunitiesTest.await("the first card", () -> BrowseOpportunitiesTest.state().getCurrentOpportunity() != null
                && BrowseOpportunitiesTest.laidOut(activity));
        // swipeToNextItem moves past ad and loading cards, so the first Item card it reaches must
        // be the given camera.
        assertEquals(camera.title, BrowseOpportunitiesTest.swipeToNextItem(activity).getTitle());
    }

    @Test
    public void unknownLinkShowsTheErrorThenTheMenu() {
        Dialog error = open("https://app.service.example/gop/unknown");
        assertEquals(activity.getString(R.string.givenOpportnityError_text_beforeGivenOpportunity), message(error));
        // An unknown link shows an error dialog with no positive button, so dismissing it is the
        // only way on.
        assertEquals(View.GONE, error.findViewById(R.id.positive_button_dialog).getVisibility());
        error.dismiss();
        assertEquals(MenuFragment.class, shown().getClass());
    }

    @Test
    public void linkThatCannotBeFetchedShowsTheMenu() {
        // With the server stopped the link cannot be fetched, so no dialog is awaited. Each poll
        // of shown() runs the looper for 100 ms, which gives the failure time to reach the menu.
        StubServer.stop();
        activity = Robolectric.buildActivity(ObtetiaActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.service.example/gop/x"))).setup().get();
        AppTestSupport.waitUntil("the menu", () -> shown() instanceof MenuFragment);
    }
}
