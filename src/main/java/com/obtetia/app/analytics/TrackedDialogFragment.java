package com.obtetia.app.analytics;

import android.app.DialogFragment;

/**
 * A platform dialog fragment that reports its screen, named after its class, each time it resumes.
 */
public class TrackedDialogFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackScreen(getClass().getSimpleName());
    }
}
