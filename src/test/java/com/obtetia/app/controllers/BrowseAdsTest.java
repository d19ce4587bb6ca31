package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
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
import com.obtetia.app.models.entities.OpportunitySideContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J28: an ad card among the opportunities while browsing; its call to action reaches the provider. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAdsTest {

    private static int clicks(Ad ad) {
        if (ad instanceof BelbelixAd) {
            CustomAdItem item = ((BelbelixAd) ad).getNativeBelbelixAd();
            return item.getClicks();
        }
        NativeAd nativeAd = ((MobFoxAd) ad).getNativeMobFoxAd();
        return nativeAd.getClicks();
    }

    /** The page of the pager made for the ad. */
    private static View cardOf(ObtetiaActivity activity, ViewPager pager, AdReference reference) {
        Fragment browse = activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
        for (Fragment fragment : browse.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getView() != null && fragment.getView().getParent() == pager) {
                OpportunitySideContent content = ((OpportunitySideFragment) fragment).getContent();
                if (content instanceof AdReference && ((AdReference) content).getReferenceNumber() == reference.getReferenceNumber()) {
                    return fragment.getView();
                }
            }
        }
        return null;
    }

    /** Both cards move to the next page, then the finger lifts and the pagers settle. */
    private static void swipe(ViewPager otherSide, ViewPager userSide) {
        otherSide.setCurrentItem(otherSide.getCurrentItem() + 1, false);
        userSide.setCurrentItem(userSide.getCurrentItem() + 1, false);
        otherSide.beginFakeDrag();
        otherSide.endFakeDrag();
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
        AppTestSupport.waitUntil("opportunities shown", () -> state.getNextOpportunity() != null);

        // The display starts with the first opportunity ready; the others' images still load, so the pool's ad comes next.
        ViewPager otherSide = (ViewPager) activity.findViewById(R.id.otherSide_viewPager_browseOpportunities);
        ViewPager userSide = (ViewPager) activity.findViewById(R.id.userSide_viewPager_browseOpportunities);
        if (!(state.getCurrentOpportunity().getOtherSideContent() instanceof AdReference)) {
            swipe(otherSide, userSide);
        }
        AdReference reference = (AdReference) state.getCurrentOpportunity().getOtherSideContent();
        AdReferenceManager references = ObtetiaApplication.getInstance().getAdsReferenceManager();
        Ad ad = references.getAd(reference);

        View card = cardOf(activity, otherSide, reference);
        assertEquals("Sample ad", ((TextView) card.findViewById(R.id.adTitle_textView_browseOpportunities)).getText().toString());
        TextView callToAction = (TextView) cardOf(activity, userSide, reference).findViewById(R.id.clickAd_button_browseOpportunities);
        assertEquals("Learn more", callToAction.getText().toString());
        callToAction.performClick();
        assertEquals(1, clicks(ad));

        swipe(otherSide, userSide);
        assertNull(references.getAd(reference));
        // Leaving the app ends the screen, so its countdown posts nothing into later tests.
        controller.pause().stop().destroy();
    }
}
