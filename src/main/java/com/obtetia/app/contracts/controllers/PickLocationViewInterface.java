package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.PickLocationViewListener;

/**
 * Only a listener is set; the picked point comes back through onLocationSet(latitude, longitude).
 */
public interface PickLocationViewInterface {
    public void setListener(PickLocationViewListener listener);
}
