// Stand-in for CWAC-Camera's CameraHost, a camera device library that no registry serves here.
package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * What a CameraFragment asks of its host: where a picture goes and what follows a focus.
 */
public interface CameraHost {

    /**
     * Why the camera failed. The stand-in camera never fails.
     */
    enum FailureReason {
    }

    void saveImage(PictureTransaction xact, byte[] image);

    void onAutoFocus(boolean success, Camera camera);
}
