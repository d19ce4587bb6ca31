/*
 * Sign-up location view contract: set a SignUpLocationViewListener and a GPS location, then call
 * update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.SignUpLocationViewListener;
import com.obtetia.app.models.entities.GPS;

public interface SignUpLocationViewInterface {

    public void setListener(SignUpLocationViewListener listener);

    public void setLocation(GPS location);

    public void update();
}
