// Stand-in for the Belbelix SDK's BelbelixCustomListener, an ad service that no registry serves here.
package com.belbelix.androidsdk.custom;

/**
 * Hears what happens to a requested custom ad.
 */
public interface BelbelixCustomListener {
    void adDidLoad(CustomAdItem customAdItem);

    void onAdImpression(String placementId);

    void onAdClick(String placementId);

    void adDidNotLoad(String reason);

    void adDidFailToLoad(Exception exception);

    void userWillLeaveApp();
}
