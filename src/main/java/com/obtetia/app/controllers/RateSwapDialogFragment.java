package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.RateSwapDialogFragmentListener;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.widgets.CustomAlertDialog;

/**
 * Dialog asking the user to rate a swap as a bad deal, no deal or a good deal. The entry is kept
 * in the arguments, so it survives recreation. The listener is only a field and does not.
 */
public class RateSwapDialogFragment extends DialogFragment {

	/**
	 * TAG used for identifying this fragment
	 */
	public static String TAG = "RateSwapDialogFragment";
	
	/**
	 * Key used for identifying entry data
	 */
	private static final String ENTRY_DATA = "com.obtetia.app.controllers.RateSwapDialogFragment.entryData";

	/**
	 * The entry data
	 */
	private ActivityEntry entry;
	
	/**
	 * The listener
	 */
	private RateSwapDialogFragmentListener listener;
	
	/**
	 * Creates a new instance of this class
	 * @param entry the entry to rate
	 */
	public static RateSwapDialogFragment newInstance(ActivityEntry entry) {
		//create a new fragment
		RateSwapDialogFragment f = new RateSwapDialogFragment();
		
		//create arguments used by the fragment
		Bundle args = new Bundle();
		
		//save the entry
		args.putSerializable(ENTRY_DATA, entry);
		
		//set arguments
		f.setArguments(args);
		
		// The framework restores these arguments when it recreates the fragment, which is why
		// onCreateDialog reads the entry from them instead of keeping it.
		return f;
	}
	
	/**
	 * Creates a dialog content
	 */
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 
		 //create the view builder
		 CustomAlertDialog.Builder rateSwapDialogBuilder = new CustomAlertDialog.Builder(getActivity());
		
		 //set the view
		 View dialogView = getActivity().getLayoutInflater().inflate(R.layout.rateswap_dialog, null);
		 // Without an entry the generic text is shown. With one, both item lists of its proposal
		 // must hold at least one item, because only the first title of each side is shown.
		 rateSwapDialogBuilder.setContentView(dialogView);
		 
		 //get the entry
		 entry =  getArguments()!=null ? 
				 (ActivityEntry)(getArguments().getSerializable(ENTRY_DATA)) : 
					 null;
		 
		 //if we have the entry
		 if(entry!=null)
		 {
			 //get the text containing information about the entry
			 TextView text = (TextView) dialogView
						.findViewById(R.id.feedbackSwapQuestionMyActivity_textView);
			 
			 //set the text
			 text.setText(Html.fromHtml(getString(R.string.rateSwap_maintext_rateSwapDialog, 
					 entry.getProposal().getUserItems().get(0).getTitle(), 
					 entry.getProposal().getOtherPartyItems().get(0).getTitle())));
		 }
		 //otherwise
		 else
		 {
			 //get the text containing information about the entry
			 TextView text = (TextView) dialogView
						.findViewById(R.id.feedbackSwapQuestionMyActivity_textView);
			 
			 //set the text
			 text.setText(getString(R.string.rateSwapNoInfo_maintext_rateSwapDialog));
		 }
		 
		 //set the negative button
		 rateSwapDialogBuilder.setNegativeButton(
				 getString(R.string.badDealFeedback_button_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						// setListener must have been called before any button is pressed. The
						// rating is reported before the dialog is dismissed.
						listener.onRateSwap(entry, ReputationType.NEGATIVE);
						getDialog().dismiss();
					}
				}
		 );
		 
		 //set the neutral button
		 rateSwapDialogBuilder.setNeutralButton(
				 getString(R.string.noDealFeedback_button_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						listener.onRateSwap(entry, ReputationType.NEUTRAL);
						getDialog().dismiss();
					}
				}
		 );
		 
		 //set the positive button
		 rateSwapDialogBuilder.setPositiveButton(
				 getString(R.string.goodDealFeedback_button_text), 
				 new CustomAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(View alertDialogRootView, View clickedView) {
						listener.onRateSwap(entry, ReputationType.POSITIVE);
						getDialog().dismiss();
					}
				}
		 );

		 //create the dialog
		 CustomAlertDialog rateSwapDialog = rateSwapDialogBuilder.create();

		 //return the alert dialog
		 return rateSwapDialog.getAlertDialog();
	 }
	
	 /**
	  * Sets the listener
	  * @param listener the listener
	  */
	 public void setListener(RateSwapDialogFragmentListener listener)
	 {
		 // This is not stored in the arguments, so it must be set again whenever the framework
		 // recreates the fragment.
		 this.listener = listener;
	 }
}
