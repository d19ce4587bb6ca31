package com.obtetia.app.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that the user can zoom with two fingers (up to MAX_ZOOM times) and pan with
 * one. The scale type set on it (CENTER_CROP, or anything else as FIT_CENTER) is the unzoomed
 * fit; the view itself draws through an image matrix. The zoom is kept as a factor over that fit,
 * and the pan as the point of the image, in fractions of its width and height, that sits at the
 * centre of the view. The image never leaves a gap at an edge it could cover.
 */
public class ZoomableNetworkImageView extends NetworkImageView {

    private static final float MAX_ZOOM = 3f;

    private final Matrix imageMatrix = new Matrix();
    private ScaleType fitScaleType = ScaleType.FIT_CENTER;

    private float zoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    public ZoomableNetworkImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panBy(distanceX, distanceY);
                return true;
            }
        });
    }

    /**
     * Back to the unzoomed fit; the centred point is kept.
     */
    public void resetZoom() {
        zoom = 1f;
        updateImageMatrix();
    }

    /**
     * Centres the view on the image point at focusX, focusY, in fractions of the image width and
     * height (0.5, 0.5 is the middle of the image), as far as the image edges allow.
     */
    public void setScrollPosition(float focusX, float focusY) {
        centerX = focusX;
        centerY = focusY;
        updateImageMatrix();
    }

    /**
     * Records the fit to use when unzoomed; the view keeps drawing through its matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        fitScaleType = scaleType;
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    /**
     * Zoomed in, the view keeps horizontal drags that can still pan the image that way, so the
     * pager around it (ViewPager.canScroll) leaves them to it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable drawable = getSizedDrawable();
        if (drawable == null || zoom <= 1f) {
            return false;
        }
        float imageWidth = drawable.getIntrinsicWidth() * getFitScale(drawable) * zoom;
        if (imageWidth <= getWidth()) {
            return false;
        }
        float left = getWidth() / 2f - centerX * imageWidth;
        // A negative direction means scrolling towards the image's left edge.
        return (direction < 0) ? left < -0.5f : left + imageWidth > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            // A pinch belongs to the image, not to a pager around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void zoomAround(float factor, float focusX, float focusY) {
        Drawable drawable = getSizedDrawable();
        if (drawable == null) {
            return;
        }
        float fitScale = getFitScale(drawable);
        float oldImageWidth = drawable.getIntrinsicWidth() * fitScale * zoom;
        float oldImageHeight = drawable.getIntrinsicHeight() * fitScale * zoom;
        // The image point under the fingers, as fractions of the image.
        float pointX = (focusX - (getWidth() / 2f - centerX * oldImageWidth)) / oldImageWidth;
        float pointY = (focusY - (getHeight() / 2f - centerY * oldImageHeight)) / oldImageHeight;

        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));

        // That point stays under the fingers at the new zoom.
        float newImageWidth = drawable.getIntrinsicWidth() * fitScale * zoom;
        float newImageHeight = drawable.getIntrinsicHeight() * fitScale * zoom;
        centerX = pointX + (getWidth() / 2f - focusX) / newImageWidth;
        centerY = pointY + (getHeight() / 2f - focusY) / newImageHeight;
        updateImageMatrix();
    }

    private void panBy(float distanceX, float distanceY) {
        Drawable drawable = getSizedDrawable();
        if (drawable == null) {
            return;
        }
        float scale = getFitScale(drawable) * zoom;
        centerX += distanceX / (drawable.getIntrinsicWidth() * scale);
        centerY += distanceY / (drawable.getIntrinsicHeight() * scale);
        updateImageMatrix();
    }

    /**
     * The drawable, or null while there is no image with a size (an empty drawable has none) or
     * the view has no size yet.
     */
    private Drawable getSizedDrawable() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        return drawable;
    }

    /**
     * The scale of the unzoomed image: covering the view for CENTER_CROP, fitting inside it
     * otherwise.
     */
    private float getFitScale(Drawable drawable) {
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        return (fitScaleType == ScaleType.CENTER_CROP) ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
    }

    /**
     * Builds the matrix from the zoom and the centred point, after moving that point so that an
     * image wider (or taller) than the view covers it, and a smaller one is centred.
     */
    private void updateImageMatrix() {
        Drawable drawable = getSizedDrawable();
        if (drawable == null) {
            return;
        }
        float scale = getFitScale(drawable) * zoom;
        float imageWidth = drawable.getIntrinsicWidth() * scale;
        float imageHeight = drawable.getIntrinsicHeight() * scale;

        centerX = clampCenter(centerX, imageWidth, getWidth());
        centerY = clampCenter(centerY, imageHeight, getHeight());

        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(getWidth() / 2f - centerX * imageWidth, getHeight() / 2f - centerY * imageHeight);
        setImageMatrix(imageMatrix);
    }

    private static float clampCenter(float center, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return 0.5f;
        }
        float half = (viewSize / 2f) / imageSize;
        return Math.max(half, Math.min(1f - half, center));
    }
}
