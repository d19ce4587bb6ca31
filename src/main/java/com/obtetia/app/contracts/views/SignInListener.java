package com.obtetia.app.contracts.views;

import android.view.View;

import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.entities.AuthorizationToken;

public interface SignInListener {

    /**
     * Receives an app id String and an AuthorizationToken, not an email and password.
     */
    public void signIn(String registeredAppID, AuthorizationToken token);

    public void signUpButtonActionOnSignIn();

    /**
     * Passes the social network's email, app id and type together.
     */
    public void signUpSocialNetworkButtonOnSignIn(String socialNetworkEmail, String socialNetworkAppID, SignInSocialNetworkType socialNetworkType);

    public void recoverPasswordButtonActionOnSignIn(View forgotPasswordLabel);
}
