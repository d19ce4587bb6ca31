/*
 * Runs UserDAO.signin against the local StubServer and checks the answer against the server's
 * Store. A fresh start and reset before each test gives every test the seeded account. The signin
 * helper pumps the Robolectric main looper until the success or error listener has fired.
 */
package com.obtetia.app.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.models.entities.AuthorizationToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * UserDAO.signin against the backend stand-in: a seeded account gets a token, a wrong password is
 * refused with a null token.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDAOSignInTest {

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void signinGivesATokenForASeededAccount() {
        AtomicReference<AuthorizationToken> token = new AtomicReference<>();
        AtomicBoolean answered = signin("ana@example.com", "secret1", token);

        assertTrue(answered.get());
        assertNotNull(token.get());
        assertNotNull(token.get().getAuthToken());
        assertNotNull(token.get().getExpiresIn());
        // Checks the token's user id against the store in both directions: from the email to the
        // id, and from the issued token back to the same user.
        long userId = StubServer.store().userByEmail("ana@example.com").id;
        assertEquals(userId, token.get().getUserId());
        assertEquals(userId, StubServer.store().userOfToken(token.get().getAuthToken()).id);
    }

    @Test
    public void signinRefusesAWrongPassword() {
        // Starting from a non-null token makes the assertNull below prove that onResponse ran and
        // stored null, rather than never running.
        AtomicReference<AuthorizationToken> token = new AtomicReference<>(new AuthorizationToken());
        AtomicBoolean answered = signin("ana@example.com", "wrong-password", token);

        // A wrong password reaches the success listener with a null token, not the error listener,
        // because the helper fails on any VolleyError.
        assertTrue(answered.get());
        assertNull(token.get());
    }

    /** Calls signin and drives the main looper until Volley delivers an answer (20 s at most). */
    private static AtomicBoolean signin(String email, String password, final AtomicReference<AuthorizationToken> token) {
        final AtomicBoolean answered = new AtomicBoolean();
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        UserDAO.signin(email, password, new Response.Listener<AuthorizationToken>() {
            @Override
            public void onResponse(AuthorizationToken response) {
                token.set(response);
                answered.set(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error.set(volleyError);
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        // Robolectric holds main-looper work until it is idled, and Volley delivers results there.
        // The loop stops on an answer, an error or the 20 s deadline, and sleeps between passes so
        // the network thread can work.
        while (!answered.get() && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The error is checked first so that a failed request shows its VolleyError instead of the
        // vaguer timeout message.
        assertNull("Volley error: " + error.get(), error.get());
        assertTrue("no answer in time", answered.get());
        return answered;
    }
}
