// Stand-in for Simple Facebook's SimpleFacebook, a sign-in service that no registry serves here.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.plus.Plus;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * Facebook sign-in. Login answers at once, as the profile set for this machine in the class-path
 * file social-profile.properties (keys email and facebook.id).
 */
public class SimpleFacebook {
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;

    private Activity activity;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Returns null until getInstance(Activity) has run once.
     */
    public static SimpleFacebook getInstance() {
        return instance;
    }

    public void login(OnLoginListener onLoginListener) {
        onLoginListener.onLogin();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener onProfileListener) {
        onProfileListener.onComplete(new Profile(Plus.profileValue("facebook.id"), Plus.profileValue("email")));
    }

    /**
     * No Facebook activity is ever started here, so no result is handled.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
