// Stand-in for Google Play services' GoogleAnalytics, a client of the Play services app that is absent here.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * The analytics entry point. Nothing is sent anywhere: it keeps its dispatch period and hands out
 * trackers.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    /**
     * The tracker configuration resource is not read, since the tracker records nothing.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
