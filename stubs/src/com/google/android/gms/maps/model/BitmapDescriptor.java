// Stand-in for Google Play services' maps BitmapDescriptor, a client of the Play services app that is absent here.
package com.google.android.gms.maps.model;

/**
 * A marker image, given as a drawable resource.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
