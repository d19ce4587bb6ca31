/*
 * Shows a contact dialog with a phone number and an e-mail link, built from the values passed to
 * newInstance. The values travel in the fragment's arguments and are read back in onCreateDialog.
 * When a value is missing or empty, its whole row is hidden. The e-mail subject and body are
 * escaped and formatted into an HTML string resource whose links are made tappable.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.ContactDialogFragmentListener;
import com.obtetia.app.widgets.CustomAlertDialog;

public class ContactDialogFragment extends DialogFragment {
    public static String TAG = "ContactDialogFragment";
    /**
     * Argument keys for the four values stored by newInstance and read in onCreateDialog.
     */
    private static final String PHONENUMBER_DATA = "com.obtetia.app.controllers.ContactDialogFragment.phoneNumber";
    private static final String EMAIL_DATA = "com.obtetia.app.controllers.ContactDialogFragment.email";
    private static final String EMAILSUBJECT_DATA = "com.obtetia.app.controllers.ContactDialogFragment.emailSubject";
    private static final String EMAILBODY_DATA = "com.obtetia.app.controllers.ContactDialogFragment.emailBody";

    private String phoneNumber, email, emailSubject, emailBody;
    private ContactDialogFragmentListener listener;

    /**
     * Stores the values in the arguments bundle so that onCreateDialog can read them. They are put
     * as Serializable but read with getString, which works because each value is a String.
     */
    public static ContactDialogFragment newInstance(String phoneNumber, String email, String emailSubject, String emailContent) {
        ContactDialogFragment f = new ContactDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(PHONENUMBER_DATA, phoneNumber);
        args.putSerializable(EMAIL_DATA, email);
        args.putSerializable(EMAILSUBJECT_DATA, emailSubject);
        args.putSerializable(EMAILBODY_DATA, emailContent);
        f.setArguments(args);

        return f;
    }

    public ContactDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog.Builder contactDialogBuilder = new CustomAlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.contact_dialog, null);
        contactDialogBuilder.setContentView(dialogView);

        // With no arguments all four fields stay null; with arguments, a missing key reads as the
        // empty string. In both cases the matching row is hidden below.
        phoneNumber = getArguments() != null ? getArguments().getString(PHONENUMBER_DATA, "") : null;
        email = getArguments() != null ? getArguments().getString(EMAIL_DATA, "") : null;
        emailSubject = getArguments() != null ? getArguments().getString(EMAILSUBJECT_DATA, "") : null;
        emailBody = getArguments() != null ? getArguments().getString(EMAILBODY_DATA, "") : null;

        TextView phoneTextView = (TextView) dialogView.findViewById(R.id.phoneNumber_textView_contact);
        TextView emailTextView = (TextView) dialogView.findViewById(R.id.email_textView_contact);

        if (phoneNumber!=null && !phoneNumber.isEmpty()) {
            phoneTextView.setText(phoneNumber);
        } else {
            dialogView.findViewById(R.id.phoneNumberFrame_linearLayout_contact).setVisibility(View.GONE);
        }

        if (email!=null && !email.isEmpty()) {

            String emailSubjectFormatted = "";
            if (emailSubject!=null)
                emailSubjectFormatted = emailSubject.replaceAll("\\s+", "%20");
            String emailBodyFormatted = "";
            if (emailBody!=null)
                emailBodyFormatted = emailBody.replaceAll(" ", "%20");
            emailBodyFormatted = emailBodyFormatted.replaceAll("\n", "&#10;");

            // The address is passed twice, as the first and the fourth format argument, along with
            // the escaped subject and body.
            String emailFormatString = getString(R.string.email_textView_contact, email, emailSubjectFormatted, emailBodyFormatted, email);
            emailTextView.setText(Html.fromHtml(emailFormatString));
            // Makes the links in the HTML text respond to taps.
            emailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            dialogView.findViewById(R.id.emailFrame_linearLayout_contact).setVisibility(View.GONE);
        }

        return contactDialogBuilder.create().getAlertDialog();
    }

    public void setListener(ContactDialogFragmentListener listener) {
        this.listener = listener;
    }
}
