package com.obtetia.app.contracts.views;

public interface PickLocationFragmentListener {

    /**
     * Latitude comes first; swapping the two doubles still compiles but moves the point.
     */
    void onLocationSet(double latitude, double longitude);
}
