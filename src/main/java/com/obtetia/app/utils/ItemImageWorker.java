package com.obtetia.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.net.URL;

/**
 * Takes care of converting/generating the 2 different bitmaps required for an Item (normal profile
 * photo and blurred overlaid version).
 * Use {@link FinishedImageWorkerListener#onImageWorkCompleted} to get and notify of the
 * created bitmap.
 */
public class ItemImageWorker extends AsyncTask<URL, Integer, Bitmap> {

    private Activity activity;
    private RenderScript renderScriptContext;
    private Fragment fragment;
    private boolean blur;
    private Bitmap baseBitmap;

    private FinishedImageWorkerListener finishedImageWorkerListener;

    /* Notice the listener passed in param will be called back with the resulting bitmap */
    public ItemImageWorker(Activity activity, RenderScript rsContext, Fragment fragment, boolean blur,
                            Bitmap baseBitmap,
                            FinishedImageWorkerListener finishedImageWorkerListener){
        this.activity = activity;
        this.renderScriptContext = rsContext;
        this.fragment = fragment;
        this.blur = blur;
        this.finishedImageWorkerListener = finishedImageWorkerListener;
        this.baseBitmap = baseBitmap;
    }

    /**
     * Blurs the base bitmap at a reduced resolution, or resizes it when no blur is requested.
     * @param urls unused
     * @return Bitmap: the blurred or resized version of the base bitmap
     */
    protected Bitmap doInBackground(URL... urls) {
        Bitmap blurredBitmap = null;

        // Skips the work when the fragment is no longer attached; null is then returned.
        if (activity != null && fragment.isAdded()) {

            if(blur) {
                blurredBitmap = ImageUtils.reduceSquareBitmapResolution(baseBitmap,
                        31,
                        31, 31,
                        Bitmap.Config.ARGB_8888);

                // The ARGB_8888 config matches Element.U8_4, four unsigned bytes per pixel, which
                // the blur script expects.
                final Allocation input = Allocation.createFromBitmap(renderScriptContext, blurredBitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                final Allocation output = Allocation.createTyped(renderScriptContext, input.getType());

                final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScriptContext, Element.U8_4(renderScriptContext));
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
                script.setRadius(3f);
                script.setInput(input);
                script.forEach(output);

                // The blurred pixels overwrite the reduced bitmap, which is what gets returned.
                output.copyTo(blurredBitmap);
                input.destroy();
                output.destroy();
                script.destroy();
            }else{
                blurredBitmap = ImageUtils.getResizedBitmap(baseBitmap, 511);

            }
        }
        return blurredBitmap;
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        // Checked again since the fragment may have been detached during the background work; the
        // listener is then never called.
        if (activity != null && fragment.isAdded()) {
            finishedImageWorkerListener.onImageWorkCompleted(result);
        }
    }



    /**
     * A class implementing this listener can be notified asynchronously when this worker has
     * finished it's work.
     */
    public static abstract class FinishedImageWorkerListener{
        boolean blurredBitmap;
        ItemBitmaps itemBitmaps;

        public FinishedImageWorkerListener(boolean blurredBitmap, ItemBitmaps itemBitmaps) {
            this.blurredBitmap = blurredBitmap;
            this.itemBitmaps = itemBitmaps;
        }

        /**
         * Called on the UI thread, from onPostExecute.
         */
        public abstract void onImageWorkCompleted(Bitmap newBitmap);
    }

}
