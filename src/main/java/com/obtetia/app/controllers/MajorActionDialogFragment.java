/*
 * Shows a confirmation dialog built by CustomAlertDialog from the majoraction_dialog layout, with
 * an optional image, title and message and up to three buttons. Callers create it with
 * newInstance, call the setters, and then show it. The setters only store values in instance
 * fields. onCreateDialog reads those fields when the dialog is built, so the setters must run
 * before then. Values set after the dialog exists are not applied to it. The values are not
 * written to the fragment's arguments Bundle.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.widgets.CustomAlertDialog;

public class MajorActionDialogFragment extends DialogFragment {

    public static String TAG = "MajorActionDialogFragment";

    public static MajorActionDialogFragment newInstance() {
        MajorActionDialogFragment f = new MajorActionDialogFragment();
        return f;
    }

    /**
     * The button is added only when the listener is non-null. A text given with a null listener
     * adds no button, and the same holds for the negative and neutral setters.
     */
    public void setPositiveButton(String buttonText, CustomAlertDialog.OnClickListener onClickListener) {
        this.positiveClickListener = onClickListener;
        this.positiveButtonText = buttonText;
    }

    public void setNegativeButton(String buttonText, CustomAlertDialog.OnClickListener onClickListener) {
        this.negativeClickListener = onClickListener;
        this.negativeButtonText = buttonText;
    }

    public void setNeutralButton(String buttonText, CustomAlertDialog.OnClickListener onClickListener) {
        this.neutralClickListener = onClickListener;
        this.neutralButtonText = buttonText;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }

    public void setActionImageResource(int resId) {
        this.actionImageResource = resId;
    }

    private CustomAlertDialog.OnClickListener positiveClickListener;
    private CustomAlertDialog.OnClickListener negativeClickListener;
    private CustomAlertDialog.OnClickListener neutralClickListener;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neutralButtonText;
    private String actionTitle;
    private String actionMessage;

    /**
     * Zero means no image: onCreateDialog hides the image view instead of setting a resource on
     * it.
     */
    private int actionImageResource = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder majorActionDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.majoraction_dialog, null);
        majorActionDialogBuilder.setContentView(dialogView);

        ImageView actionImageView = (ImageView) dialogView.findViewById(R.id.action_imageView_majorAction);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.actionTitle_textView_majorAction);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textView_majorAction);

        // GONE, rather than an empty image, keeps the image view from taking any space in the
        // dialog layout.
        if (actionImageResource != 0) {
            actionImageView.setImageResource(actionImageResource);
        } else {
            actionImageView.setVisibility(View.GONE);
        }
        // A null title or message leaves whatever text the layout itself defines in that view.
        if (actionTitle != null) titleTextView.setText(actionTitle);
        if (actionMessage != null) messageTextView.setText(actionMessage);

        if (positiveClickListener != null) majorActionDialogBuilder.setPositiveButton(positiveButtonText, positiveClickListener);
        if (negativeClickListener != null) majorActionDialogBuilder.setNegativeButton(negativeButtonText, negativeClickListener);
        if (neutralClickListener != null) majorActionDialogBuilder.setNeutralButton(neutralButtonText, neutralClickListener);

        // create() returns the CustomAlertDialog wrapper. getAlertDialog gives the Dialog object
        // that onCreateDialog has to return.
        return majorActionDialogBuilder.create().getAlertDialog();
    }

}
