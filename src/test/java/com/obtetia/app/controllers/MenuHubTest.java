/*
 * Exercises ObtetiaActivity after signing ana in against StubServer: the menu fragment's
 * reputation stars, level and tips, its icons, the navigation drawer's header and entries, the
 * drawer lock on each screen, and what Back does. Each test builds the activity through start,
 * then reads the fragment in the root container after idling the main looper. opensAndBack always
 * leaves the menu on screen again, so each step starts from it. Swap-ins fetched while visiting
 * the swap-ins screen drive both the menu marker and the drawer's news icon, so those checks
 * depend on the order of visits.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.settings.GlobalAppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The menu hub after sign-in, its five icons, the drawer with its header and entries, Back. */
@RunWith(RobolectricTestRunner.class)
public class MenuHubTest {

    /**
     * Rebuilt by each start call, including the second call in the drawer-lock test; activity
     * always points at the latest build.
     */
    private ActivityController<ObtetiaActivity> controller;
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

    /**
     * Builds and sets up the activity with the given intent, then advances the main looper 100 ms
     * so the first fragment transaction and posted work have run before any lookup.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(ObtetiaActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Blocks until the application data stops fetching the user, then idles the main looper so
     * views filled from that answer are updated before they are read.
     */
    private void waitForTheUser() {
        AppTestSupport.waitUntil("the user", () -> !ObtetiaApplication.getInstance().getApplicationData().isFetchingUser());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles 100 ms first so a pending fragment change has committed, then returns the class of the
     * fragment in the root container; with no fragment there, getClass throws a
     * NullPointerException.
     */
    private Class<?> shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
        return fragment.getClass();
    }

    /**
     * Lock mode of the start-side drawer: the tests expect LOCK_MODE_LOCKED_CLOSED on the menu and
     * LOCK_MODE_UNLOCKED on every other screen.
     */
    private int drawerLock() {
        return ((DrawerLayout) activity.findViewById(R.id.applicationMenu_drawerLayout)).getDrawerLockMode(Gravity.START);
    }

    /** Taps the view, checks the screen it opens, goes Back and checks the menu is there again. */
    private void opensAndBack(int viewId, Class<?> screen) {
        activity.findViewById(viewId).performClick();
        assertEquals(screen, shown());
        activity.onBackPressed();
        assertEquals(MenuFragment.class, shown());
    }

    /**
     * Settings opens as a separate activity for a result, so the check reads the next
     * started-for-result intent instead of the shown fragment, and expects request code 1.
     */
    private void opensSettings(int viewId) {
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
    }

