/*
 * Actions the sign-up view sends to its controller, including submitting and supplying email and
 * password.
 */
package com.obtetia.app.contracts.views;

public interface SignUpViewListener
{
    void onSignUp();
    void onLocation();
    void setEmail(String email);
    void setPassword(String password);
    void onTermsAndConditions();
    String obtainLocationName();

}
