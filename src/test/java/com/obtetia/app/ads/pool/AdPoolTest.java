/*
 * Tests AdPool inside a Robolectric activity. A helper builds a PoolConfiguration from one weight
 * for each of the two providers and a pool size, and pop drains the pool while running the main
 * looper so that refills can arrive. The last test turns on NativeAdManager's static no-fill
 * switch, so the @After hook turns it off again before any later test runs.
 */
package com.obtetia.app.ads.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsdk.sdk.nativeads.NativeAdManager;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.BelbelixAd;
import com.obtetia.app.ads.ads.MobFoxAd;
import com.obtetia.app.ads.factories.AdFactoryIdentifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The ad pool's rules: its size, its configuration, the provider picked by weight and fail rate, the refill. */
@RunWith(RobolectricTestRunner.class)
public class AdPoolTest {

    /**
     * The activity is taken through its full setup and serves only as the context each pool is
     * built with.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void refill() {
        NativeAdManager.setNoFill(false);
    }

    /**
     * Builds an EnumMap with exactly two entries, BELBELIX and MOBFOX, so each test sets both
     * shares.
     */
    private static PoolConfiguration configuration(int belbelixWeight, int mobFoxWeight, int size) throws PoolConfigurationException {
        Map<AdFactoryIdentifier, Integer> weights = new EnumMap<>(AdFactoryIdentifier.class);
        weights.put(AdFactoryIdentifier.BELBELIX, belbelixWeight);
        weights.put(AdFactoryIdentifier.MOBFOX, mobFoxWeight);
        return new PoolConfiguration(weights, size);
    }

    /** Pops until count ads came, pausing when the pool is empty (each pop schedules one refill check). */
    private static List<Ad> pop(AdPool pool, int count) throws InterruptedException {
        List<Ad> ads = new ArrayList<>();
        // Each try first runs the main looper so that posted refill work can deliver ads. With 40
        // tries and a 500 ms sleep after each empty pop, the helper waits about 20 seconds at most
        // before the count check fails.
        for (int tries = 0; ads.size() < count && tries < 40; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Ad ad = pool.popAd();
            if (ad != null) {
                ads.add(ad);
            } else {
                Thread.sleep(500);
            }
        }
        assertEquals(count, ads.size());
        return ads;
    }

    @Test
    public void sizeOutsideThreeToTwentyIsTakenAsTenAndNullWeightsAreRefused() throws Exception {
        // Worked bounds: 3 and 20 are kept as given, so both ends are inclusive, while 2 and 21
        // fall outside the range and read back as 10.
        assertEquals(3, new AdPool(activity, configuration(1, 1, 3)).getPoolMinimumSize());
        assertEquals(20, new AdPool(activity, configuration(1, 1, 20)).getPoolMinimumSize());
        assertEquals(10, new AdPool(activity, configuration(1, 1, 2)).getPoolMinimumSize());
        assertEquals(10, new AdPool(activity, configuration(1, 1, 21)).getPoolMinimumSize());
        try {
            // The try covers both constructors, so the test passes whether PoolConfiguration or
            // AdPool throws the exception.
            new AdPool(activity, new PoolConfiguration(null, 3));
            fail("null weights accepted");
        } catch (PoolConfigurationException expected) {
        }
    }

    @Test
    public void providerIsPickedByWeightAndPoppedAdsAreRefilled() throws Exception {
        // Weights 0 and 1 with size 3, and six pops. That is more ads than the pool holds, so at
        // least three of them must come from refills, and every one must be MobFox.
        AdPool pool = new AdPool(activity, configuration(0, 1, 3));
        for (Ad ad : pop(pool, 6)) {
            assertTrue(ad instanceof MobFoxAd);
        }
    }

    @Test
    public void failingProviderLosesItsShareToTheOther() throws Exception {
        // Set before the pool is built so that the first fill already meets it. The test expects
        // all three ads from Belbelix even though its weight is 0.
        NativeAdManager.setNoFill(true);
        AdPool pool = new AdPool(activity, configuration(0, 1, 3));
        for (Ad ad : pop(pool, 3)) {
            assertTrue(ad instanceof BelbelixAd);
        }
    }
}
