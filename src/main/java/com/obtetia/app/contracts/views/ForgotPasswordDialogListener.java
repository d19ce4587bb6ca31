/*
 * One callback carrying the email whose password is forgotten.
 */
package com.obtetia.app.contracts.views;

public interface ForgotPasswordDialogListener {
    public void onForgotPassword(String email);
}
