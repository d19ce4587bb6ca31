// Stand-in for Google Play services' api Scope, a client of the Play services app that is absent here.
package com.google.android.gms.common.api;

/**
 * An OAuth scope asked for by a client.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
