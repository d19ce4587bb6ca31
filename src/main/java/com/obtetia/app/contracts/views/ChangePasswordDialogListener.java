/*
 * One callback carrying only the new password, not the old one.
 */
package com.obtetia.app.contracts.views;

public interface ChangePasswordDialogListener {

    public void onChangePassword(String newPassword);
}
