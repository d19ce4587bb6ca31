package com.obtetia.app.analytics;

import android.preference.PreferenceFragment;

/**
 * A preferences fragment that reports its screen, named after its class, each time it resumes.
 */
public class TrackedPreferencesFragment extends PreferenceFragment {

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackScreen(getClass().getSimpleName());
    }
}
