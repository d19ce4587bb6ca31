/*
 * Hosts a location-picking view and forwards each coordinate pair it reports to the
 * PickLocationFragmentListener given through setListener. The view comes from a layout whose root
 * implements PickLocationViewInterface, and the fragment registers itself as that view's listener.
 * Events are dropped while no listener is set.
 */
package com.obtetia.app.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedPreferencesFragment;
import com.obtetia.app.contracts.controllers.PickLocationViewInterface;
import com.obtetia.app.contracts.views.PickLocationFragmentListener;
import com.obtetia.app.contracts.views.PickLocationViewListener;

public class PickLocationFragment extends TrackedPreferencesFragment implements PickLocationViewListener {
    public static final String TAG = "PickLocationFragment";
    private PickLocationViewInterface view;
    private PickLocationFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must implement PickLocationViewInterface, or this cast throws
        // ClassCastException.
        view = (PickLocationViewInterface) inflater.inflate(R.layout.picklocation_fragment, container, false);
        view.setListener(this);
        return (View) view;
    }

    public void setListener(PickLocationFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so later location events are not forwarded to a host that is no longer
        // attached.
        listener = null;
    }

    @Override
    public void onLocationSet(double latitude, double longitude) {
        if (listener != null) {
            listener.onLocationSet(latitude, longitude);
        }
    }
}
