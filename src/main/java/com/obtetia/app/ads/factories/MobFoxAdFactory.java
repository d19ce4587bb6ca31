/*
 * Requests MobFox native ads through NativeAdManager. Each loaded ad is wrapped in a MobFoxAd
 * together with the manager that fetched it, because the inflater later needs that manager to
 * build the view. fetchAd reads the publisher id, then builds the manager and issues the request
 * on the UI thread, so getActivity must be non-null when fetchAd is called. Failures, impressions
 * and clicks from a request are routed to this factory's own listener methods.
 */
package com.obtetia.app.ads.factories;

import android.app.Activity;

import com.adsdk.sdk.nativeads.NativeAd;
import com.adsdk.sdk.nativeads.NativeAdListener;
import com.adsdk.sdk.nativeads.NativeAdManager;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.MobFoxAd;
import com.obtetia.app.utils.Log;

public abstract class MobFoxAdFactory extends AdFactory implements NativeAdListener {

    /**
     * Set on the UI thread by each fetch, so it holds the manager of the most recently started
     * request.
     */
    private NativeAdManager nativeAdManager;

    public MobFoxAdFactory(Activity activity) {
        super(activity);
    }

    @Override
    public void fetchAd() {

        // Read on the calling thread before posting, so the subclass method is not called on the
        // UI thread.
        final String publisherID = getMobFoxPublisherId();
        // The anonymous listener declares methods with the same names, so unqualified calls inside
        // it would call itself; this alias reaches the factory's versions.
        final MobFoxAdFactory factory = this;
        getActivity().runOnUiThread (new Runnable() {
            public void run() {
                // Each fetch gets its own listener, so a loaded ad is paired with the manager that
                // fetched it even when a newer fetch has replaced the field.
                final NativeAdManager[] requestManager = new NativeAdManager[1];
                // The listener is built before its manager exists, so it reads the manager through
                // the one-element array filled in just below.
                NativeAdListener requestListener = new NativeAdListener() {
                    @Override
                    public void adLoaded(NativeAd nativeAd) {
                        Log.d("AdsPool", "MobFox Ad was Loaded");
                        Ad ad = new MobFoxAd(nativeAd, requestManager[0]);
                        notifyListenersOnAdRequestSuccessful(ad);
                    }

                    @Override
                    public void adFailedToLoad() {
                        factory.adFailedToLoad();
                    }

                    @Override
                    public void impression() {
                        factory.impression();
                    }

                    @Override
                    public void adClicked() {
                        factory.adClicked();
                    }
                };
                requestManager[0] = new NativeAdManager(getActivity(), "http://my.mobfox.com/request.php", true, publisherID, requestListener, null);
                nativeAdManager = requestManager[0];
                nativeAdManager.requestAd();
            }
        });

    }

    public abstract String getMobFoxPublisherId();


    // ==========================================================
    // NativeAdListener
    // ==========================================================
    @Override
    public void adLoaded(NativeAd nativeAd) {
        Log.d("AdsPool", "MobFox Ad was Loaded");
        // Pairs the ad with whatever manager the field holds when this callback runs.
        Ad ad = new MobFoxAd(nativeAd, nativeAdManager);
        notifyListenersOnAdRequestSuccessful(ad);
    }

    @Override
    public void adFailedToLoad() {
        Log.d("AdsPool","MobFox Ad failed to Load");
        // The callback carries no reason, so listeners get a fixed message.
        notifyListenersOnAdRequestFailed("Unknown reason");
    }

    @Override
    public void impression() {
        Log.d("AdsPool","MobFox impression()");
    }

    @Override
    public void adClicked() {
        Log.d("AdsPool","MobFox adClicked()");
    }

}
