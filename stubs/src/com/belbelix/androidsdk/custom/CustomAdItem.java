// Stand-in for the Belbelix SDK's CustomAdItem, an ad service that no registry serves here.
package com.belbelix.androidsdk.custom;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A loaded custom ad: a headline, a call to action and plain images. Binding its view counts as an
 * impression and each click is recorded; both are reported to the ad's listener.
 */
public class CustomAdItem {
    private final BelbelixCustom source;
    private final String headline;
    private final String ctaText;
    private final Bitmap image;
    private final Bitmap icon;
    private int clicks;

    CustomAdItem(BelbelixCustom source, String headline, String ctaText, Bitmap image, Bitmap icon) {
        this.source = source;
        this.headline = headline;
        this.ctaText = ctaText;
        this.image = image;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public Bitmap getImage() {
        return image;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getCTAText() {
        return ctaText;
    }

    /** The clicks this ad has had. */
    public int getClicks() {
        return clicks;
    }

    public void handleClick() {
        clicks++;
        source.listener.onAdClick(source.placementId);
    }

    public void bindView(View view) {
        source.listener.onAdImpression(source.placementId);
    }
}
