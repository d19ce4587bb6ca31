package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Dialog displayed when there are no items around
 */
public class NoItemsAroundDialogFragment extends DialogFragment {

    public static String TAG = "NoItemsAroundDialogFragment";

    private CustomAlertDialog.OnClickListener onClickListener;
    private DialogInterface.OnDismissListener onDismissListener;


    /* Create a new instance of NoItemsAroundDialogFragment */
    public static NoItemsAroundDialogFragment newInstance() {
        NoItemsAroundDialogFragment f = new NoItemsAroundDialogFragment();

        return f;
    }

    public void setOnClickListener(CustomAlertDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        CustomAlertDialog.Builder noItemsAroundDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        noItemsAroundDialogBuilder.setMessage(getString(R.string.noItemsAroundDialog_message_text));
        noItemsAroundDialogBuilder.setPositiveButton(getString(R.string.noItemsAroundDialog_positiveButton_text), onClickListener);
        noItemsAroundDialogBuilder.setNegativeButton(getString(R.string.noItemsAroundDialog_negativeButton_text), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                NoItemsAroundDialogFragment.this.dismiss();
            }
        });

        // Create the AlertDialog object and return it
        return noItemsAroundDialogBuilder.create().getAlertDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // If there is a listener, we apply onDismiss implemented by user once the dialog has been dismissed
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

}
