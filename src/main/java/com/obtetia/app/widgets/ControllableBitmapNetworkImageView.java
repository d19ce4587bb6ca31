package com.obtetia.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView whose bitmap can also be set locally, for bitmaps prepared or resized by the
 * app. Once a local bitmap is set, the bitmaps that NetworkImageView itself sets (a network load
 * finishing, or the default/empty image of a layout pass) no longer replace it; a later
 * setImageUrl goes back to network loading.
 */
public class ControllableBitmapNetworkImageView extends NetworkImageView {

    private boolean localBitmapSet = false;

    public ControllableBitmapNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        localBitmapSet = true;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localBitmapSet = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (!localBitmapSet) {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (!localBitmapSet) {
            super.setImageResource(resId);
        }
    }
}
