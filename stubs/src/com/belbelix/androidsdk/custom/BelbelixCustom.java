// Stand-in for the Belbelix SDK's BelbelixCustom, an ad service that no registry serves here.
package com.belbelix.androidsdk.custom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a plain custom ad for a placement and reports it to the listener from the main thread, as
 * an ad server's answer would be, so the listener may be set after the load is asked for.
 */
public class BelbelixCustom {
    String apiKey;
    boolean sandbox;
    String placementId;
    BelbelixCustomListener listener;

    public BelbelixCustom() {
    }

    public void initWithKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void loadAdForPlacement(Activity activity, String placementId) {
        this.placementId = placementId;
        final CustomAdItem ad = new CustomAdItem(this, "Sample ad", "Learn more",
                plainImage(600, 314, Color.rgb(52, 168, 83)), plainImage(96, 96, Color.rgb(234, 67, 53)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adDidLoad(ad);
            }
        });
    }

    public void setAdListener(BelbelixCustomListener listener) {
        this.listener = listener;
    }

    private static Bitmap plainImage(int width, int height, int color) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        return image;
    }
}
