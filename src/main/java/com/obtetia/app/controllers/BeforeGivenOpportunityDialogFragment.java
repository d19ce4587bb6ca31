/*
 * Shows a confirmation before an opportunity is used. With an opportunity set, it asks whether the
 * user is ready and adds a ready button wired to the caller's click listener. Otherwise it shows
 * only an error message. The setters must be called before the dialog is created, since
 * onCreateDialog reads the fields then.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obtetia.app.R;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.widgets.CustomAlertDialog;

public class BeforeGivenOpportunityDialogFragment extends DialogFragment {

	public static String TAG = "BeforeGivenOpportunityDialogFragment";
	
	/**
	 * Held only in fields set by the setters. A system-recreated fragment starts with null and
	 * shows the error message.
	 */
	private Opportunity givenOpportunity;
	
	private CustomAlertDialog.OnClickListener onClickListener;
	
	private DialogInterface.OnDismissListener onDismissListener;
	
	public static BeforeGivenOpportunityDialogFragment newInstance() {
		return new BeforeGivenOpportunityDialogFragment();
	}

	public void setOnClickListener(CustomAlertDialog.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
	
	public void setGivenOpportunity(Opportunity givenOpportunity) {
		this.givenOpportunity = givenOpportunity;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		CustomAlertDialog.Builder beforeGivenOpportunityDialogBuilder = new CustomAlertDialog.Builder(getActivity());
		
		if (givenOpportunity != null) {
			beforeGivenOpportunityDialogBuilder.setMessage(getString(R.string.areYouReady_text_beforeGivenOpportunity));
			beforeGivenOpportunityDialogBuilder.setPositiveButton(getString(R.string.readyButton_textView_text_beforeGivenOpportunity), onClickListener);
		} else {
			beforeGivenOpportunityDialogBuilder.setMessage(getString(R.string.givenOpportnityError_text_beforeGivenOpportunity));
		}
		
		return beforeGivenOpportunityDialogBuilder.create().getAlertDialog();
	}
	
	/**
	 * Forwards the dismissal after the base handling, and skips a null listener.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}
}
