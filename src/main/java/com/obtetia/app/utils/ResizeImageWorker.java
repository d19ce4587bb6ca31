/*
 * Background task that resizes a bitmap off the main thread, then sets it on the image view and
 * notifies an optional listener.
 */
package com.obtetia.app.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;

import java.net.URL;

public class ResizeImageWorker extends AsyncTask<URL, Integer, Bitmap> {

    ControllableBitmapNetworkImageView imageView;
    Bitmap unresizedBitmap;
    ResizeWorkCompletedListener resizeWorkListener;

    public ResizeImageWorker(ControllableBitmapNetworkImageView imageView, Bitmap unresizedBitmap,
                             ResizeWorkCompletedListener resizeWorkListener){
        this.imageView = imageView;
        this.unresizedBitmap = unresizedBitmap;
        this.resizeWorkListener = resizeWorkListener;
    }

    /**
     * The URL parameters are ignored, and the work uses only the bitmap given to the constructor
     * with the fixed size argument 511.
     */
    protected Bitmap doInBackground(URL... params) {

        return ImageUtils.getResizedBitmap(unresizedBitmap, 511);
    }

    /**
     * Runs on the main thread. The image view is set before the original reference is dropped and
     * before the listener is called.
     */
    protected void onPostExecute(Bitmap result) {
        imageView.setLocalImageBitmap(result);
        unresizedBitmap = null;
        if(resizeWorkListener!=null){
            resizeWorkListener.onResizeWorkCompleted();
        }

    }

    public interface ResizeWorkCompletedListener{
        public void onResizeWorkCompleted();
    }
}
