package com.obtetia.app.analytics;

import android.app.Fragment;

/**
 * A platform fragment that reports its screen, named after its class, each time it resumes.
 */
public class TrackedFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackScreen(getClass().getSimpleName());
    }
}
