package com.obtetia.app.contracts.views;

import android.view.View;

import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.entities.AuthorizationToken;

public interface SignInListener {

    /**
     * Receives the email and an AuthorizationToken, not a password.
     */
    public void signIn(String email, AuthorizationToken token);

    public void signUpButtonActionOnSignIn();

    /**
     * Passes the social network's id, email and type together.
     */
    public void signUpSocialNetworkButtonOnSignIn(String socialNetworkId, String email, SignInSocialNetworkType socialNetworkType);

    public void recoverPasswordButtonActionOnSignIn(View forgotPasswordLabel);
}
