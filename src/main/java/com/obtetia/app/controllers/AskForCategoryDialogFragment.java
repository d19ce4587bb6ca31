/*
 * Shows a confirmation dialog with the category-selection layout and two buttons. The positive
 * button calls onConfirmsCategorySelectedAddItem and the negative button calls
 * onWantsToSelectCategoryAddItem, and each then dismisses the dialog. setListener must be called
 * before either button is tapped, since both click handlers call the listener field directly.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.AskForCategoryDialogFragmentListener;
import com.obtetia.app.widgets.CustomAlertDialog;

public class AskForCategoryDialogFragment extends DialogFragment {

	public static String TAG = "AskForCategoryDialogFragment";
	private AskForCategoryDialogFragmentListener listener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomAlertDialog.Builder askForCategoryDialogBuilder = new CustomAlertDialog.Builder(this.getActivity());
		// The layout is inflated with no parent because the custom dialog builder places it as the
		// dialog's content.
		askForCategoryDialogBuilder.setContentView(getActivity().getLayoutInflater()
				.inflate(R.layout.selectcategoryadditem_dialog, null));	
		
        askForCategoryDialogBuilder.setPositiveButton(getString(R.string.selectCategoryAddItem_positiveButton_text), new CustomAlertDialog.OnClickListener() {
			public void onClick(View alertDialogRootView, View clickedView) {
				listener.onConfirmsCategorySelectedAddItem();
				getDialog().dismiss();
			}
		});
        askForCategoryDialogBuilder.setNegativeButton(getString(R.string.selectCategoryAddItem_negativeButton_text), new CustomAlertDialog.OnClickListener() {
			public void onClick(View alertDialogRootView, View clickedView) {
				listener.onWantsToSelectCategoryAddItem();
				getDialog().dismiss();
			}
		});
                
		// The builder produces a CustomAlertDialog, and getAlertDialog unwraps the platform Dialog
		// that DialogFragment expects from this method.
		return askForCategoryDialogBuilder.create().getAlertDialog();
	}
	
	public void setListener(AskForCategoryDialogFragmentListener listener){
		this.listener = listener;
	}
	
}
