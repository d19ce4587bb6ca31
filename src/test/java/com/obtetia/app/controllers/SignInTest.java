/*
 * Drives the sign-in form, opened through Limbo, against StubServer and checks the accounts,
 * preferences, tokens, toasts and dialogs that result. setUp starts the server, stores
 * firstTimeInApp as false, and opens AuthenticatorActivity. signIn fills both fields and presses
 * the button. A successful sign-in must add an account whose token the server maps back to the
 * same user and must return that token as the activity result. Refused input, a wrong password, a
 * server that goes down and a too-old app version must each leave no account.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sign in with email and password, and forgot password: from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Used to open activities and to return from the form, which is how the test moves from the
     * form to the main activity.
     */
    private Limbo limbo;
    private AuthenticatorActivity form;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // commit() rather than apply(), so the flag is written before the form is opened.
        context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().putBoolean("firstTimeInApp", false).commit();
        limbo = new Limbo();
        form = limbo.open(AuthenticatorActivity.class);
    }

    private void signIn(String email, String password) {
        ((EditText) form.findViewById(R.id.email_editText_signIn)).setText(email);
        ((EditText) form.findViewById(R.id.password_editText_signIn)).setText(password);
        form.findViewById(R.id.signIn_button_signIn).performClick();
    }

    private int accounts() {
        // Accounts are counted by type; zero means no sign-in completed.
        return AccountManager.get(context).getAccountsByType("com.obtetia").length;
    }

    private void waitForToast(int text) {
        AppTestSupport.waitUntil("toast", () -> form.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInCreatesTheAccountAndOpensTheMenu() {
        signIn("ana@example.com", "secret1");
        // The form finishing marks a completed sign-in.
        AppTestSupport.waitUntil("sign-in", form::isFinishing);

        assertEquals(StubServer.store().userByEmail("ana@example.com").id,
                context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getLong("userID", -1));
        Account account = AccountManager.get(context).getAccountsByType("com.obtetia")[0];
        assertEquals("ana@example.com", account.name);
        // The token saved under the Full access type must resolve on the server to the same user.
        String token = AccountManager.get(context).peekAuthToken(account, "Full access");
        assertEquals("ana@example.com", StubServer.store().userOfToken(token).email);
        // Opened without IS_TO_LAUNCH_MAIN_ACTIVITY: the account goes back as the result.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(token, shadowOf(form).getResultIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN));

        // After the form closes, the main activity must open on MenuFragment.
        limbo.backFrom(form);
        ObtetiaActivity main = limbo.open(ObtetiaActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia) instanceof MenuFragment);
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedOnTheForm() {
        // Each bad field is refused at once with its own toast, checked without waiting, and no
        // account follows.
        signIn("", "secret1");
        assertEquals(form.getString(R.string.emailEmpty_toaster_text_signIn), ShadowToast.getTextOfLatestToast());
        signIn("ana.example.com", "secret1");
        assertEquals(form.getString(R.string.emailInvalid_toaster_text_signIn), ShadowToast.getTextOfLatestToast());
        signIn("ana@example.com", "");
        assertEquals(form.getString(R.string.passwordEmpty_toaster_text_signIn), ShadowToast.getTextOfLatestToast());
        // Drains the looper so any work posted by the three clicks has run before the accounts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, accounts());
        assertFalse(form.isFinishing());
    }

    @Test
    public void wrongPasswordThenServerDownShowTheirToasts() throws InterruptedException {
        signIn("ana@example.com", "wrong");
        waitForToast(R.string.invalidCredentials_toaster_text_signIn);

        // The server holds its answer to the version check until the form is idle, then goes down
        // once that answer has come, before the sign-in request is made.
        synchronized (StubServer.store()) {
            signIn("ana@example.com", "secret1");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sleeps in 5 ms steps, for up to 20 s, until the looper has work again (the version
        // answer arriving), then stops the server so the sign-in request fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        StubServer.stop();
        // The connection-error toast is the outcome, and no account is made.
        waitForToast(R.string.connectionError_toaster_text_signIn);
        assertEquals(0, accounts());
    }

    @Test
    public void anAppOlderThanTheServersMinimumVersionIsRefused() {
        // Raising the minimum to 2 makes this app too old, so the mandatory-update dialog must
        // appear instead of a sign-in.
        StubServer.setMinimumVersion(2);
        signIn("ana@example.com", "secret1");
        AppTestSupport.waitUntil("update dialog",
                () -> form.getFragmentManager().findFragmentByTag(MandatoryVersionDialogFragment.TAG) != null);
        assertEquals(0, accounts());
        assertFalse(form.isFinishing());
    }

    private Dialog forgotPasswordDialog(String email) {
        form.findViewById(R.id.forgotPassword_textView_signIn).performClick();
        // Runs the looper so the dialog fragment is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) form.getFragmentManager().findFragmentByTag(ForgotPasswordDialogFragment.TAG)).getDialog();
        ((EditText) dialog.findViewById(R.id.recoveryEmail_textView_recoverPassword)).setText(email);
        dialog.findViewById(R.id.positive_button_dialog).performClick();
        // The dialog is returned so callers can check whether it is still showing.
        return dialog;
    }

    @Test
    public void forgotPasswordSendsTheEmailOfAKnownAccount() {
        // A known account gets exactly one password email, and the dialog closes.
        Dialog dialog = forgotPasswordDialog("bruno@example.com");
        waitForToast(R.string.emailSentForgotPassword_toaster_text_recoverPassword);
        assertFalse(dialog.isShowing());
        assertEquals(1, StubServer.store().userByEmail("bruno@example.com").passwordEmailsSent);

        // An email with no account behind it gets the not-sent toast instead.
        forgotPasswordDialog("nobody@example.com");
        waitForToast(R.string.emailNotSentForgotPassword_toaster_text_recoverPassword);
    }

    @Test
    public void forgotPasswordKeepsTheDialogOnAnInvalidEmail() {
        // An email without an @ is refused on the spot: the dialog stays open and the server
        // counter stays at 0.
        Dialog dialog = forgotPasswordDialog("bruno.example.com");
        assertEquals(form.getString(R.string.emailInvalid_toaster_text_recoverPassword), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, StubServer.store().userByEmail("bruno@example.com").passwordEmailsSent);
    }
}
