package com.obtetia.app.models.exceptions;

/**
 * Thrown when the server knows no user for the requested id (the request answers 404).
 */
public class UserNotFoundException extends Exception {

    public UserNotFoundException() {
        super("User not found");
    }
}
