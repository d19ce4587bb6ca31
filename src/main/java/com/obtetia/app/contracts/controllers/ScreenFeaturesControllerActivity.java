/*
 * Lets a caller ask, as a boolean, whether translucent bars are supported.
 */
package com.obtetia.app.contracts.controllers;

public interface ScreenFeaturesControllerActivity {
    public boolean areTranslucentBarsSupported();
}
