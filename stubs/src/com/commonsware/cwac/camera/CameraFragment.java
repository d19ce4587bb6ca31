// Stand-in for CWAC-Camera's CameraFragment, a camera device library that no registry serves here.
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

/**
 * A camera with a plain preview view. A picture is a plain landscape JPEG of 1600x1200, as a back
 * camera gives; it and each focus reach the host from the main thread, after the call that asked
 * for them.
 */
public class CameraFragment extends Fragment {
    private static final int PICTURE_WIDTH = 1600;
    private static final int PICTURE_HEIGHT = 1200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraHost host;
    private final Runnable focus = new Runnable() {
        @Override
        public void run() {
            host.onAutoFocus(true, null);
        }
    };

    public void setHost(CameraHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(inflater.getContext());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    public void takePicture(final PictureTransaction xact) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.rgb(120, 144, 156));
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                picture.recycle();
                xact.host.saveImage(xact, jpeg.toByteArray());
            }
        });
    }

    /**
     * A focus that has not reported yet is dropped.
     */
    public void cancelAutoFocus() {
        handler.removeCallbacks(focus);
    }

    public void autoFocus() {
        handler.post(focus);
    }
}
