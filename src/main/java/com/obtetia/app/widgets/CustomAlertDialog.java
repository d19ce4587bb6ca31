/*
 * Wraps an AlertDialog whose view is inflated from a custom layout holding a message text, a
 * container for a custom view, and up to three buttons. Builder only records settings; create
 * inflates the layout and hands it to the private constructor, which replays the settings through
 * the public setters. Those setters can be called again later on the live dialog. Each button
 * setter keeps a flag for its button, so the button row is hidden when no button is shown.
 */
package com.obtetia.app.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.app.R;

public class CustomAlertDialog {
	private AlertDialog alertDialog;
	private View alertDialogRootView;
	/**
	 * Set by the button setters and read by hideButtonsContainerIfNoButtons to decide whether the
	 * button row stays visible.
	 */
	private Boolean hasPositiveButton = false, hasNeutralButton = false, hasNegativeButton = false;

	/**
	 * Receives the dialog's root view, so a handler can read inputs from it, and the button that
	 * was clicked.
	 */
	public static abstract class OnClickListener {
		public abstract void onClick(View alertDialogRootView, View button);
	}

	/**
	 * Every field starts null; a null text or listener leaves that part hidden when the dialog is
	 * built.
	 */
	public static class Builder {
		private String message = null;
		private String positiveButtonText = null;
		private String neutralButtonText = null;
		private String negativeButtonText = null;
		private OnClickListener positiveButtonListener = null;
		private OnClickListener neutralButtonListener = null;
		private OnClickListener negativeButtonListener = null;
		private Activity activity = null;
		private View contentView = null;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public CustomAlertDialog create() {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// Inflated with no parent, because the dialog takes the view through setView.
			View alertDialogRootView = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
			alertDialogBuilder.setView(alertDialogRootView);
			// Settings made on the Builder after this call do not reach the returned dialog,
			// because the constructor reads them only once.
			return new CustomAlertDialog(alertDialogBuilder.create(), this, alertDialogRootView);
		}

		public String getMessage() {
			return message;
		}

		public String getPositiveButtonText() {
			return positiveButtonText;
		}

		public String getNeutralButtonText() {
			return neutralButtonText;
		}

		public String getNegativeButtonText() {
			return negativeButtonText;
		}

		public OnClickListener getPositiveButtonListener() {
			return positiveButtonListener;
		}

		public OnClickListener getNeutralButtonListener() {
			return neutralButtonListener;
		}

		public OnClickListener getNegativeButtonListener() {
			return negativeButtonListener;
		}

		public Activity getActivity() {
			return activity;
		}
		
		public View getContentView(){
			return contentView;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setNegativeButton(String buttonText, OnClickListener buttonListener) {
			this.negativeButtonText = buttonText;
			this.negativeButtonListener = buttonListener;
		}

		public void setNeutralButton(String buttonText, OnClickListener buttonListener) {
			this.neutralButtonText = buttonText;
			this.neutralButtonListener = buttonListener;
		}

		public void setPositiveButton(String buttonText, OnClickListener buttonListener) {
			this.positiveButtonText = buttonText;
			this.positiveButtonListener = buttonListener;
		}
		
		public void setContentView(View view){
			contentView = view;
		}
	}

