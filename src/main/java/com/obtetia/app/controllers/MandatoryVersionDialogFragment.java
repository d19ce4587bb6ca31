/*
 * Shows a single-button dialog with a fixed mandatory-update message taken from string resources,
 * built through CustomAlertDialog on a TrackedDialogFragment base. The only thing a caller sets is
 * the positive button's listener, through setOnClickListener. It must be set before the dialog is
 * created. Otherwise the button is added with a null listener.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.os.Bundle;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedDialogFragment;
import com.obtetia.app.widgets.CustomAlertDialog;

public class MandatoryVersionDialogFragment extends TrackedDialogFragment {

    public static String TAG = "MandatoryVersionDialogFragment";

    public static MandatoryVersionDialogFragment newInstance() {
        MandatoryVersionDialogFragment f = new MandatoryVersionDialogFragment();
        return f;
    }

    public void setOnClickListener(CustomAlertDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private CustomAlertDialog.OnClickListener onClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        CustomAlertDialog.Builder mandatoryVersionDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        mandatoryVersionDialogBuilder.setMessage(getString(R.string.mandatoryUpdate_message_text));
        // Unlike MajorActionDialogFragment, this always adds the button, even when onClickListener
        // is still null.
        mandatoryVersionDialogBuilder.setPositiveButton(getString(R.string.mandatoryUpdate_positiveButton_text), onClickListener);

        // Create the AlertDialog object and return it
        return mandatoryVersionDialogBuilder.create().getAlertDialog();
    }
}
