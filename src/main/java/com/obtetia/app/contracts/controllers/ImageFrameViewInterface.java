/*
 * Image frame view contract: set an ImageFrameViewListener and a Bitmap, then call update, which
 * takes no arguments.
 */
package com.obtetia.app.contracts.controllers;

import android.graphics.Bitmap;

import com.obtetia.app.contracts.views.ImageFrameViewListener;

public interface ImageFrameViewInterface {

    public void setListener(ImageFrameViewListener listener);

    public void setImage(Bitmap image);

    public void update();
}
