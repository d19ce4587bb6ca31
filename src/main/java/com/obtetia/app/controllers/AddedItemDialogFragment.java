/*
 * Builds the dialog shown after adding an item, offering a choice between starting another
 * addition and quitting. It uses the application's custom alert dialog with a content layout, and
 * each button forwards to the listener set through setListener. The listener must be set before
 * either button is pressed.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.AddedItemDialogFragmentListener;
import com.obtetia.app.widgets.CustomAlertDialog;

public class AddedItemDialogFragment extends DialogFragment
{
    public static String TAG="AddedItemDialogFragment";
    private AddedItemDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The custom builder wraps a platform dialog; getAlertDialog hands that dialog to
        // DialogFragment to show.
        CustomAlertDialog.Builder addedItemDialogBuilder=new CustomAlertDialog.Builder(getActivity());
        addedItemDialogBuilder.setContentView(getActivity().getLayoutInflater().inflate(R.layout.recoveradditem_dialog, null));
        addedItemDialogBuilder.setPositiveButton(getString(R.string.recoverUnifishedAddItem_positiveButton_text), new CustomAlertDialog.OnClickListener()
        {
            @Override
            public void onClick(View alertDialogRootView, View clickedView)
            {
                // Positive button starts a new addition through the listener.
                listener.newAddItem();
            }
        });
        addedItemDialogBuilder.setNegativeButton(getString(R.string.recoverUnifishedAddItem_negativeButton_text),new CustomAlertDialog.OnClickListener()
        {
            @Override
            public void onClick(View alertDialogRootView, View clickedView)
            {
                // Negative button leaves the add-item flow through the listener.
                listener.quitAddItem();
            }
        });
        return addedItemDialogBuilder.create().getAlertDialog();
    }

    /**
     * Must be called before the user presses a button, since both click handlers use the listener.
     */
    public void setListener(AddedItemDialogFragmentListener listener)
    {
        this.listener = listener;
    }


}
