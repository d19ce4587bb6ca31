/*
 * Implementers report the screen features they need as one ScreenFeaturesSettings value.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.utils.ScreenFeaturesSettings;

public interface ScreenFeaturesDemander {
    public ScreenFeaturesSettings getDemandedScreenFeatures();
}
