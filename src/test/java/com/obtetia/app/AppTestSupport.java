package com.obtetia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.utils.AccountGeneral;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the backend stand-in, a signed-in user, waiting for the network. */
public final class AppTestSupport {

    private static ObtetiaApplication previous;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once per JVM and puts it back to its seed. */
    public static void startServer() {
        // The previous test's application: its answers still on the way are cancelled and its Browse
        // countdown (a real Timer) frozen, so neither reaches this test's screens.
        if (previous != null) {
            previous.cancelPendingRequests(ObtetiaApplication.TAG);
            if (previous.getApplicationData() != null) {
                previous.getApplicationData().getBrowseOpportunitiesState().getOpportunityCountdown().freeze();
            }
        }
        previous = ObtetiaApplication.getInstance();
        StubServer.start();
        StubServer.reset();
    }

    /** Taps the dismiss button of the help's last page, which the pager must be showing. */
    public static void tapHelpDismiss(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.findViewById(R.id.dismissButtonContainer_frameLayout_help).getVisibility() == View.VISIBLE) {
                page.findViewById(R.id.dismiss_button_help).performClick();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on other threads); fails after 60 s (a bound for a loaded machine).
     * Each round moves the clock on by a frame, so a pending layout pass (whose sync barrier holds back
     * the answers while the choreographer is paused) runs too.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Turns true once the app has handled an answer to a request whose URL ends so (after the screen's own listener). */
    public static AtomicBoolean answerTo(final String urlEnd) {
        final AtomicBoolean answered = new AtomicBoolean();
        ObtetiaApplication.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                if (request.getUrl().endsWith(urlEnd)) {
                    answered.set(true);
                }
            }
        });
        return answered;
    }

    /**
     * Leaves the device as AuthenticatorActivity does after a sign-in: the com.obtetia account with
     * the server's token and the user id in PrefsFile, the first-run help already seen. The choreographer
     * is paused, so animations run only as far as a test advances the clock: the menu's glow loops forever,
     * and with frames advancing the clock themselves the looper would never come idle.
     */
    public static long signedInAs(String email, String password) {
        ShadowChoreographer.setPaused(true);
        final AtomicReference<AuthorizationToken> token = new AtomicReference<>();
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        UserDAO.signin(email, password, new Response.Listener<AuthorizationToken>() {
            @Override
            public void onResponse(AuthorizationToken response) {
                token.set(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error.set(volleyError);
            }
        });
        waitUntil("sign-in of " + email, () -> token.get() != null || error.get() != null);
        assertNotNull("sign-in refused: " + error.get(), token.get());
        Context context = RuntimeEnvironment.getApplication();
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(email, AccountGeneral.ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, token.get().getRefreshToken(), new Bundle());
        accountManager.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, token.get().getAuthToken());
        context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
                .putLong("userID", token.get().getUserId()).putBoolean("firstTimeInApp", false).commit();
        return token.get().getUserId();
    }
}
