/*
 * Holder for four screen feature flags, Serializable so it can travel through Java serialization.
 */
package com.obtetia.app.utils;

import java.io.Serializable;

public class ScreenFeaturesSettings implements Serializable {
    /**
     * The flags are boxed Booleans and may be null, so reading one into a boolean condition
     * without a check can throw NullPointerException. Translucency has no setter and is fixed at
     * construction.
     */
    Boolean demandTranslucency;
    Boolean demandNavigationDrawer;
    Boolean showFlowBar;
    Boolean showFlowBarText;

    public ScreenFeaturesSettings(Boolean demandTranslucency, Boolean demandNavigationDrawer, Boolean showFlowBar, Boolean showFlowBarText) {
        this.demandTranslucency = demandTranslucency;
        this.demandNavigationDrawer = demandNavigationDrawer;
        this.showFlowBar = showFlowBar;
        this.showFlowBarText = showFlowBarText;
    }

    public Boolean getDemandTranslucency() {
        return demandTranslucency;
    }

    public Boolean getDemandNavigationDrawer() {
        return demandNavigationDrawer;
    }

    public void setDemandNavigationDrawer(Boolean demandNavigationDrawer) {
        this.demandNavigationDrawer = demandNavigationDrawer;
    }

    public Boolean getShowFlowBar() {
        return showFlowBar;
    }

    public void setShowFlowBar(Boolean showFlowBar) {
        this.showFlowBar = showFlowBar;
    }

    public Boolean getShowFlowBarText() {
        return showFlowBarText;
    }

    public void setShowFlowBarText(Boolean showFlowBarText) {
        this.showFlowBarText = showFlowBarText;
    }
}
