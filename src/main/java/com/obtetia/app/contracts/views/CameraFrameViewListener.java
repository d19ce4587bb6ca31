/*
 * Camera view events: picture taken, gallery pick, flash state change and single tap.
 */
package com.obtetia.app.contracts.views;

public interface CameraFrameViewListener {

    public void onTakePicture();

    public void onSelectImageFromGallery();

    public void onFlashModeChanged(boolean isOn);

    public void onSingleTapOnCamera();

}
