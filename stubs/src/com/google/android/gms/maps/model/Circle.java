// Stand-in for Google Play services' maps Circle, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

/**
 * A circle on a map, with its radius in meters. Each change runs the map's redraw.
 */
public final class Circle {
    private final Runnable onChange;
    private final int fillColor;
    private final float strokeWidth;
    private final double radius;
    private LatLng center;

    /**
     * Made by the map, which passes its redraw.
     */
    public Circle(CircleOptions options, Runnable onChange) {
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
        this.center = options.center;
        this.radius = options.radius;
        this.onChange = onChange;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
