/*
 * Reports the Bitmap that was removed from an image frame.
 */
package com.obtetia.app.contracts.views;

import android.graphics.Bitmap;

public interface ImageFrameFragmentListener {

    public void onImageRemoved(Bitmap image);
}
