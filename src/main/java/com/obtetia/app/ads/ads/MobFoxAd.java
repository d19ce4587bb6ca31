/*
 * Wraps a MobFox native ad together with a NativeAdManager, storing both as given and returning
 * them through getters, so the pair can be handled as an Ad.
 */
package com.obtetia.app.ads.ads;

import com.adsdk.sdk.nativeads.NativeAd;
import com.adsdk.sdk.nativeads.NativeAdManager;

public class MobFoxAd implements Ad {
    private NativeAd nativeMobFoxAd;
    private NativeAdManager nativeAdManager;

    public MobFoxAd(NativeAd nativeMobFoxAd, NativeAdManager nativeAdManager) {
        this.nativeMobFoxAd = nativeMobFoxAd;
        this.nativeAdManager = nativeAdManager;
    }

    public NativeAd getNativeMobFoxAd() {
        return nativeMobFoxAd;
    }

    public NativeAdManager getNativeAdManager() {
        return nativeAdManager;
    }
}
