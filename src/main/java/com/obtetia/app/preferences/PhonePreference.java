/*
 * Dialog for editing the phone number as a dialing code plus a local number. When the dialog view
 * is bound, the code spinner is filled from a string array and sorted by the text after each
 * entry's comma. It is then preselected to the SIM's country if one matches. On OK the chosen code
 * and the typed number are joined with a space and sent to the PreferencesListener, but only if
 * ValidatorHelper accepts the number. The summary is redrawn from the observed User on PHONE or
 * GLOBAL updates.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.adapters.DialingCodeSpinnerAdapter;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.ValidatorHelper;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.User.UpdateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PhonePreference extends DialogPreference implements Observer {

    /**
     * Reassigned on every bind, so onDialogClosed reads the spinner and text field of the dialog
     * being closed.
     */
    private View preferenceDialogView;

    /**
     * Formatted summary text, filled only from User updates; onDialogClosed uses a local variable
     * of the same name instead.
     */
    private String phoneNumber;

    private PreferencesListener listener;

    public PhonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public PhonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor sets the layout and buttons; the three-argument one
        // leaves the dialog defaults.
        setDialogLayoutResource(R.layout.phone_setting_dialog_layout);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        preferenceDialogView = view;
        setCountryDialingCodesSpinnerValues(view);
    }

    private void setCountryDialingCodesSpinnerValues(View dialogView) {
        Spinner phoneSpinner = (Spinner) dialogView.findViewById(R.id.phoneDialCode_spinner_settings);

        String[] dialCodesArray = getContext().getResources().getStringArray(R.array.countryDialingCodes_Spinner_entries_signUpExtra);
        List<String> dialCodes = new ArrayList<String>();
        for (String dialCode : dialCodesArray) dialCodes.add(dialCode);

        Collections.sort(dialCodes, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // The key is everything after the first comma; for an entry without a comma
                // indexOf returns -1, so the whole string becomes its key. The sort is stable, so
                // equal keys keep their array order.
                return (s1.substring(s1.indexOf(",") + 1).compareTo(s2.substring(s2.indexOf(",") + 1)));
            }
        });

        String[] orderedAlphabethicallyDialCodes = new String[dialCodes.size()];
        int i = 0;
        for (String dialCode : dialCodes) orderedAlphabethicallyDialCodes[i++] = dialCode;

        DialingCodeSpinnerAdapter spinnerAdapter = new DialingCodeSpinnerAdapter(getContext(),
                R.layout.item_spinner_layout_settings, orderedAlphabethicallyDialCodes);
        phoneSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_layout_signforms);
        // Runs after setAdapter, so the selection index refers to the filled, sorted values.
        setCountryDialingCodesSpinnerDefaultValue(phoneSpinner, orderedAlphabethicallyDialCodes);
    }

    /**
     * Selects the dialing code matching the country of the SIM card, if any
     *
     * @param phoneSpinner      The spinner filled with all the dialing codes available and sorted by name
     * @param orderedSpinnerValues The values of the spinner, ordered by name
     */
    private void setCountryDialingCodesSpinnerDefaultValue(Spinner phoneSpinner, String[] orderedSpinnerValues) {
        boolean countryIDFound = false;
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country code in upper case, compared with the part of each entry after its
        // comma.
        String countryID = manager.getSimCountryIso().toUpperCase().trim();

        int i = 0;
        while (i < orderedSpinnerValues.length && !countryIDFound) {
            // split(",")[1] is the trimmed text between the first and second commas; the first
            // matching entry wins, and i stays at its index.
            if (orderedSpinnerValues[i].split(",")[1].trim().equals(countryID)) {
                countryIDFound = true;
            } else {
                i++;
            }
        }
        // With no match, the spinner keeps its initial position.
        if (countryIDFound) phoneSpinner.setSelection(i);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            String dialCode = "";
            String phoneNumber = "";

            Spinner phoneDialCodeSpinner = (Spinner) preferenceDialogView.findViewById(R.id.phoneDialCode_spinner_settings);
            if (phoneDialCodeSpinner != null) {
                int phoneCodeIndex = phoneDialCodeSpinner.getSelectedItemPosition();
                String phoneCode = (String) phoneDialCodeSpinner.getAdapter().getItem(phoneCodeIndex);
                // The dial code is the entry text up to its first space, so each entry has to
                // begin with the code followed by a space.
                dialCode = phoneCode.substring(0, phoneCode.indexOf(" "));
            }

            TextView phoneNumberTextview = (TextView) preferenceDialogView.findViewById(R.id.phoneNumber_editText_settings);
            if (phoneNumberTextview != null) {
                phoneNumber = phoneNumberTextview.getText().toString();
            }

            // An invalid number shows a toast and sends nothing, so the dialog's input is
            // discarded.
            if (!ValidatorHelper.phoneIsValid(phoneNumber)) {
                Toast.makeText(getContext(), getContext().getString(R.string.phoneNumberInvalid_toaster_text_signUpExtra),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The value sent has the form "<code> <number>", which setPhoneNumber later splits
                // at spaces for display.
                listener.onRequestPhoneUpdate(dialCode + " " + phoneNumber);
            }
        }
    }

    /**
     * Sets listener that will be notificated after the positive button from
     * dialog pops up the change of the preference
     *
     * @param l Listener to set
     */
    public void setListener(PreferencesListener l) {
        listener = l;
    }

    private void setPhoneNumber(String p) {
        if (p != null && !p.isEmpty()) {
            // Every space becomes ") ", e.g. "+1 5550100" displays as "(+1) 5550100"; a number
            // containing spaces gets one ") " for each of them.
            phoneNumber = "(" + p.replace(" ", ") ");
            setSummary(phoneNumber);
        } else {
            phoneNumber = "";
            // A null or empty number shows the "unspecified" text.
            setSummary(getContext().getString(R.string.unspecified));
        }
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof UpdateType
                && (update == UpdateType.PHONE || update == UpdateType.GLOBAL) ) {
            User u = (User) observable;
            setPhoneNumber(u.getPhoneNumber());

            // Only a PHONE-specific update shows the toast; GLOBAL redraws the summary quietly.
            if (update == UpdateType.PHONE) {
                Toast.makeText(getContext(), getContext().getString(R.string.phoneUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
