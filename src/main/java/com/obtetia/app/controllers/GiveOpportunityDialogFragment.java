/*
 * Builds a dialog that names the other party's item in an HTML-formatted message and offers a
 * single positive button whose click handler comes from the caller. Both inputs are set through
 * setters before the dialog is created.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.widgets.CustomAlertDialog;

public class GiveOpportunityDialogFragment extends DialogFragment {
    public static String TAG = "GiveOpportunityDialogFragment";

    /**
     * Both values are kept only in fields, not in arguments, so they must be set on this instance
     * before onCreateDialog reads them.
     */
    private CustomAlertDialog.OnClickListener onClickListener;
    private String otherPartyItemName;

    public static GiveOpportunityDialogFragment newInstance() {
        GiveOpportunityDialogFragment f = new GiveOpportunityDialogFragment();
        return f;
    }

    public GiveOpportunityDialogFragment() {
    }

    public void setOnClickListener(CustomAlertDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOtherPartyItemName(String otherPartyItemName) {
        this.otherPartyItemName = otherPartyItemName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder giveOpportunityDialogBuilder = new CustomAlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.giveopportunity_dialog, null);
        giveOpportunityDialogBuilder.setContentView(dialogView);

        TextView readyToGiveTextView = (TextView) dialogView.findViewById(R.id.readyToGive_textView_giveOpportunity);
        // The item name is formatted into the string resource and the result is parsed as HTML; a
        // null name is formatted as the text "null".
        readyToGiveTextView.setText(Html.fromHtml(getString(R.string.readyToGive_textView_text_giveOpportunity, otherPartyItemName)));

        // The caller's listener is passed straight through to the positive button, and no negative
        // button is added.
        giveOpportunityDialogBuilder.setPositiveButton(getString(R.string.giveButton_textView_text_giveOpportunity), onClickListener);

        return giveOpportunityDialogBuilder.create().getAlertDialog();
    }
}
