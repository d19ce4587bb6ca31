/*
 * Asks whether to remove items after a rating, carrying the related ActivityEntry through the
 * fragment's arguments. newInstance serializes the entry into a Bundle, and onCreateDialog reads
 * it back before building the buttons. The positive button passes that entry to the listener's
 * onConfirmsRemoval and then dismisses; the negative button only dismisses. The entry travels in
 * the arguments, but the listener is held only in a field set through setListener.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.AskToRemoveItemsAfterRateDialogFragmentListener;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.widgets.CustomAlertDialog;

public class AskToRemoveItemsAfterRateDialogFragment extends DialogFragment {

	public static String TAG = "AskToRemoveItemsAfterRateDialogFragment";
	/**
	 * Prefixing with TAG gives the key "AskToRemoveItemsAfterRateDialogFragment.activityEntry".
	 */
	private static final String ENTRY_DATA = TAG + ".activityEntry";
	private AskToRemoveItemsAfterRateDialogFragmentListener listener;
	private ActivityEntry activityEntry;
    /**
     * Create a new instance, providing the activity entry as an argument.
     */
    public static AskToRemoveItemsAfterRateDialogFragment newInstance(ActivityEntry activityEntry) {
    	AskToRemoveItemsAfterRateDialogFragment f = new AskToRemoveItemsAfterRateDialogFragment();

        // Supply the activity entry as an argument.
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so ActivityEntry must implement it for this call
        // to compile.
        args.putSerializable(ENTRY_DATA, activityEntry);
        f.setArguments(args);

        return f;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomAlertDialog.Builder askToRemoveItemsDialogBuilder = new CustomAlertDialog.Builder(this.getActivity());
		askToRemoveItemsDialogBuilder.setContentView(getActivity().getLayoutInflater()
				.inflate(R.layout.removeitemsafterrate_dialog, null));	
		// If the fragment was created without newInstance there are no arguments, and the entry
		// stays null.
		this.activityEntry = (getArguments() != null)
						   ?(ActivityEntry) getArguments().getSerializable(ENTRY_DATA)
						   :null;
								
        askToRemoveItemsDialogBuilder.setPositiveButton(getString(R.string.removeItemsAfterRate_positiveButton_text), new CustomAlertDialog.OnClickListener() {
			public void onClick(View alertDialogRootView, View clickedView) {
				// The entry passed here is the one read when the dialog was built, which is null
				// if no arguments were supplied.
				listener.onConfirmsRemoval(activityEntry);
				getDialog().dismiss();
			}
		});
        askToRemoveItemsDialogBuilder.setNegativeButton(getString(R.string.removeItemsAfterRate_negativeButton_text), new CustomAlertDialog.OnClickListener() {
			public void onClick(View alertDialogRootView, View clickedView) {
				// Declining only closes the dialog; the listener is not told.
				getDialog().dismiss();
			}
		});
                
		return askToRemoveItemsDialogBuilder.create().getAlertDialog();
	}
	
	public void setListener(AskToRemoveItemsAfterRateDialogFragmentListener listener){
		this.listener = listener;
	}
	
	
}
