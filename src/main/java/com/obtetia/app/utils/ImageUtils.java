package com.obtetia.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: JPEG serialization and scaling.
 */
public class ImageUtils {

    /**
     * Compresses the bitmap as JPEG at the given quality (0-100).
     */
    public static byte[] serializeBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return stream.toByteArray();
    }

    /**
     * Returns the bitmap itself when neither side exceeds maxResolution; otherwise a new, mutable
     * bitmap of width x height in the given config holding the scaled image. Never upscales.
     */
    public static Bitmap reduceSquareBitmapResolution(Bitmap bitmap, int maxResolution, int width, int height, Bitmap.Config config) {
        if (bitmap.getWidth() <= maxResolution && bitmap.getHeight() <= maxResolution) {
            return bitmap;
        }
        Bitmap reduced = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(reduced);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return reduced;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so that its larger side is maxSize.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
