/*
 * Each test launches LimboActivity and runs the main looper for 1100 ms so its routing has
 * happened, then reads the activity it started. With no account that is AuthenticatorActivity,
 * flagged as adding a new account. With an account it is ObtetiaActivity. Values written to the
 * "PrefsFile" shared preferences beforehand choose the details: firstTimeInApp decides whether
 * help comes first, and userID names the saved user file. launchToAuthenticator builds the
 * authenticator from the started intent itself, so the extras Limbo set are the ones it sees.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The launcher routes a user with no account to the authenticator, which shows help or
 * sign-in, and a user with an account to the app, deleting a saved user file it cannot read.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AuthenticatorActivity launchToAuthenticator() {
        LimboActivity limbo = Robolectric.buildActivity(LimboActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(limbo).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so an intent without the extra fails here. The authenticator is
        // then opened in its adding-account mode.
        assertEquals(true, next.getBooleanExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, false));
        AuthenticatorActivity authenticator = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return authenticator;
    }

    @Test
    public void firstRunShowsNinePagesOfHelpThenTheSignInForm() {
        AuthenticatorActivity authenticator = launchToAuthenticator();
        ViewPager pages = (ViewPager) authenticator.findViewById(R.id.tutorial_viewPager_help);
        assertEquals(9, pages.getAdapter().getCount());
        // Index 8 is the last of the nine pages, and the help's dismiss control is tapped there.
        pages.setCurrentItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.tapHelpDismiss(pages);
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the help removes its pager from the layout and leaves the sign-in form in
        // place.
        assertNull(authenticator.findViewById(R.id.tutorial_viewPager_help));
        assertNotNull(authenticator.findViewById(R.id.signIn_button_signIn));
    }

    @Test
    public void anAccountOpensTheAppAndABrokenUserFileIsDeleted() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // An account of type com.obtetia, present before launch, is what routes Limbo to
        // ObtetiaActivity rather than the authenticator.
        AccountManager.get(context).addAccountExplicitly(new Account("ana@example.com", "com.obtetia"), "token", null);
        // userID 1 points at the saved user file named "1" in the files dir. Its text cannot be
        // read as a user, so the launch must delete it before moving on.
        context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().putLong("userID", 1).commit();
        File userFile = new File(context.getFilesDir(), "1");
        Files.write(userFile.toPath(), "not a saved user".getBytes(StandardCharsets.UTF_8));

        LimboActivity limbo = Robolectric.buildActivity(LimboActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(limbo).getNextStartedActivity();
        assertEquals(ObtetiaActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(userFile.exists());
    }

    @Test
    public void laterRunShowsSignInForm() {
        // Setting firstTimeInApp to false skips the help pages, so the sign-in form shows at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("firstTimeInApp", false).commit();
        AuthenticatorActivity authenticator = launchToAuthenticator();
        assertNotNull(authenticator.findViewById(R.id.signIn_button_signIn));
    }
}
