// Stand-in for Google Play services' maps Circle, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A circle on a map, with its radius in meters. Each change runs the map's redraw.
 */
public final class Circle {
    private final List<Circle> circles;
    private final Runnable onChange;
    private final int fillColor;
    private final float strokeWidth;
    private final double radius;
    private LatLng center;

    /**
     * Made by the map, which passes its list of circles and its redraw.
     */
    public Circle(CircleOptions options, List<Circle> circles, Runnable onChange) {
        this.circles = circles;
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

    public void remove() {
        circles.remove(this);
        onChange.run();
    }
}
