// Stand-in for Google Play services' Api, a client of the Play services app that is absent here.
package com.google.android.gms.common.api;

/**
 * Names an API that a client is built with.
 */
public final class Api<O> {
}
