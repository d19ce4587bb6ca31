/*
 * Tests an ad card on the browse screen. The test signs ana in, opens browsing as a returning
 * user, waits for the opportunities, and swipes once if the current card is not an AdReference. It
 * reads the ad's title and its call to action from the two pagers, clicks the call to action and
 * checks the provider's click count. After one more swipe it checks that AdReferenceManager no
 * longer returns the ad. BrowseOpportunitiesTest supplies touch, settle and laidOut.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.adsdk.sdk.nativeads.NativeAd;
import com.belbelix.androidsdk.custom.CustomAdItem;
import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.ads.AdReferenceManager;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.ads.ads.BelbelixAd;
import com.obtetia.app.ads.ads.MobFoxAd;
import com.obtetia.app.models.application.BrowseOpportunitiesState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An ad card among the opportunities while browsing; its call to action reaches the provider. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAdsTest {

    /**
     * Any ad that is not a BelbelixAd is cast to MobFoxAd, so an ad of a third type would throw
     * here.
     */
    private static int clicks(Ad ad) {
        if (ad instanceof BelbelixAd) {
            CustomAdItem item = ((BelbelixAd) ad).getNativeBelbelixAd();
            return item.getClicks();
        }
        NativeAd nativeAd = ((MobFoxAd) ad).getNativeMobFoxAd();
        return nativeAd.getClicks();
    }

    /** The view with that id in the page of the pager that shows the current card. */
    private static View shown(ObtetiaActivity activity, int pagerId, int viewId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A ViewPager keeps pages beside the one shown, and the shown page is the one whose
            // left edge equals the scroll offset. For example, with 480 px pages and no margin,
            // item 2 sits at scroll 960 and is the page whose left is 960.
            if (page.findViewById(viewId) != null && page.getLeft() == pager.getScrollX()) {
                return page.findViewById(viewId);
            }
        }
        return null;
    }

    /** Swipes the top card away as the user's fling does (both pagers move). */
    private static void swipe(ObtetiaActivity activity) {
        ViewPager otherSide = (ViewPager) activity.findViewById(R.id.otherSide_viewPager_browseOpportunities);
        ViewPager userSide = (ViewPager) activity.findViewById(R.id.userSide_viewPager_browseOpportunities);
        BrowseOpportunitiesTest.touch(otherSide);
        // The two pagers move in opposite directions: the other side goes forward one page and the
        // user side goes back one.
        otherSide.setCurrentItem(otherSide.getCurrentItem() + 1, true);
        userSide.setCurrentItem(userSide.getCurrentItem() - 1, true);
        BrowseOpportunitiesTest.settle(activity);
    }

    @Test
    public void adCardShownWhileBrowsingAndItsClickReachesProvider() {
        AppTestSupport.startServer();
        AppTestSupport.signedInAs("ana@example.com", "secret1");
        ActivityController<ObtetiaActivity> controller = Robolectric.buildActivity(ObtetiaActivity.class).setup();
        ObtetiaActivity activity = controller.get();
        AppTestSupport.waitUntil("profile", () -> !ObtetiaApplication.getInstance().getApplicationData().isFetchingUser());
        // A returning user: no swipe-to-start card first.
        ObtetiaApplication.getInstance().getUserData().setFirstOpportunityPopped(true);
        activity.findViewById(R.id.browseIconContainer_linearLayout_menu).performClick();
        BrowseOpportunitiesState state = ObtetiaApplication.getInstance().getApplicationData().getBrowseOpportunitiesState();
        // Waits both for a next opportunity and for the pagers to be laid out, since shown() reads
        // page positions.
        AppTestSupport.waitUntil("opportunities shown", () -> state.getNextOpportunity() != null && BrowseOpportunitiesTest.laidOut(activity));

        // The display starts with the first opportunity ready; the others' images still load, so the pool's ad comes next.
        if (!(state.getCurrentOpportunity().getOtherSideContent() instanceof AdReference)) {
            swipe(activity);
        }
        AdReference reference = (AdReference) state.getCurrentOpportunity().getOtherSideContent();
        AdReferenceManager references = ObtetiaApplication.getInstance().getAdsReferenceManager();
        // The ad is looked up before the click so that its click count can be read afterwards.
        Ad ad = references.getAd(reference);

        assertEquals("Sample ad", ((TextView) shown(activity, R.id.otherSide_viewPager_browseOpportunities,
                R.id.adTitle_textView_browseOpportunities)).getText().toString());
        TextView callToAction = (TextView) shown(activity, R.id.userSide_viewPager_browseOpportunities, R.id.clickAd_button_browseOpportunities);
        assertEquals("Learn more", callToAction.getText().toString());
        callToAction.performClick();
        // Exactly one click must have reached the provider's ad object.
        assertEquals(1, clicks(ad));

        swipe(activity);
        // Once its card has been swiped away, the reference no longer resolves to an ad.
        assertNull(references.getAd(reference));
        // Leaving the app ends the screen, so its countdown posts nothing into later tests.
        controller.pause().stop().destroy();
    }
}
