/*
 * Sign-up host callbacks: sign up with email and AuthorizationToken, show or hide progress, and
 * terms or location clicks.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.AuthorizationToken;

public interface SignUpListener {

    public void signUp(String email, AuthorizationToken token);

    public void showInProgress();

    public void hideInProgress();

    public void termsAndConditionsClicked();

    public void locationOnSignUpClicked();
}
