// Stand-in for Google Play services' maps MarkerOptions, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

/**
 * Describes a marker to add to a map.
 */
public final class MarkerOptions {
    LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
