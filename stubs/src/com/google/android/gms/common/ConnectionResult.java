// Stand-in for Google Play services' ConnectionResult, a client of the Play services app that is absent here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The outcome of a connection to Play services. Only the Play services app could resolve a failed
 * connection, and it is absent, so no result has a resolution.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution without the Play services app");
    }
}
