package com.obtetia.app;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's ShadowActivity finishes the activity on Back, even over a fragment back stack; this
 * one first pops the activity's fragment back stack, as Activity.onBackPressed does on a device, and
 * finishes only when there is nothing to pop. Set for all tests in robolectric.properties.
 */
@Implements(Activity.class)
public class BackStackShadowActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragmentManager = realActivity.getFragmentManager();
        if (!fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
