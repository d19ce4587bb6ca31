package com.obtetia.app.ads.ads;

import com.belbelix.androidsdk.custom.CustomAdItem;

/**
 * Wraps the Belbelix SDK item so it can be handled as an Ad.
 */
public class BelbelixAd implements Ad {
    private CustomAdItem nativeBelbelixAd;

    public BelbelixAd(CustomAdItem nativeBelbelixAd) {
        this.nativeBelbelixAd = nativeBelbelixAd;
    }

    public CustomAdItem getNativeBelbelixAd() {
        return nativeBelbelixAd;
    }
}
