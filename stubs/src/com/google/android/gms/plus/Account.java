// Stand-in for Google Play services' Google+ Account API, a client of the Play services app that is absent here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The account of the signed-in person: the email of the profile set for this machine.
 */
public final class Account {

    Account() {
    }

    /**
     * The account comes from this machine's settings file, so there is no chosen default to clear.
     */
    public void clearDefaultAccount(GoogleApiClient googleApiClient) {
    }

    public String getAccountName(GoogleApiClient googleApiClient) {
        return Plus.profileValue("email");
    }
}
