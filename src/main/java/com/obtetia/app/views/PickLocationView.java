/*
 * Lets the user pick a point on a Google map and reports it to a listener. After inflation it adds
 * a map fragment into its container and connects a LocationProvider. Until the user taps the map,
 * each fix becomes the location and the map is redrawn with a marker and a 1000 m circle around
 * it. A tap moves the marker and circle and fixes the location, and the set button passes its
 * latitude and longitude to the listener. The location is kept across instance-state saving in a
 * Bundle, and the provider disconnects when the window loses focus or the view detaches.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.PickLocationViewInterface;
import com.obtetia.app.contracts.views.PickLocationViewListener;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.utils.LocationProvider;

public class PickLocationView extends FrameLayout implements PickLocationViewInterface, LocationProvider.LocationCallback {

    /**
     * The map stays null until the fragment can supply it, and setMap asks for it again on each
     * call while it is null.
     */
    private MapFragment mapFragment;
    private GoogleMap map;

    private GPS location;
    /**
     * Set by a map tap; from then on, provider fixes are ignored.
     */
    private boolean locationChosen;
    private LatLng mapLocation;
    private Marker mapLocationPin;
    private Circle circle;

    private LocationProvider locationProvider;
    private PickLocationViewListener listener;

    /**
     * Written to and read back from the saved Bundle under its own key.
     */
    private int stateToSave;

    public PickLocationView(Context context) {
        super(context);
    }

    public PickLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // isInEditMode is true in layout previews, where no fragment or location work is done.
        if ( isInEditMode() == false ) {
            // This cast requires the view's context to be an Activity.
            FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            PickLocationMapFragment pickLocationMapFragment = new PickLocationMapFragment();
            // The fragment keeps a reference back to this view so that its onCreate and onResume
            // can call setMap.
            pickLocationMapFragment.pickLocationView = this;
            mapFragment = pickLocationMapFragment;
            fragmentTransaction.add (R.id.mapContainer_frameLayout_pickLocation, mapFragment, "mapFragment");
            fragmentTransaction.commit();
            // A fragment transaction commit runs later, so the map may not be available yet;
            // setMap tries again.
            map = mapFragment.getMap();
            locationProvider = new LocationProvider(getContext(), this);
            setButtonsActions();
            // Connecting last means mapFragment is already set when the first fix calls setMap.
            locationProvider.connect();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key, so onRestoreInstanceState can hand it
        // back unchanged.
        bundle.putParcelable ("instanceState", super.onSaveInstanceState());
        bundle.putInt ("stateToSave", stateToSave);
        saveState(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            stateToSave = ((Bundle) state).getInt ("stateToSave");
            loadState(bundle);
            state = bundle.getParcelable ("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    private void setButtonsActions () {
        FrameLayout setButtonFrameLayout = (FrameLayout) findViewById(R.id.setLocation_frameLayout_pickLocation);
        setButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no fix and no tap yet there is nothing to report, so the click is ignored.
                if (location == null) {
                    return;
                }
                listener.onLocationSet(location.getLatitude(), location.getLongitude());
            }
        });
    }

    private void loadState (Bundle savedInstanceState) {
        // GPS is read back as a Serializable under the same key that saveState writes.
        this.location = (GPS) savedInstanceState.getSerializable ("location");
    }

    private void saveState (Bundle savedInstanceState) {
        savedInstanceState.putSerializable ("location", location);
    }

    /**
     * Each call replaces the marker and circle, and the fields keep the latest ones for map clicks
     * to move. The circle radius is in meters. Zoom is 12 around a known location and 4 around the
     * fixed fallback point.
     */
    private void obtainUserCurrentLocation() {
            if (mapLocationPin != null) {
                mapLocationPin.remove();
            }
            if (circle != null) {
                circle.remove();
            }
            if ( location !=  null)
            {
                mapLocation = new LatLng(location.getLatitude(), location.getLongitude());
                mapLocationPin = map.addMarker(new MarkerOptions().position(mapLocation));
                circle = map.addCircle(new CircleOptions()
                        .fillColor(Color.argb(28, 0, 0, 0))
                        .strokeWidth(0)
                        .center(mapLocation)
                        .radius(1000));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 12));
                mapLocationPin.setIcon (BitmapDescriptorFactory.fromResource(R.drawable.sample7));
            }else{
                mapLocation = new LatLng(38.736946, -9.142685);
                mapLocationPin = map.addMarker(new MarkerOptions().position(mapLocation));
                circle = map.addCircle (new CircleOptions()
                        .fillColor (Color.argb(28, 0, 0, 0))
                        .strokeWidth(0)
                        .center(mapLocation)
                        .radius(1000));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 4));
                mapLocationPin.setIcon (BitmapDescriptorFactory.fromResource(R.drawable.sample7));
            }
    }

    private void setMap()
    {
        // Both branches do the same setup, the first only once the map is finally obtained. If the
        // map is still null, nothing is drawn until the next fix or fragment callback.
        if (map == null) {
            map = mapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                map.getUiSettings().setZoomControlsEnabled(false);
                obtainUserCurrentLocation();
                setMapListener();
            }
        } else {
            map.getUiSettings().setZoomControlsEnabled(false);
            obtainUserCurrentLocation();
            setMapListener();
        }
    }

    private void setMapListener() {
        // Installed after obtainUserCurrentLocation, which always adds a marker and a circle, so
        // the handler can move them without null checks.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap replaces location, so the set button reports the tapped point; later
                // provider fixes leave it.
                mapLocation = latLng;
                mapLocationPin.setPosition(mapLocation);
                circle.setCenter(mapLocation);
                location = new GPS(mapLocation.latitude, mapLocation.longitude);
                locationChosen = true;
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The provider stays connected only while the window has focus.
        if ( hasWindowFocus == false) {
            locationProvider.disconnect();
        } else {
            locationProvider.connect();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching disconnects even if losing focus already did so.
        locationProvider.disconnect();
        super.onDetachedFromWindow();
    }

    @Override
    public void handleNewLocation(Location location) {
        // Each provider fix, unless a point was chosen by tapping, replaces location and redraws
        // the map around it.
        if (locationChosen) {
            return;
        }
        this.location = new GPS (location.getLatitude(), location.getLongitude());
        setMap();
    }

    @Override
    public void setListener (PickLocationViewListener listener) {
        this.listener = listener;
    }

    /**
     * Named and static, so the framework can create it again when it restores saved fragments. A
     * restored one has no view to set up; the view inflated again adds its own map fragment.
     */
    public static class PickLocationMapFragment extends MapFragment {
        private PickLocationView pickLocationView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate (savedInstanceState);
            // Runs from both onCreate and onResume; once the map is available, each call redraws
            // the marker and circle and reattaches the click handler.
            if (pickLocationView != null) pickLocationView.setMap();
        }
        @Override
        public void onResume() {
            super.onResume();
            if (pickLocationView != null) pickLocationView.setMap();
        }
    }
}
