/*
 * Builds a custom alert dialog with one text field for a new password and hands a non-empty entry
 * to the listener given through setListener. An empty field shows a toast instead, and the
 * negative button cancels the dialog.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.ChangePasswordDialogListener;
import com.obtetia.app.widgets.CustomAlertDialog;

public class ChangePasswordDialogFragment extends DialogFragment {
    public static String TAG = "ChangePasswordDialogFragment";

    private ChangePasswordDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder changePasswordDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        changePasswordDialogBuilder.setContentView(getActivity().getLayoutInflater().inflate(R.layout.recoverpassword_dialog, null));
        changePasswordDialogBuilder.setPositiveButton(getString(R.string.changePassword_positiveButton_text_changePassword), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                // The field id comes from the password-recovery layout, which this dialog
                // inflates.
                EditText editText = (EditText) alertDialogRootView.findViewById(R.id.recoveryEmail_textView_recoverPassword);
                String password = editText.getText().toString();
                // Only the exact empty string is rejected, so a value made of spaces is passed on.
                // This handler does not dismiss the dialog in either case.
                if (password.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.passwordInvalid_toaster_text_changePassword), Toast.LENGTH_SHORT).show();
                } else {
                    // setListener must have been called before a non-empty value reaches this
                    // line.
                    listener.onChangePassword(password);
                }
            }
        });
        changePasswordDialogBuilder.setNegativeButton(getString(R.string.cancel_negativeButton_text_changePassword), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                // Cancels the dialog without calling the listener.
                ChangePasswordDialogFragment.this.getDialog().cancel();
            }
        });
        return changePasswordDialogBuilder.create().getAlertDialog();
    }

    public void setListener(ChangePasswordDialogListener listener) {
        this.listener = listener;
    }
}
