/*
 * Each fetchAd call builds a fresh SDK custom-ad object, configures it with the subclass's key and
 * placement, starts loading against the current Activity, and registers this factory as its
 * listener. Results return through the callbacks below, which forward to AdFactory's listeners.
 * Subclasses supply only the two identifier strings.
 */
package com.obtetia.app.ads.factories;

import android.app.Activity;

import com.belbelix.androidsdk.custom.BelbelixCustom;
import com.belbelix.androidsdk.custom.BelbelixCustomListener;
import com.belbelix.androidsdk.custom.CustomAdItem;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.BelbelixAd;
import com.obtetia.app.utils.Log;

/**
 * Requests Belbelix native ads and acts as the SDK listener. Loaded ads are wrapped in
 * BelbelixAd; every failure is passed on to the listeners.
 */
public abstract class BelbelixAdFactory extends AdFactory implements BelbelixCustomListener {

    public BelbelixAdFactory(Activity activity) {
        super(activity);
    }

    @Override
    public void fetchAd() {
        // The SDK object is kept only in a local, so this class holds no handle to earlier
        // requests.
        BelbelixCustom myAd = new BelbelixCustom();
        myAd.initWithKey(getBelbelixAPIKey());
        // With sandbox off, requests are made for live ads.
        myAd.setSandbox(false);
        myAd.loadAdForPlacement(getActivity(), getBelbelixPlacementId());
        myAd.setAdListener(this);
    }

    public abstract String getBelbelixAPIKey();
    public abstract String getBelbelixPlacementId();

    // ==========================================================
    // BelbelixCustomListener
    // ==========================================================


    @Override
    public void adDidLoad(CustomAdItem customAdItem) {
        Log.d("AdsPool", "BelbeLix Ad was Loaded");
        Ad ad = new BelbelixAd(customAdItem);
        notifyListenersOnAdRequestSuccessful(ad);
    }

    @Override
    public void onAdImpression(String s) {
        // Impressions and clicks are only logged; listeners are not told.
        Log.d("AdsPool", "Belbelix onAdImpression()");
    }

    @Override
    public void onAdClick(String s) {
        Log.d("AdsPool", "Belbelix onAdClick()");
    }

    @Override
    public void adDidNotLoad(String s) {
        Log.d("AdsPool", "BelbeLix Ad was not Loaded");
        // The SDK's reason string reaches listeners unchanged.
        notifyListenersOnAdRequestFailed(s);
    }

    @Override
    public void adDidFailToLoad(Exception e) {
        Log.d("AdsPool", "BelbeLix Ad failed to Load");
        // The exception itself is not forwarded; listeners get the fixed text "Unknown reason".
        notifyListenersOnAdRequestFailed("Unknown reason");
    }

    @Override
    public void userWillLeaveApp() {
    }

}
