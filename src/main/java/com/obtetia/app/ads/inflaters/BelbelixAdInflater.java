/*
 * Inflates the layout unattached, looks up each view whose id the binder supplies, and copies
 * headline, image, icon and call-to-action from the SDK item into the views it finds. It then
 * hands the whole view to the SDK with bindView. Ids the binder leaves null, and ids not found in
 * the layout, are skipped.
 */
package com.obtetia.app.ads.inflaters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.androidsdk.custom.CustomAdItem;
import com.obtetia.app.ads.AdContentBinder;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.BelbelixAd;

/**
 * Fills a caller-supplied layout from an Belbelix ad and sets up click reporting.
 */
public class BelbelixAdInflater extends AbstractAdInflater {

    public BelbelixAdInflater(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View inflate(Ad ad, int adViewResourceId, ViewGroup rootView, AdContentBinder binder) {

        // Throws ClassCastException if the ad is not an BelbelixAd.
        final CustomAdItem belbelixNativeAd = ((BelbelixAd)ad).getNativeBelbelixAd();

        // attachToRoot is false: rootView only supplies layout parameters, and the caller is left
        // to add the view.
        View adView = getInflater().inflate(adViewResourceId, rootView, false);

        Integer headlineTextViewResourceId = binder.getHeadlineTextViewResourceId();
        Integer mainImageResourceId = binder.getMainImageImageViewResourceId();
        Integer adIconImageResourceId = binder.getIconImageImageViewResourceId();
        Integer adCTAViewResourceId = binder.getCTATextViewResourceId();

        TextView adHeadline = null;
        ImageView adMainImage = null;
        ImageView adIconImage = null;
        TextView adCTAView = null;

        // findViewById gives null for an id missing from this layout, which the checks below skip;
        // a view of another widget type makes the cast throw.
        if (headlineTextViewResourceId != null) {
            adHeadline = (TextView) adView.findViewById(headlineTextViewResourceId);
        }
        if (mainImageResourceId != null) {
            adMainImage = (ImageView) adView.findViewById(mainImageResourceId);
        }
        if (adIconImageResourceId != null) {
            adIconImage = (ImageView) adView.findViewById(adIconImageResourceId);
        }
        if (adCTAViewResourceId != null) {
            adCTAView = (TextView) adView.findViewById(adCTAViewResourceId);
        }

        // Headline and main image are set even when the ad's value is null, clearing the
        // placeholder.
        if (adHeadline != null) {
            adHeadline.setText(belbelixNativeAd.getHeadline());
        }

        if (adMainImage != null) {
            adMainImage.setImageBitmap(belbelixNativeAd.getImage());
        }

        // The icon is set only when the ad has one, so the layout's own icon stays otherwise.
        if (belbelixNativeAd.getIcon() != null && adIconImage != null) {
            adIconImage.setImageBitmap(belbelixNativeAd.getIcon());
        }

        // If the binder gives no CTA id, no click listener is set here at all.
        if (adCTAView != null) {
            View.OnClickListener belbelixAdClickNotifier = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    belbelixNativeAd.handleClick();
                }
            };
            // Null or empty CTA text counts as no CTA. GONE removes the view from layout, and the
            // main image becomes the click target, but only if it was found.
            if (belbelixNativeAd.getCTAText() != null && !belbelixNativeAd.getCTAText().isEmpty()) {
                adCTAView.setText(belbelixNativeAd.getCTAText());
                adCTAView.setOnClickListener(belbelixAdClickNotifier); // notify click depending on click on the CTA button
            } else { // CTA is not available
                adCTAView.setVisibility(View.GONE);
                if (adMainImage != null) {
                    adMainImage.setOnClickListener(belbelixAdClickNotifier); // notify ad click on main image click tap
                }
            }
        }

        // Called after the views are filled, on the whole inflated view.
        belbelixNativeAd.bindView(adView);

        return adView;

    }

}
