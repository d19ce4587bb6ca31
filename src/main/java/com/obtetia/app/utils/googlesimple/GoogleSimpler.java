/*
 * Keeps one process-wide entry point over a single SessionManager for starting Google sign-in,
 * checking connection state and forwarding activity results. The first call to initialize or
 * getInstance(Activity) creates both objects, and the instance methods rely on that call having
 * happened.
 */
package com.obtetia.app.utils.googlesimple;

import android.app.Activity;
import android.content.Intent;

import com.obtetia.app.utils.googlesimple.listeners.OnLoginListener;

/**
 * This is a helper class intended to make Google Sign In painless.
 * It's a lower case singleton, simply initialize then get the
 * initialized instance to log in.
 */
public class GoogleSimpler {
    private static GoogleSimpler mInstance = null;
    /**
     * Shared by every caller, and replaced with the latest activity on each initialize or
     * getInstance(Activity) call.
     */
    private static Activity mActivity;
    private static SessionManager mSessionManager = null;

    private GoogleSimpler() {
    }

    public static void initialize(Activity activity) {
        if (mInstance == null) {
            mInstance = new GoogleSimpler();
            mSessionManager = new SessionManager(activity);
        }
        // Runs even when the instance already exists, so SessionManager's static activity, used to
        // start sign-in resolution, follows the most recent caller.
        mActivity = activity;
        SessionManager.activity = activity;
    }

    public static GoogleSimpler getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new GoogleSimpler();
            mSessionManager = new SessionManager(activity);
        }
        mActivity = activity;
        SessionManager.activity = activity;
        return mInstance;
    }

    /**
     * Returns null until initialize or getInstance(Activity) has run once.
     */
    public static GoogleSimpler getInstance() {
        return mInstance;
    }

    public void login(OnLoginListener onLoginListener) {
        mSessionManager.login(onLoginListener);
    }

    public boolean isLogin() {
        return mSessionManager.isLogin();
    }

    public boolean onActivityResult(Activity activity, int requestCode,
                                    int responseCode, Intent intent) {
        return mSessionManager.onActivityResult(activity, requestCode,
                responseCode, intent);
    }

}
