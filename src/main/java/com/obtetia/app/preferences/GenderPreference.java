/*
 * List setting for the user's gender with male, female and other choices, kept in step with the
 * User model. Entries and values are the same localized labels. valueToGender turns the chosen
 * label back into a Gender, and setGender turns a model value into summary text. Confirming a
 * choice sends the new Gender to the listener, while the summary changes only when the model
 * reports GENDER or GLOBAL.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.models.entities.User;

import java.util.Observable;
import java.util.Observer;

public class GenderPreference extends ListPreference implements Observer {

    private PreferencesListener listener;
    private Gender gender;

    public GenderPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setEntries();
    }

    public GenderPreference(Context context) {
        super(context);
        setEntries();
    }

    private void setEntries() {
        final CharSequence[] rawEntries = {getContext().getResources().getString(R.string.genderMale_spinnerItem_entry_signUpExtra),
                getContext().getResources().getString(R.string.genderFemale_spinnerItem_entry_signUpExtra),
                getContext().getResources().getString(R.string.genderOther_spinnerItem_entry_signUpExtra)};

        final CharSequence[] rawEntryValues = {getContext().getResources().getString(R.string.genderMale_spinnerItem_entry_signUpExtra),
                getContext().getResources().getString(R.string.genderFemale_spinnerItem_entry_signUpExtra),
                getContext().getResources().getString(R.string.genderOther_spinnerItem_entry_signUpExtra)};

        setEntries(rawEntries);
        setEntryValues(rawEntryValues);

    }

    public void setListener (final PreferencesListener listener) {
        this.listener = listener;
    }

    private void setGender (final Gender gender) {

        this.gender = gender;

        // Only the summary is set here, not the list's selected value. A null gender shows the
        // unspecified label, which is not one of the list entries.
        if (gender == Gender.FEMALE) {
            setSummary(getContext().getResources().getString(R.string.genderFemale_spinnerItem_entry_signUpExtra));
        } else if (gender == Gender.MALE) {
            setSummary(getContext().getResources().getString(R.string.genderMale_spinnerItem_entry_signUpExtra));
        } else if (gender == Gender.OTHER) {
            setSummary(getContext().getResources().getString(R.string.genderOther_spinnerItem_entry_signUpExtra));
        } else {
            setSummary(getContext().getResources().getString(R.string.genderUnspecified_spinnerItem_entry_signUpExtra));
        }

    }

    private Gender valueToGender(String value) {
        // Checks the labels in turn: female, then male, then other. A value that matches none of
        // them yields null, which is passed on to the listener as it is.
        return ((value.equals(getContext().getResources().getString(R.string.genderFemale_spinnerItem_entry_signUpExtra)))) ? Gender.FEMALE : ((value.equals(getContext().getResources().getString(R.string.genderMale_spinnerItem_entry_signUpExtra))) ? Gender.MALE : ((value.equals(getContext().getResources().getString(R.string.genderOther_spinnerItem_entry_signUpExtra))) ? Gender.OTHER : null));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // ListPreference stores the choice in super.onDialogClosed first, so getValue returns
            // the newly selected label.
            listener.onRequestGenderUpdate(valueToGender(getValue()));
        }
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            if (update == User.UpdateType.GENDER || update == User.UpdateType.GLOBAL) {
                User u = (User) observable;
                setGender(u.getGender());
                // The toast is shown only for a targeted GENDER update, so a GLOBAL refresh stays
                // silent.
                if (update == User.UpdateType.GENDER) {
                    Toast.makeText(getContext(), getContext().getString(R.string.genderUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
