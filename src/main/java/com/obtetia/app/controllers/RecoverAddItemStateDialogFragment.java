package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.RecoverAddItemStateDialogFragmentListener;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Asks whether to resume an unfinished add-item flow or discard it. Both buttons notify the
 * listener and then dismiss the dialog.
 */
public class RecoverAddItemStateDialogFragment extends DialogFragment {

	/**
	 * Used for identifying the fragment
	 */
	public static String TAG = "RecoverAddItemStateDialogFragment";
	
	/**
	 * The listener
	 */
	private RecoverAddItemStateDialogFragmentListener listener;
	
	/**
	 * Creates a dialog content
	 */
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		 //create the view builder
		 CustomAlertDialog.Builder recoverAddItemStateDialogBuilder = new CustomAlertDialog.Builder(getActivity());
		
		 //set the view
		 View dialogView = getActivity().getLayoutInflater().inflate(R.layout.recoveradditem_dialog, null);
		 recoverAddItemStateDialogBuilder.setContentView(dialogView);
		 
		 //set the positive button
		 recoverAddItemStateDialogBuilder.setPositiveButton(
		     getString(R.string.recoverUnifishedAddItem_positiveButton_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						// The listener must be set before a button is pressed. It is a plain field
						// and is not restored when the fragment is recreated.
						listener.onRecoverUnfinishedAddItem();
						getDialog().dismiss();
					}
				}
		 );
		 
		 //set the negative button
		 recoverAddItemStateDialogBuilder.setNegativeButton(
		     getString(R.string.recoverUnifishedAddItem_negativeButton_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						listener.onForgetUnfinishedAddItem();
						getDialog().dismiss();
					}
				}
		 );

		 //create the dialog
		 CustomAlertDialog recoverAddItemStateDialog = recoverAddItemStateDialogBuilder.create();

		 //return the alert dialog
		 return recoverAddItemStateDialog.getAlertDialog();
	 }	
	 
	 /**
	  * Sets the listener
	  * @param listener the listener
	  */
	 public void setListener(RecoverAddItemStateDialogFragmentListener listener)
	 {
		 this.listener = listener;
	 }
}
