/*
 * Asks for an e-mail address in a custom alert dialog. Once ValidatorHelper accepts the address,
 * it is passed to the listener and the dialog closes. An invalid address only shows a toast and
 * leaves the dialog open, and the negative button dismisses without notifying anyone.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedDialogFragment;
import com.obtetia.app.contracts.views.ForgotPasswordDialogListener;
import com.obtetia.app.models.ValidatorHelper;
import com.obtetia.app.widgets.CustomAlertDialog;

public class ForgotPasswordDialogFragment extends TrackedDialogFragment {
    public static String TAG = "ForgotPasswordDialogFragment";

    private ForgotPasswordDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder forgotPasswordDialogBuilder = new CustomAlertDialog.Builder(getActivity());

        forgotPasswordDialogBuilder.setContentView(getActivity().getLayoutInflater().inflate(R.layout.recoverpassword_dialog, null));
        forgotPasswordDialogBuilder.setPositiveButton(getString(R.string.recoverPassword_positiveButton_text_recoverPassword), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                // The entry is read from the layout's field when the button is clicked, not when
                // the dialog is built.
                EditText editText = (EditText) alertDialogRootView.findViewById(R.id.recoveryEmail_textView_recoverPassword);
                String email = editText.getText().toString();
                // On invalid input only a toast is shown, and the dialog stays open for another
                // try.
                if (!ValidatorHelper.emailIsValid(email)) {
                    Toast.makeText(getActivity(), getString(R.string.emailInvalid_toaster_text_recoverPassword), Toast.LENGTH_SHORT).show();
                } else {
                    // The listener is called before the dialog is dismissed, so setListener must
                    // have been called first.
                    listener.onForgotPassword(email);

                    ForgotPasswordDialogFragment.this.getDialog().dismiss();
                }
            }
        });

        forgotPasswordDialogBuilder.setNegativeButton(getString(R.string.cancel_negativeButton_text_recoverPassword), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                // Dismisses without calling the listener.
                ForgotPasswordDialogFragment.this.getDialog().dismiss();
            }
        });

        return forgotPasswordDialogBuilder.create().getAlertDialog();
    }

    public void setListener(ForgotPasswordDialogListener listener) {
        this.listener = listener;
    }
}
