package com.obtetia.app.models;

import android.util.Patterns;

/**
 * A helper class for validating e-mail addresses and phone numbers.
 */
public class ValidatorHelper {

    /**
     * The whole string must match the pattern, not just part of it. A null argument throws.
     */
    public static boolean emailIsValid(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean phoneIsValid(String phone){
        return Patterns.PHONE.matcher(phone).matches();
    }
}
