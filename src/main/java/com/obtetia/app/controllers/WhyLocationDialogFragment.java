/*
 * Shows a fixed dialog explaining location use: onCreateDialog puts the inflated
 * whylocation_dialog layout into a CustomAlertDialog builder and returns the underlying
 * AlertDialog. No buttons or callbacks are attached here.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedDialogFragment;
import com.obtetia.app.widgets.CustomAlertDialog;

public class WhyLocationDialogFragment extends TrackedDialogFragment {

    public static String TAG = "WhyLocationDialogFragment";

    public static WhyLocationDialogFragment newInstance() {
        return new WhyLocationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder whyLocationDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        // With a null parent, the layout root's own layout parameters are dropped.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.whylocation_dialog, null);
        whyLocationDialogBuilder.setContentView(dialogView);
        return whyLocationDialogBuilder.create().getAlertDialog();
    }
}
