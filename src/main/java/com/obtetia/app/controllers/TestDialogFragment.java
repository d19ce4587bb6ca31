/*
 * Builds a dialog with the custom alert builder, using the change-password dialog layout as its
 * content and one positive button labelled "Set", then returns the underlying platform dialog for
 * the DialogFragment to show.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Test dialog fragment
 */
public class TestDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Popup - build layout
        CustomAlertDialog.Builder testDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        testDialogBuilder.setContentView(getActivity().getLayoutInflater().inflate(R.layout.changepassword_dialog, null));
        testDialogBuilder.setPositiveButton("Set", new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View inflatedView) {
            }
        });

        // Create popup
        CustomAlertDialog testDialog = testDialogBuilder.create();
        // DialogFragment needs a Dialog, so the wrapped platform dialog is returned rather than
        // the CustomAlertDialog itself.
        return testDialog.getAlertDialog();
    }
}
