/*
 * Drives the account flows through Robolectric with the app's server started before each test. The
 * first test calls ObtetiaAuthenticatorService's binder as the system would to add an account. The
 * second removes the account from AccountManager while ObtetiaActivity runs. The third logs out
 * through the logout row in SettingsActivity. The last two share signedInApp, which signs in and
 * opens the main screen through a Limbo. They then go back from the finished main activity and
 * expect the next screen Limbo opens to be the sign-in form.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;
import com.obtetia.app.preferences.LogoutPreference;
import com.obtetia.app.widgets.ObtetiaAuthenticatorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * An account added from Android's account settings, the account removed while the app runs, and
 * log out from settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The application context. The AccountManager obtained from it is Robolectric's, so accounts
     * added or removed here are seen by the app under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountManager accountManager = AccountManager.get(context);

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * The account type must match the one passed to addAccount below.
     */
    private Account[] accounts() {
        return accountManager.getAccountsByType("com.obtetia");
    }

    @Test
    public void addingAnAccountFromTheSystemSignsInAndOpensTheApp() throws Exception {
        // Written with commit so the value is stored before the form runs. The test then expects
        // LimboActivity to be the screen started after sign-in.
        context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().putBoolean("firstTimeInApp", false).commit();
        // The authenticator's binder is called directly below, so the account manager permission
        // is granted before that call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // The system binds the authenticator service and asks it to add an account.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .buildService(ObtetiaAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // The test reads reply.get() right after addAccount returns, so the callback must run
        // during that call. If it did not, getParcelable would be called on null.
        final AtomicReference<Bundle> reply = new AtomicReference<>();
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                reply.set(result);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, "com.obtetia", null, null, new Bundle());
        // The reply carries no account yet, only the intent for the sign-in form under KEY_INTENT.
        // The form is then built from that intent.
        Intent toForm = reply.get().getParcelable(AccountManager.KEY_INTENT);

        AuthenticatorActivity form = Robolectric.buildActivity(AuthenticatorActivity.class, toForm).setup().get();
        // Runs the work the form posted during setup before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.email_editText_signIn)).setText("carla@example.com");
        ((EditText) form.findViewById(R.id.password_editText_signIn)).setText("secret3");
        form.findViewById(R.id.signIn_button_signIn).performClick();
        // The form finishes itself once the server has accepted the sign-in, so the account checks
        // below run only after that.
        AppTestSupport.waitUntil("sign-in", form::isFinishing);

        Account account = accounts()[0];
        assertEquals("carla@example.com", account.name);
        // No token type was asked for: the token is kept under the default one.
        assertEquals(StubServer.store().userByEmail("carla@example.com"),
                StubServer.store().userOfToken(accountManager.peekAuthToken(account, "Full access")));
        // The form's last started activity is checked, which is the screen that follows a
        // successful sign-in.
        assertEquals(LimboActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Signs in as dan and opens the main screen through the given Limbo, so the caller can later
     * go back from it through the same Limbo.
     */
    private ObtetiaActivity signedInApp(Limbo limbo) {
        AppTestSupport.signedInAs("dan@example.com", "secret5");
        return limbo.open(ObtetiaActivity.class);
    }

    @Test
    public void removingTheAccountWhileTheAppRunsGoesBackToSignIn() {
        Limbo limbo = new Limbo();
        ObtetiaActivity main = signedInApp(limbo);
        // The app learns of the removal through work posted on the main looper, which the idle
        // call below runs before the finishing check.
        accountManager.removeAccountExplicitly(accounts()[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // After the main screen has finished, going back through Limbo must land on the sign-in
        // form.
        limbo.backFrom(main);
        assertNotNull(limbo.open(AuthenticatorActivity.class).findViewById(R.id.signIn_button_signIn));
    }

    @Test
    public void logOutFromSettingsRemovesTheAccountAndGoesBackToSignIn() {
        Limbo limbo = new Limbo();
        ObtetiaActivity main = signedInApp(limbo);
        // Settings is opened for a result, and toSettings keeps the intent that is used to hand
        // that result back later.
        main.findViewById(R.id.settingsIconContainer_linearLayout_menu).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        // The preference screen sits in android.R.id.content. Its preferences load later, hence
        // the wait for the logout key followed by 100 ms of clock so the list gets its rows.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        AppTestSupport.waitUntil("settings", () -> fragment.findPreference("pref_key_logout") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ListView rows = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        // Clicks each row whose item is a LogoutPreference. Each row view is built fresh from the
        // adapter, as the list would build it for a click.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) instanceof LogoutPreference) {
                rows.performItemClick(adapter.getView(position, null, rows), position, adapter.getItemId(position));
            }
        }
        assertTrue(settings.isFinishing());

        // Hands the settings result back to the main activity, as the system does when a screen
        // opened for a result finishes.
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Runs the clock for 1.1 s so that delayed work started by the result has run before the
        // account and preference checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, accounts().length);
        assertFalse(context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).contains("userID"));
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The finishing activity's stop stores no user id back.
        main.onStop();
        assertEquals(-1, context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getLong("userID", -1));

        limbo.backFrom(main);
        assertNotNull(limbo.open(AuthenticatorActivity.class).findViewById(R.id.signIn_button_signIn));
    }
}
