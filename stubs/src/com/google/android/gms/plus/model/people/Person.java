// Stand-in for Google Play services' Google+ Person, a client of the Play services app that is absent here.
package com.google.android.gms.plus.model.people;

/**
 * A Google+ person.
 */
public interface Person {
    String getId();
}
