package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Dialog aiming at learning with which settings has been the item acquired
 * 
 */
public class ItemQualityDialogFragment extends DialogFragment {


    /**
     * Define a tag for the fragment
     */
    public static String TAG = "ItemQualityDialogFragment";

    /**
     * Listener for dealing with button clicks
     */
    private CustomAlertDialog.OnClickListener onClickListener;

    /**
     * Set a click listener
     */
    public void setOnClickListener(CustomAlertDialog.OnClickListener onClickListener) {
        // Must be set before onCreateDialog, which hands this listener to the positive button when
        // the dialog is built.
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CustomAlertDialog.Builder itemQualityDialogBuilder = new CustomAlertDialog.Builder(getActivity());

        // Set up the custom view
        itemQualityDialogBuilder.setContentView(getActivity().getLayoutInflater().inflate(R.layout.qualityitem_dialog, null));

        // Set up the buttons
        itemQualityDialogBuilder.setPositiveButton(getString(R.string.qualityDialog_positiveButton_text), onClickListener);
        itemQualityDialogBuilder.setNegativeButton(getString(R.string.qualityDialog_negativeButton_text), new CustomAlertDialog.OnClickListener() {

            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                // The negative button only dismisses; the listener set by the caller is not told.
                getDialog().dismiss();
            }
        });

        return itemQualityDialogBuilder.create().getAlertDialog();

    }


}
