/*
 * Lets the user pick a location in a fragment and shows the current location as the summary. A
 * click adds a PickLocationFragment over the activity content. When that fragment reports
 * coordinates, it is popped and a new GPS is passed to the PreferencesListener. The summary is not
 * changed at that point but when the observed User notifies a LOCATION or GLOBAL update. That
 * update reverse-geocodes the coordinates into a readable label.
 */
package com.obtetia.app.preferences;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PickLocationFragmentListener;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.controllers.PickLocationFragment;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.User.UpdateType;
import com.obtetia.app.utils.StringHandler;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocationPreference extends Preference implements Observer {

    /**
     * Last location taken from the User; assigned only through update.
     */
    private GPS location;
    private PreferencesListener listener;

    private PickLocationFragmentListener pickLocationFragmentListener = new PickLocationFragmentListener() {
        @Override
        public void onLocationSet(double latitude, double longitude) {
            ((Activity) getContext()).getFragmentManager().popBackStack();

            if (listener != null) {
                listener.onRequestLocationSet(new GPS(latitude, longitude));
            }
        }
    };

    public LocationPreference(Context context) {
        super(context);
    }

    public LocationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets listener that will be notified when a new location is picked
     *
     * @param l Listener to set
     */
    public void setListener(PreferencesListener l) {
        listener = l;
    }

    private void setLocation(GPS l) {
        location = l;
        setSummary(getLocationDescription(l));
    }

    private String getLocationDescription(GPS l) {
        // Stays empty for a null location, which leaves the summary blank.
        String locationDescription = "";

        if (l != null) {
            Geocoder geocoder = new Geocoder(getContext());
            String locationLabel = "";
            try {
                // Requests at most one address; a null or empty result leaves the label empty.
                List<Address> addresses = geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    // The sub-admin area is used as the label of the location
                    String subAdminArea = address.getSubAdminArea();
                    if (subAdminArea != null && !subAdminArea.isEmpty()) {
                        locationLabel = subAdminArea;
                    }

                    // Appended whenever an address was found, even one without a sub-admin area,
                    // in which case the label is a lone space before the parenthesis.
                    locationLabel += " ";
                }
            } catch (IOException e) {
                // Do nothing. locationLabel will be empty
            }

            // Format: "<label> (<latitude>, <longitude>)"
            String latitudinal = StringHandler.convertCoordinateToSecondCoordinateWithFormat(l.getLatitude());
            String longitudinal = StringHandler.convertCoordinateToSecondCoordinateWithFormat(l.getLongitude());
            // For a sub-admin area "Madrid" this gives "Madrid (lat, lon)", with each coordinate
            // formatted by StringHandler; a failed lookup gives just "(lat, lon)".
            locationDescription = locationLabel + "(" + latitudinal + ", " + longitudinal + ")";
        }

        return locationDescription;
    }

    @Override
    protected void onClick() {
        super.onClick();

        // The fragment is added over android.R.id.content and pushed to the back stack, so back
        // navigation or popBackStack in the callback removes it.
        PickLocationFragment pickLocationFragment = new PickLocationFragment();
        // The fragment reports back through pickLocationFragmentListener, which closes it and
        // forwards the coordinates.
        pickLocationFragment.setListener(pickLocationFragmentListener);

        ((Activity) getContext()).
                getFragmentManager().
                beginTransaction().
                add(android.R.id.content, pickLocationFragment, "PickLocationFragment").
                addToBackStack(null).
                commit();
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof UpdateType
                && (update == UpdateType.LOCATION || update == UpdateType.GLOBAL) ) {
            User u = (User) observable;
            setLocation(u.getLocation());

            // Only a LOCATION-specific update shows the toast; GLOBAL refreshes quietly.
            if (update == UpdateType.LOCATION) {
                Toast.makeText(getContext(), getContext().getString(R.string.locationUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
