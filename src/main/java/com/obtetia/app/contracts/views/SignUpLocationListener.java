/*
 * Callback for the host when the location button is pressed during sign-up.
 */
package com.obtetia.app.contracts.views;

public interface SignUpLocationListener
{
    void setLocationButtonClickedOnSignUp();
}
