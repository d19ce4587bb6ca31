// Stand-in for MobFox's NativeAdListener, an ad service that no registry serves here.
package com.adsdk.sdk.nativeads;

/**
 * Hears what happens to a requested native ad.
 */
public interface NativeAdListener {
    void adLoaded(NativeAd ad);

    void adFailedToLoad();

    void impression();

    void adClicked();
}
