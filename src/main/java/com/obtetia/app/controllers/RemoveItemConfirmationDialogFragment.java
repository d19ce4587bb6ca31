package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.RemoveItemConfirmationDialogFragmentListener;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Confirms the removal of an item. Only the positive button reaches the listener. The negative
 * button just closes the dialog.
 */
public class RemoveItemConfirmationDialogFragment extends DialogFragment {

	/**
	 * Used for identifying the fragment
	 */
	public static String TAG = "RemoveItemConfirmationDialogFragment";
	
	/**
	 * The listener
	 */
	private RemoveItemConfirmationDialogFragmentListener listener;
	
	/**
	 * Creates a dialog content
	 */
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		 //create the view builder
		 CustomAlertDialog.Builder removeItemConfirmationDialogBuilder = new CustomAlertDialog.Builder(getActivity());
		
		 //set the view
		 View dialogView = getActivity().getLayoutInflater().inflate(R.layout.removeitemconfirmation_dialog, null);
		 removeItemConfirmationDialogBuilder.setContentView(dialogView);
		 
		 //set the positive button
		 removeItemConfirmationDialogBuilder.setPositiveButton(
		     getString(R.string.removeItemConfirmation_positiveButton_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						// The listener must be set before this is pressed, including after the
						// fragment is recreated.
						listener.onConfirmRemoveItem();
						getDialog().dismiss();
					}
				}
		 );
		 
		 //set the negative button
		 removeItemConfirmationDialogBuilder.setNegativeButton(
		     getString(R.string.removeItemConfirmation_negativeButton_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						// Cancelling sends no callback, so the host gets no event when the user
						// declines.
						getDialog().dismiss();
					}
				}
		 );

		 //create the dialog
		 CustomAlertDialog removeItemConfirmationDialog = removeItemConfirmationDialogBuilder.create();

		 //return the alert dialog
		 return removeItemConfirmationDialog.getAlertDialog();
	 }	
	 
	 /**
	  * Sets the listener
	  * @param listener the listener
	  */
	 public void setListener(RemoveItemConfirmationDialogFragmentListener listener)
	 {
		 this.listener = listener;
	 }
}
