// Stand-in for MobFox's NativeAdManager, an ad service that no registry serves here.
package com.adsdk.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Loads a plain ad (a headline, a call to action and plain solid-colour images) and reports it to
 * the listener from the main thread, as an ad server's answer would be; a click on the ad's view
 * or on its call-to-action view is recorded on the ad and reported. While the server is set to have
 * no fill, each request is reported as failed instead.
 */
public class NativeAdManager {
    private static boolean noFill;

    private final Context context;
    private final NativeAdListener listener;

    public NativeAdManager(Context context, String requestUrl, boolean includeLocation, String publisherId,
                           NativeAdListener listener, List<String> adTypes) {
        this.context = context;
        this.listener = listener;
    }

    /** Whether the ad server has no ad to give (set by tests): each request then fails. */
    public static void setNoFill(boolean noFill) {
        NativeAdManager.noFill = noFill;
    }

    public void requestAd() {
        if (noFill) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.adFailedToLoad();
                }
            });
            return;
        }
        final NativeAd ad = new NativeAd();
        ad.textAssets.put("headline", "Sample ad");
        ad.textAssets.put("cta", "Learn more");
        ad.imageAssets.put("main", plainImage(600, 314, Color.rgb(66, 133, 244)));
        ad.imageAssets.put("icon", plainImage(96, 96, Color.rgb(251, 188, 5)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adLoaded(ad);
            }
        });
    }

    public View getNativeAdView(final NativeAd ad, NativeViewBinder binder) {
        View adView = LayoutInflater.from(context).inflate(binder.layoutId, null);
        for (Map.Entry<String, Integer> entry : binder.textAssetViews.entrySet()) {
            TextView textView = (TextView) adView.findViewById(entry.getValue());
            if (textView != null) {
                textView.setText(ad.textAssets.get(entry.getKey()));
            }
        }
        for (Map.Entry<String, Integer> entry : binder.imageAssetViews.entrySet()) {
            ImageView imageView = (ImageView) adView.findViewById(entry.getValue());
            if (imageView != null) {
                imageView.setImageBitmap(ad.imageAssets.get(entry.getKey()));
            }
        }
        View.OnClickListener clickRecorder = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.clicks++;
                listener.adClicked();
            }
        };
        adView.setOnClickListener(clickRecorder);
        Integer ctaViewId = binder.textAssetViews.get("cta");
        if (ctaViewId != null && adView.findViewById(ctaViewId) != null) {
            adView.findViewById(ctaViewId).setOnClickListener(clickRecorder);
        }
        listener.impression();
        return adView;
    }

    private static Bitmap plainImage(int width, int height, int color) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        return image;
    }
}
