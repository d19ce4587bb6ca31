// Stand-in for Google Play services' analytics Tracker, a client of the Play services app that is absent here.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * A tracker that keeps its switches and the current screen name. A hit is only logged, with the
 * screen it was sent from; nothing is sent anywhere.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private String screenName;

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "Hit on screen " + screenName + ": " + hit);
    }
}
