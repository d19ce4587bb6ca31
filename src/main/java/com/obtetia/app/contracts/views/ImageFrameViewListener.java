/*
 * Asks to remove the given Bitmap; ImageFrameFragmentListener uses the same argument type.
 */
package com.obtetia.app.contracts.views;

import android.graphics.Bitmap;

public interface ImageFrameViewListener {

    public void onRemoveImage(Bitmap image);
}
