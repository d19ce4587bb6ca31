/*
 * Holds an item's normal and blurred bitmaps, either decoded from a pair of encoded images or set
 * one by one, and encodes them back into a byte pair through ImageUtils.serializeBitmap at quality
 * 80.
 */
package com.obtetia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class ItemBitmaps implements Serializable {
    Bitmap normalBitmap;
    Bitmap blurredBitmap;

    public ItemBitmaps(){
        this.normalBitmap = null;
        this.blurredBitmap = null;
    }

    /**
     * The first array becomes the normal bitmap and the second the blurred one; decodeByteArray
     * returns null for data it cannot decode, which leaves allBitmapsReady false.
     */
    public ItemBitmaps(Pair<byte[], byte[]> rawBitmaps){
        BitmapFactory.Options options = new BitmapFactory.Options();
        normalBitmap = BitmapFactory.decodeByteArray(rawBitmaps.getFirst() , 0,
                rawBitmaps.getFirst().length, options);
        blurredBitmap = BitmapFactory.decodeByteArray(rawBitmaps.getSecond() , 0,
                rawBitmaps.getSecond().length, options);
    }

    public boolean allBitmapsReady(){
        return normalBitmap != null && blurredBitmap != null;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public void setNormalBitmap(Bitmap normalBitmap) {
        this.normalBitmap = normalBitmap;
    }

    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    public void setBlurredBitmap(Bitmap blurredBitmap) {
        this.blurredBitmap = blurredBitmap;
    }

    /**
     * Keeps the constructor's order, normal first and blurred second, so a round trip restores
     * each bitmap to the same role.
     */
    public Pair<byte[], byte[]> getSerializablePair(){
        return new Pair<byte[], byte[]>(ImageUtils.serializeBitmap(normalBitmap, 80),
                ImageUtils.serializeBitmap(blurredBitmap, 80));
    }
}
