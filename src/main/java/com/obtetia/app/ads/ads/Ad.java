/*
 * Marker type with no members, implemented by the ad wrappers.
 */
package com.obtetia.app.ads.ads;

public interface Ad {}