    @Test
    public void menuShowsTheUserAndItsIconsOpenTheScreens() {
        start(new Intent());
        waitForTheUser();
        // A plain intent starts on the menu.
        assertEquals(MenuFragment.class, shown());
        // ana's reputation 4.4 with 8 ratings as the stand-in returns it: the stars fade with low confidence
        assertEquals(0.4 + 0.6 * StubServer.store().userByEmail("ana@example.com").reputationConfidence(),
                activity.findViewById(R.id.reputation_ratingBar_menu).getAlpha(), 0.01);
        // Level text expected for ana's reputation.
        assertEquals(activity.getString(R.string.reputationLevel24_text),
                ((TextView) activity.findViewById(R.id.reputationLevel_textView_menu)).getText().toString());
        List<String> tips = new ArrayList<>();
        // Every page text must be one of the strings whose resource ids key
        // interactionPanelTextsProbabilities; only membership is checked, not order or which tips
        // appear.
        for (int tip : GlobalAppSettings.interactionPanelTextsProbabilities.keySet()) {
            tips.add(activity.getString(tip));
        }
        ViewPager tipsPager = (ViewPager) activity.findViewById(R.id.interactionPanel_viewPager_menu);
        // Only the pages the ViewPager has created as children are checked, and there must be at
        // least one.
        assertTrue(tipsPager.getChildCount() > 0);
        for (int page = 0; page < tipsPager.getChildCount(); page++) {
            TextView tip = (TextView) tipsPager.getChildAt(page).findViewById(R.id.interactionPanelSimpleText_textView_menu);
            assertTrue(tip.getText().toString(), tips.contains(tip.getText().toString()));
        }
        // the new swap-ins marker shows once the swap-ins screen has fetched bruno's proposal to ana
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.newSwapins_imageView_menu).getVisibility());
        opensAndBack(R.id.swapinsIconContainer_linearLayout_menu, SwapinsFragment.class);
        // Visible after the trip to swap-ins, so this check relies on swap-ins being the first
        // screen visited.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newSwapins_imageView_menu).getVisibility());
        opensAndBack(R.id.browseIconContainer_linearLayout_menu, BrowseOpportunitiesFragment.class);
        opensAndBack(R.id.activityIconContainer_linearLayout_menu, MyActivityFragment.class);
        opensAndBack(R.id.myItemsIconContainer_linearLayout_menu, MyItemsFragment.class);
        // Settings comes last because it leaves a started-for-result intent rather than a fragment
        // to go back from.
        opensSettings(R.id.settingsIconContainer_linearLayout_menu);
    }

    @Test
    public void drawerShowsTheUserAndItsEntriesOpenTheScreens() {
        start(new Intent());
        waitForTheUser();
        assertEquals("ana@example.com", ((TextView) activity.findViewById(R.id.email_textView_navigationDrawer)).getText().toString());
        // The item count is formatted with 2, ana's number of items.
        assertEquals(activity.getString(R.string.myItems_textView_text_navigationDrawer, 2),
                ((TextView) activity.findViewById(R.id.myItems_textView_text_navigationDrawer)).getText().toString());
        // Gone at first: nothing has fetched the swap-ins yet in this session.
        assertEquals(View.GONE, activity.findViewById(R.id.news_icon_ImageView_navigationDrawer).getVisibility());
        opensAndBack(R.id.browseIconContainer_linearLayout_navigationDrawer, BrowseOpportunitiesFragment.class);
        opensAndBack(R.id.swapinsIconContainer_linearLayout_navigationDrawer, SwapinsFragment.class);
        opensAndBack(R.id.activityIconContainer_linearLayout_navigationDrawer, MyActivityFragment.class);
        opensAndBack(R.id.myItemsIconContainer_linearLayout_navigationDrawer, MyItemsFragment.class);
        // The drawer's menu entry tapped on the menu itself: Back afterwards still lands on the
        // menu.
        opensAndBack(R.id.menuIconContainer_linearLayout_navigationDrawer, MenuFragment.class);
        opensSettings(R.id.settingsIconContainer_linearLayout_navigationDrawer);
        // the swap-ins fetched on the way reach the header with the next refresh of the user (on resume)
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_icon_ImageView_navigationDrawer).getVisibility());
    }

    @Test
    public void drawerIsLockedOnTheMenuOnlyAndBackRestoresEachScreensSetting() {
        // No waitForTheUser here: the lock and Back checks need only the fragments, not the user's
        // data.
        start(new Intent());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        activity.findViewById(R.id.browseIconContainer_linearLayout_menu).performClick();
        assertEquals(BrowseOpportunitiesFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        // Opened from the drawer, which the browse screen leaves unlocked.
        activity.findViewById(R.id.myItemsIconContainer_linearLayout_navigationDrawer).performClick();
        assertEquals(MyItemsFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        activity.findViewById(R.id.menuIconContainer_linearLayout_navigationDrawer).performClick();
        assertEquals(MenuFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        // Back replays the screens in reverse: MyItems first, then two more presses pass Browse
        // and reach the menu.
        activity.onBackPressed();
        assertEquals(MyItemsFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(MenuFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        // Back on the menu at the root of the stack finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // opened from a swap-ins notification, Back at the root leads to the menu
        start(new Intent("swapinsNotificationAction"));
        // The notification action opens swap-ins directly, with no menu below it.
        assertEquals(SwapinsFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        activity.onBackPressed();
        assertEquals(MenuFragment.class, shown());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        assertTrue(!activity.isFinishing());
    }
}
