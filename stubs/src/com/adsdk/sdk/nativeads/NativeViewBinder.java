// Stand-in for MobFox's NativeViewBinder, an ad service that no registry serves here.
package com.adsdk.sdk.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * Says which layout shows an ad and which of its views shows each asset.
 */
public class NativeViewBinder {
    final int layoutId;
    final Map<String, Integer> textAssetViews = new HashMap<String, Integer>();
    final Map<String, Integer> imageAssetViews = new HashMap<String, Integer>();

    public NativeViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public void bindTextAsset(String asset, int viewId) {
        textAssetViews.put(asset, viewId);
    }

    public void bindImageAsset(String asset, int viewId) {
        imageAssetViews.put(asset, viewId);
    }
}
