/*
 * Reports either a request to pick from the gallery or an obtained picture as a Bitmap.
 */
package com.obtetia.app.contracts.views;

import android.graphics.Bitmap;

public interface CameraFrameFragmentListener {

    public void onPickPictureFromGallery();

    public void onPictureObtained(Bitmap picture);
}
