// Stand-in for MobFox's NativeAd, an ad service that no registry serves here.
package com.adsdk.sdk.nativeads;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded native ad: its text and image assets by name, and the clicks it has had.
 */
public class NativeAd {
    final Map<String, String> textAssets = new HashMap<String, String>();
    final Map<String, Bitmap> imageAssets = new HashMap<String, Bitmap>();
    int clicks;

    NativeAd() {
    }

    /** The clicks this ad has had. */
    public int getClicks() {
        return clicks;
    }
}
