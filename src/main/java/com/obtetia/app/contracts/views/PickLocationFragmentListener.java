package com.obtetia.app.contracts.views;

public interface PickLocationFragmentListener {

    /**
     * Longitude comes first; swapping the two doubles still compiles but moves the point.
     */
    void onLocationSet(double longitude, double latitude);
}
