// Stand-in for Google Play services' maps UiSettings, a client of the Play services app that is absent here.
package com.google.android.gms.maps;

/**
 * The map's controls. The plain map draws no zoom controls; the setting is only kept.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
