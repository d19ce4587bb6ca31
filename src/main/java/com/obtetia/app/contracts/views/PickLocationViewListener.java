package com.obtetia.app.contracts.views;

public interface PickLocationViewListener {

    /**
     * Longitude comes before latitude, the same order as PickLocationFragmentListener.
     */
    public void onLocationSet(double longitude, double latitude);
}
