/*
 * Sign-up view contract: a controller sets a SignUpViewListener, the email, password and GPS
 * location, and a signing-up flag, then calls update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.SignUpViewListener;
import com.obtetia.app.models.entities.GPS;

public interface SignUpViewInterface {

    public void setListener(SignUpViewListener listener);

    public void setEmail(String email);

    public void setPassword(String password);

    public void setLocation(GPS location);

    public void setSigninUp(boolean signingUp);

    public void update();

}
