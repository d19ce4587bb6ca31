/*
 * Camera view contract: after setListener, a controller signals picture capture and auto-focus as
 * before-and-after pairs and switches flash on or off.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.CameraFrameViewListener;

public interface CameraFrameViewInterface {

    public void setListener(CameraFrameViewListener listener);

    public void onTakePicture();

    public void onPictureTaken();

    public void aboutToAutoFocus();

    public void autoFocusDone();

    public void enableFlash();

    public void disableFlash();


}
