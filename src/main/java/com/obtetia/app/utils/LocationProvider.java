package com.obtetia.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets the device's location from Android's LocationManager and hands each fix to the callback on
 * the UI thread. connect and disconnect may be called any number of times, in any order.
 */
public class LocationProvider {

    /**
     * Receives the locations found.
     */
    public interface LocationCallback {
        void handleNewLocation(Location location);
    }

    private static final long MIN_TIME_MILLIS = 10 * 1000;
    private static final float MIN_DISTANCE_METERS = 10;

    private LocationManager locationManager;
    private LocationCallback locationCallback;
    private boolean connected = false;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationCallback.handleNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationProvider(Context context, LocationCallback callback) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationCallback = callback;
    }

    /**
     * Starts the updates from every enabled provider, first handing over the latest known fix if
     * there is one.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;

        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, locationListener, Looper.getMainLooper());
        }
        if (lastLocation != null) {
            locationCallback.handleNewLocation(lastLocation);
        }
    }

    public void disconnect() {
        if (connected) {
            locationManager.removeUpdates(locationListener);
            connected = false;
        }
    }
}
