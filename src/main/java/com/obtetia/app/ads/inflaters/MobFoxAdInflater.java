/*
 * Builds the MobFox view by describing the layout to the SDK. A NativeViewBinder maps the asset
 * names headline, main, icon and cta to the binder's view ids, and the manager stored in the
 * MobFoxAd inflates and fills the layout. When no CTA id is given, the ad view and its direct
 * children get click listeners that do nothing.
 */
package com.obtetia.app.ads.inflaters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.sdk.nativeads.NativeAd;
import com.adsdk.sdk.nativeads.NativeAdManager;
import com.adsdk.sdk.nativeads.NativeViewBinder;
import com.obtetia.app.ads.AdContentBinder;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.MobFoxAd;

public class MobFoxAdInflater extends AbstractAdInflater {

    public MobFoxAdInflater(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public View inflate(Ad ad, int adViewResourceId, ViewGroup rootView, AdContentBinder binder) {
        // Both casts throw ClassCastException if the ad is not a MobFoxAd.
        NativeAd mobFoxNativeAd = ((MobFoxAd)ad).getNativeMobFoxAd();
        NativeAdManager nativeAdManager = ((MobFoxAd)ad).getNativeAdManager();
        // Only ids the binder provides are mapped; the SDK matches assets by these name strings.
        NativeViewBinder bigNativeAdBinder = new NativeViewBinder(adViewResourceId);
        Integer headlineTextViewResourceId = binder.getHeadlineTextViewResourceId();
        Integer mainImageResourceId = binder.getMainImageImageViewResourceId();
        Integer adIconImageResourceId = binder.getIconImageImageViewResourceId();
        Integer adCTAViewResourceId = binder.getCTATextViewResourceId();

        if (headlineTextViewResourceId != null) {
            bigNativeAdBinder.bindTextAsset("headline", binder.getHeadlineTextViewResourceId());
        }
        if (mainImageResourceId != null) {
            bigNativeAdBinder.bindImageAsset("main", binder.getMainImageImageViewResourceId());
        }
        if (adIconImageResourceId != null) {
            bigNativeAdBinder.bindImageAsset("icon", binder.getIconImageImageViewResourceId());
        }
        if (adCTAViewResourceId != null) {
            bigNativeAdBinder.bindTextAsset("cta", binder.getCTATextViewResourceId());
        }

        // The SDK creates this view from adViewResourceId, so getInflater is not used here.
        View adView = nativeAdManager.getNativeAdView(mobFoxNativeAd, bigNativeAdBinder);

        if (adCTAViewResourceId == null) {  // When no CTA view is bound, swallow clicks on the whole ad
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing on click
                }
            });
            // Also swallow clicks on each direct child view of the ad
            for (int i = 0; i < ((ViewGroup)adView).getChildCount(); i++) {
                View nextChild = ((ViewGroup)adView).getChildAt(i);
                nextChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing on click
                    }
                });
            }
        }
        return adView;
    }

}
