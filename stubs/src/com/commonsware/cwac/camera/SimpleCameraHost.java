// Stand-in for CWAC-Camera's SimpleCameraHost, a camera device library that no registry serves here.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * A host with plain defaults (back camera, continuous mode, full preview), meant to be
 * subclassed; a picture is not kept unless a subclass saves it.
 */
public class SimpleCameraHost implements CameraHost {
    private final Context context;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    protected boolean useFrontFacingCamera() {
        return false;
    }

    public boolean useSingleShotMode() {
        return false;
    }

    public boolean useFullBleedPreview() {
        return true;
    }

    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public void saveImage(PictureTransaction xact, byte[] image) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    public void onCameraFail(CameraHost.FailureReason reason) {
    }

    public static class Builder {
        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
