// Stand-in for Google Play services' maps CircleOptions, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

/**
 * Describes a circle to add to a map; the radius is in meters.
 */
public final class CircleOptions {
    int fillColor;
    float strokeWidth = 10;
    LatLng center;
    double radius;

    public CircleOptions() {
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }
}
