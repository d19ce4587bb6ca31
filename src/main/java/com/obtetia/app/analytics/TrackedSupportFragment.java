package com.obtetia.app.analytics;

import android.support.v4.app.Fragment;

/**
 * A support library fragment that reports its screen, named after its class, each time it resumes.
 */
public class TrackedSupportFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackScreen(getClass().getSimpleName());
    }
}
