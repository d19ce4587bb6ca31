// Stand-in for Google Play services' maps Marker, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. Each change runs the map's redraw.
 */
public final class Marker {
    private final List<Marker> markers;
    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;

    /**
     * Made by the map, which passes its list of markers and its redraw.
     */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable onChange) {
        this.position = options.position;
        this.markers = markers;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    /**
     * The drawable resource the map draws for this marker, or 0 for the default pin.
     */
    public int getIconResourceId() {
        return icon == null ? 0 : icon.resourceId;
    }

    public void remove() {
        markers.remove(this);
        onChange.run();
    }
}
