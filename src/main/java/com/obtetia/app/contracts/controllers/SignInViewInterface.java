/*
 * Sign-in view contract: set a SignInViewListener and two busy flags, one for password recovery
 * and one for signing in, then call update.
 */
package com.obtetia.app.contracts.controllers;

import com.obtetia.app.contracts.views.SignInViewListener;

public interface SignInViewInterface {

    public void setListener(SignInViewListener listener);

    public void setRecoveringPassword(boolean recoveringPassword);

    public void setSigninIn(boolean signinIn);

    public void update();
}