	private CustomAlertDialog(AlertDialog alertDialog, Builder customAlertDialogBuilder, View alertDialogRootView) {
		this.alertDialog = alertDialog;
		this.alertDialogRootView = alertDialogRootView;
		
		// The content view is applied before the message, so if both are set the message wins:
		// setMessage hides the container again, leaving the view inside it, and shows the text.
		this.setContentView(customAlertDialogBuilder.getContentView());
		this.setMessage(customAlertDialogBuilder.getMessage());
		// Each button call also rechecks the row. With only a positive button, the negative and
		// neutral calls hide the row and the positive call shows it again.
		this.setNegativeButton(customAlertDialogBuilder.getNegativeButtonText(), customAlertDialogBuilder.getNegativeButtonListener());
		this.setNeutralButton(customAlertDialogBuilder.getNeutralButtonText(), customAlertDialogBuilder.getNeutralButtonListener());
		this.setPositiveButton(customAlertDialogBuilder.getPositiveButtonText(), customAlertDialogBuilder.getPositiveButtonListener());
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * Null is ignored and leaves the current content as it was; otherwise the text is shown in
	 * place of the custom view container.
	 */
	public void setMessage(CharSequence message) {
		if (message != null) {
			TextView messageTextView = (TextView) alertDialogRootView.findViewById(R.id.message_textView_dialog);
			FrameLayout customViewContainerFrameLayout = (FrameLayout) alertDialogRootView
					.findViewById(R.id.customViewContainer_frameLayout_dialog);
			messageTextView.setText(message);
			customViewContainerFrameLayout.setVisibility(View.GONE);
			messageTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds to the container rather than replacing its contents, so calling this twice leaves both
	 * views in it.
	 */
	public void setContentView(View contentView) {
		if (contentView != null) {
			FrameLayout customViewContainerFrameLayout = (FrameLayout) alertDialogRootView
					.findViewById(R.id.customViewContainer_frameLayout_dialog);
			TextView messageTextView = (TextView) alertDialogRootView.findViewById(R.id.message_textView_dialog);
			messageTextView.setVisibility(View.GONE);
			customViewContainerFrameLayout.setVisibility(View.VISIBLE);
			customViewContainerFrameLayout.addView(contentView);
		}
	}

	/**
	 * Both text and listener are needed to show the button; if either is null, the button is
	 * hidden and its flag is cleared.
	 */
	public void setPositiveButton(CharSequence buttonText, final OnClickListener buttonListener) {
		final Button positiveButton = (Button) alertDialogRootView.findViewById(R.id.positive_button_dialog);
		LinearLayout buttonsContainerLinearLayout = (LinearLayout) alertDialogRootView
				.findViewById(R.id.buttonsContainer_linearLayout_dialog);
		
		if (buttonText != null && buttonListener != null) {
			positiveButton.setText(buttonText);
			// Clicks are only forwarded to the listener; nothing here dismisses the dialog, which
			// a handler can do through getAlertDialog.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonListener.onClick(alertDialogRootView, positiveButton);
				}
			});
			positiveButton.setVisibility(View.VISIBLE);
			buttonsContainerLinearLayout.setVisibility(View.VISIBLE);
			hasPositiveButton = true;
		}
		else{
			positiveButton.setVisibility(View.GONE);
			hasPositiveButton = false;
		}
		hideButtonsContainerIfNoButtons();
	}

	/**
	 * Same rules as setPositiveButton, applied to the neutral button.
	 */
	public void setNeutralButton(CharSequence buttonText, final OnClickListener buttonListener) {
		final Button neutralButton = (Button) alertDialogRootView.findViewById(R.id.neutral_button_dialog);
		LinearLayout buttonsContainerLinearLayout = (LinearLayout) alertDialogRootView
				.findViewById(R.id.buttonsContainer_linearLayout_dialog);
		if (buttonText != null && buttonListener != null) {
			neutralButton.setText(buttonText);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonListener.onClick(alertDialogRootView, neutralButton);
				}
			});
			neutralButton.setVisibility(View.VISIBLE);
			buttonsContainerLinearLayout.setVisibility(View.VISIBLE);
			hasNeutralButton = true;
		}
		else{
			neutralButton.setVisibility(View.GONE);
			hasNeutralButton = false;
		}
		hideButtonsContainerIfNoButtons();
	}

	/**
	 * Same rules as setPositiveButton, applied to the negative button.
	 */
	public void setNegativeButton(CharSequence buttonText, final OnClickListener buttonListener) {
		final Button negativeButton = (Button) alertDialogRootView.findViewById(R.id.negative_button_dialog);
		LinearLayout buttonsContainerLinearLayout = (LinearLayout) alertDialogRootView
				.findViewById(R.id.buttonsContainer_linearLayout_dialog);
		if (buttonText != null && buttonListener != null) {
			negativeButton.setText(buttonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonListener.onClick(alertDialogRootView, negativeButton);
				}
			});
			negativeButton.setVisibility(View.VISIBLE);
			buttonsContainerLinearLayout.setVisibility(View.VISIBLE);
			hasNegativeButton = true;
		}
		else{
			negativeButton.setVisibility(View.GONE);
			hasNegativeButton = false;
		}
		hideButtonsContainerIfNoButtons();
	}
	
	/**
	 * Hides the row only when all three flags are false; showing it again is left to a button
	 * setter that succeeds.
	 */
	private void hideButtonsContainerIfNoButtons(){
		if(hasPositiveButton || hasNegativeButton || hasNeutralButton){}
		else{
			((LinearLayout) alertDialogRootView
				.findViewById(R.id.buttonsContainer_linearLayout_dialog)).setVisibility(View.GONE);
		}
	}
}
