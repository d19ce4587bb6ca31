/*
 * Names two social networks as the possible kinds of social sign-in.
 */
package com.obtetia.app.models;

public enum SignInSocialNetworkType {
    FACEBOOK, GOOGLEPLUS;
}
