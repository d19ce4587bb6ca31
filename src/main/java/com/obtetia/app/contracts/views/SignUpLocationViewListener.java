/*
 * Delivers the coordinates chosen for the sign-up location, in degrees.
 */
package com.obtetia.app.contracts.views;

public interface SignUpLocationViewListener
{
    void onLocation(double latitude, double longitude);
}
