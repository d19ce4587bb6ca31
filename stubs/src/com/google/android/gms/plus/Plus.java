// Stand-in for Google Play services' Google+ sign-in entry point, a client of the Play services app that is absent here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Google+ API and its scopes. The signed-in person is the profile set for this machine in the
 * class-path file social-profile.properties (keys email and google.id).
 */
public final class Plus {
    public static final Api<?> API = new Api<Object>();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    /** A value of the profile set for this machine (social-profile.properties); the Facebook stand-in reads it too. */
    public static String profileValue(String key) {
        Properties profile = new Properties();
        try {
            InputStream in = Plus.class.getResourceAsStream("/social-profile.properties");
            try {
                profile.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read social-profile.properties", e);
        }
        return profile.getProperty(key);
    }
}
