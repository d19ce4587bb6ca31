/*
 * Simulates sign-in and sign-up in memory. Each call waits a random time under 1.5 seconds and
 * returns a token built from the same fixed strings. signUp stores one static user, which getUser
 * then returns and signUpExtra changes. signUpExtra needs signUp to have run first, because it
 * writes to that stored user.
 */
package com.obtetia.app.testpackage;

import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.models.entities.User;

import java.util.Date;
import java.util.Random;

public class FakeSignStub {

    private static User user = null;
    private static Random randomGenerator;

    static {
        randomGenerator = new Random();
    }

    // Returns the signed-up user, or a fresh default user that is not stored.
    public static User getUser() {
        User currentUser;
        // Until signUp runs, each call builds a new default object, so changes made to one
        // returned user are lost on the next call.
        if (user == null) {
            currentUser = new User();
            currentUser.setUserId(0L);
            currentUser.setReputation(3.5);
            currentUser.setReputationConfidence(0.5);
            currentUser.setEmail("me@mail.example");
            currentUser.setPhoneNumber("(+351) 900 000 000");
            currentUser.setLocation(new GPS(-8.369361,41.639106));
            currentUser.setFlow(50.0);
        } else {
            currentUser = user;
        }

        return currentUser;
    }

    /**
     * The email and password are not checked, so any input gets a token.
     */
    public static AuthorizationToken signIn(String email, String password) {
        try {
            Thread.sleep(randomGenerator.nextInt(1500));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return new AuthorizationToken(
                0,
                "345d0acb4295fb26c643a0a109fca01b",
                "345d0acb4295fb26c643a0a109fca01b",
                new Date());
    }

    public static AuthorizationToken signUp(String email, String password, GPS location) {
        try {
            Thread.sleep(randomGenerator.nextInt(1500));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Replaces any user stored by an earlier signUp; the phone number stays unset until
        // signUpExtra provides one.
        user = new User();
        user.setUserId(0L);
        user.setReputation(3.5);
        user.setReputationConfidence(0.5);
        user.setEmail(email);
        user.setLocation(location);
        user.setFlow(50.0);

        return new AuthorizationToken(
                0,
                "345d0acb4295fb26c643a0a109fca01b",
                "345d0acb4295fb26c643a0a109fca01b",
                new Date());
    }

    /**
     * userId is not consulted. A null argument leaves that field unchanged, and the method returns
     * true whenever it returns at all.
     */
    public static boolean signUpExtra(
            long userId,
            String dateOfBirth,
            String gender,
            String phoneNumber) {

        try {
            Thread.sleep(randomGenerator.nextInt(1500));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (dateOfBirth != null) user.setDateOfBirth(dateOfBirth);

        // Gender.valueOf needs the exact enum constant name and throws IllegalArgumentException
        // for any other string.
        if (gender != null) user.setGender(Gender.valueOf(gender));

        if (phoneNumber != null) user.setPhoneNumber(phoneNumber);

        return true;
    }
}
