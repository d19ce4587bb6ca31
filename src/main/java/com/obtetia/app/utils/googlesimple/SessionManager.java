package com.obtetia.app.utils.googlesimple;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.obtetia.app.utils.googlesimple.listeners.OnLoginListener;

/**
 * login( ) is called from the initializing activity for the GoogleSimpler
 * class,
 *
 */
public class SessionManager {
    /**
     * Request code for the resolution activity; onActivityResult does nothing for any other code.
     */
    private static final int RC_SIGN_IN = 0;

    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    /**
     * A flag indicating that a PendingIntent is in progress and prevents us
     * from starting further intents.
     */
    private boolean mIntentInProgress;

    // Bool to track whether the user has clicked sign-in
    private boolean mSignInClicked;

    // The callbacks class where the real business happens
    private ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks();

    static Activity activity;

    public SessionManager(Activity act) {
        activity = act;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionCallbacks)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .build();
    }

    /**
     * Method to resolve any signin errors
     */
    protected boolean onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
        // A non-OK result means the user backed out, so clearing mSignInClicked makes the next
        // failure go to onFail instead of reopening the resolution.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != Activity.RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            // Reconnect only if no attempt is already running, so a second attempt is not started.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.reconnect();
            }
        }

        return true;
    }

    protected void onStart() {
        mGoogleApiClient.connect();
    }


    protected void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Sign-in into google
     */
    public void login(OnLoginListener onLoginListener) {
        // The listener is replaced even while a connect is running, so that attempt reports to the
        // newest listener.
        connectionCallbacks.onLoginListener = onLoginListener;
        if (mGoogleApiClient.isConnected()) {
            connectionCallbacks.onConnected(null);
        } else if (!mGoogleApiClient.isConnecting()) {
            // Lets onConnectionFailed start a resolution instead of only reporting the failure.
            mSignInClicked = true;
            mGoogleApiClient.connect();

        }
    }

    public boolean isLogin() {
        return mGoogleApiClient.isConnected();
    }


    /**
     * Sign-out from google
     */
    public void logout() {
        if (mGoogleApiClient.isConnected()) {
            // Clearing the default account needs a connected client, so it must come before
            // disconnect.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }


    public class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        /**
         * onLoginListener to notify the main class
         */
        OnLoginListener onLoginListener = null;

        /**
         * Method to do when the silent login is done
         */
        @Override
        public void onConnected(Bundle arg0) {
            // Retrieve some profile information to personalize our app for the user.
            String email = null;
            // The listener is called only when a profile is available; otherwise no callback
            // fires.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                if (onLoginListener != null) {
                    email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    String id = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
                    onLoginListener.onLogin(email, id);

                }
            }

            mSignInClicked = false;
        }


        /**
         * Reconnect when the connection is suspended
         */
        @Override
        public void onConnectionSuspended(int arg0) {
            // Reconnects on any suspension cause.
            mGoogleApiClient.connect();
        }


        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Failures arriving while a resolution activity is open are dropped.
            if (!mIntentInProgress) {
                if (mSignInClicked && result.hasResolution()) {
                    // The user has already clicked 'sign-in' so we attempt to
                    // resolve all
                    // errors until the user is signed in, or they cancel.
                    try {
                        mIntentInProgress = true;
                        result.startResolutionForResult(activity, RC_SIGN_IN);
                    } catch (IntentSender.SendIntentException e) {
                        // The resolution could not be started, so the flag is cleared and the
                        // connection retried.
                        mIntentInProgress = false;
                        mGoogleApiClient.connect();
                    }
                } else if (onLoginListener != null) {
                    onLoginListener.onFail(result.toString());
                }
            }
        }

    }
}
