package com.obtetia.app.contracts.views;

public interface PickLocationViewListener {

    /**
     * Latitude comes before longitude, the same order as PickLocationFragmentListener.
     */
    public void onLocationSet(double latitude, double longitude);
}
