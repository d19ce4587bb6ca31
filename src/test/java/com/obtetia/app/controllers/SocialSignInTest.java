/*
 * Checks Facebook and Google+ sign-in from AuthenticatorActivity for the seeded social user. A
 * matched profile finishes the activity with RESULT_OK, adds an app account named after the email
 * and stores the server's user id as userID. A profile the server cannot match leads to the social
 * sign-up location screen instead. Tests that need that path null the stored user's social id
 * before clicking.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Sign in with Facebook and Google+ through their stand-ins, which answer as the profile of
 * stubs/resources/social-profile.properties (the seeded social.user@example.com).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * The email of the seeded user that the social sign-ins answer with.
     */
    private static final String EMAIL = "social.user@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private AuthenticatorActivity form;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Stored with commit() before the form is opened in the next step.
        context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().putBoolean("firstTimeInApp", false).commit();
        form = new Limbo().open(AuthenticatorActivity.class);
    }

    private void assertSignedIn() {
        // Polls because sign-in finishes only after the server answers.
        AppTestSupport.waitUntil("sign-in", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Reads the first account of type "com.obtetia" and expects the social email as its name.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.obtetia");
        assertEquals(EMAIL, accounts[0].name);
        assertEquals(StubServer.store().userByEmail(EMAIL).id,
                context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getLong("userID", -1));
    }

    @Test
    public void facebookSignsInTheKnownAccount() {
        form.findViewById(R.id.facebookSignIn_button_signIn).performClick();
        assertSignedIn();
    }

    @Test
    public void googlePlusSignsInTheKnownAccount() {
        form.findViewById(R.id.googleSignin_button_signSn).performClick();
        assertSignedIn();
    }

    @Test
    public void googlePlusSignsInOnASecondTryAfterSocialSignUpWasLeft() {
        Store.User user = StubServer.store().userByEmail(EMAIL);
        String googleId = user.googleId;
        // With no Google id the server cannot match the profile, which forces social sign-up; the
        // value is kept to put back later.
        user.googleId = null;
        form.findViewById(R.id.googleSignin_button_signSn).performClick();
        AppTestSupport.waitUntil("social sign-up",
                () -> form.getFragmentManager().findFragmentByTag("signUpSocialNetworkLocationFragment") != null);
        // Leaving social sign-up by back must return to the sign-in form.
        form.onBackPressed();
        // Restored before the second click, so that attempt is matched as a known user.
        user.googleId = googleId;
        AppTestSupport.waitUntil("the sign-in form", () -> form.findViewById(R.id.googleSignin_button_signSn) != null);
        form.findViewById(R.id.googleSignin_button_signSn).performClick();
        assertSignedIn();
    }

    @Test
    public void anUnknownSocialAccountGoesToSocialSignUp() {
        StubServer.store().userByEmail(EMAIL).facebookId = null;
        form.findViewById(R.id.facebookSignIn_button_signIn).performClick();
        AppTestSupport.waitUntil("social sign-up",
                () -> form.getFragmentManager().findFragmentByTag("signUpSocialNetworkLocationFragment") != null);
        // Reaching social sign-up must not add an account or finish the activity.
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.obtetia").length);
        assertFalse(form.isFinishing());
    }
}
