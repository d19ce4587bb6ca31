package com.obtetia.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font of the assets once and hands out the same Typeface afterwards.
 */
public class FontCache {
    private static Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static synchronized Typeface getFont(String assetName, Context context) {
        Typeface typeface = fonts.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            fonts.put(assetName, typeface);
        }
        return typeface;
    }
}
