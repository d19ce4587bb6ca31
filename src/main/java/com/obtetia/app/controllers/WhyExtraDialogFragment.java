/*
 * Shows a static explanatory dialog: onCreateDialog inflates the whyextra_dialog layout into a
 * CustomAlertDialog builder and returns the AlertDialog it wraps, with no buttons or listeners set
 * here.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedDialogFragment;
import com.obtetia.app.widgets.CustomAlertDialog;

public class WhyExtraDialogFragment extends TrackedDialogFragment {

    public static String TAG = "WhyExtraDialogFragment";

    public static WhyExtraDialogFragment newInstance() {
        return new WhyExtraDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder whyExtraDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.whyextra_dialog, null);
        whyExtraDialogBuilder.setContentView(dialogView);
        return whyExtraDialogBuilder.create().getAlertDialog();
    }
}
