// Stand-in for the map view of Google Play services' maps, a client of the Play services app that is absent here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws a GoogleMap on a plain background in the Web Mercator projection (256 dp tiles, as the real
 * map), centred on the camera, and turns a tap into the LatLng under it.
 */
class PlainMapView extends View {
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();
    private final float density;
    private final int touchSlop;
    private float downX, downY;

    PlainMapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(229, 227, 223));
        double worldSize = worldSize();
        for (Circle circle : map.circles) {
            float x = screenX(circle.getCenter(), worldSize);
            float y = screenY(circle.getCenter(), worldSize);
            double metersPerPixel = EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(circle.getCenter().latitude)) / worldSize;
            float radius = (float) (circle.getRadius() / metersPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x, y, radius, paint);
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(Color.BLACK);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // The circles leave their fill's alpha on the paint; the markers are drawn opaque.
        paint.setAlpha(255);
        for (Marker marker : map.markers) {
            float x = screenX(marker.getPosition(), worldSize);
            float y = screenY(marker.getPosition(), worldSize);
            Bitmap icon = icon(marker.getIconResourceId());
            if (icon != null) {
                // The icon's bottom centre is on the point, like a pin.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * density, paint);
            }
        }
    }

    /**
     * Only a tap, where the finger lifts within touch slop of where it went down, reaches the
     * click listener. A drag or pinch is consumed and leaves the camera where it is, unlike the
     * real map, which pans and zooms with those gestures by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop
                        && map.onMapClickListener != null) {
                    map.onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, map.cameraZoom);
    }

    private static double worldX(LatLng point, double worldSize) {
        return (point.longitude + 180) / 360 * worldSize;
    }

    private static double worldY(LatLng point, double worldSize) {
        double sinLatitude = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize;
    }

    private float screenX(LatLng point, double worldSize) {
        return (float) (worldX(point, worldSize) - worldX(map.cameraTarget, worldSize) + getWidth() / 2.0);
    }

    private float screenY(LatLng point, double worldSize) {
        return (float) (worldY(point, worldSize) - worldY(map.cameraTarget, worldSize) + getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double worldSize = worldSize();
        double wx = x - getWidth() / 2.0 + worldX(map.cameraTarget, worldSize);
        double wy = y - getHeight() / 2.0 + worldY(map.cameraTarget, worldSize);
        double longitude = wx / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / worldSize)));
        return new LatLng(latitude, longitude);
    }

    private Bitmap icon(int resourceId) {
        if (resourceId == 0) {
            return null;
        }
        Bitmap icon = icons.get(resourceId);
        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), resourceId);
            icons.put(resourceId, icon);
        }
        return icon;
    }
}
