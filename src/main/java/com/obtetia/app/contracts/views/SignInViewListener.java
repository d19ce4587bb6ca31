/*
 * Sign-in events: email-and-password sign-in, sign up, two social sign-ins, and forgot password by
 * email.
 */
package com.obtetia.app.contracts.views;

public interface SignInViewListener {

    public void onSignUp();

    public void onSignIn(String email, String password);

    public void onFacebookSignIn();

    public void onGooglePlusSignIn();

    public void onForgotPassword(String email);
}
