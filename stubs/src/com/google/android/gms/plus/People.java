// Stand-in for Google Play services' Google+ People API, a client of the Play services app that is absent here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * The signed-in person, known once the client is connected.
 */
public final class People {

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient googleApiClient) {
        if (!googleApiClient.isConnected()) {
            return null;
        }
        final String id = Plus.profileValue("google.id");
        return new Person() {
            @Override
            public String getId() {
                return id;
            }
        };
    }
}
