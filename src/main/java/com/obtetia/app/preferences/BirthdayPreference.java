/*
 * Settings entry that shows the user's date of birth and lets them choose a new one in a date
 * picker dialog. A click opens DatePickerFragment with this object as the date callback. onDateSet
 * formats the choice as yyyy-MM-dd and forwards it to the listener only if it lies before the
 * current moment. The summary is refreshed from the User model in update, not from the picked
 * value, so a change appears only after the model notifies.
 */
package com.obtetia.app.preferences;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.controllers.DatePickerFragment;
import com.obtetia.app.models.entities.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;

public class BirthdayPreference extends ObserverPreference implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds "" when the model has no date. The summary then shows the unspecified label instead.
     */
    private String birthday;

    private PreferencesListener listener;

    public BirthdayPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public BirthdayPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BirthdayPreference(Context context) {
        super(context);
    }

    public void setListener (PreferencesListener listener) {
        this.listener = listener;
    }

    private void setBirthday(String birthday) {
        if (birthday == null ||
                birthday.isEmpty()) {
            this.birthday = "";
            setSummary(getContext().getString(R.string.unspecified));
        } else {
            this.birthday = birthday;
            setSummary(this.birthday);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        // The context must be an Activity, because the cast is how the fragment manager is
        // reached.
        datePickerFragment.show(((Activity)getContext()).getFragmentManager(), "datePicker");
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            if (update == User.UpdateType.DATEOFBIRTH || update == User.UpdateType.GLOBAL) {
                User u = (User) observable;
                setBirthday(u.getDateOfBirth());
                if (update == User.UpdateType.DATEOFBIRTH) {
                    Toast.makeText(getContext(), getContext().getString(R.string.birthdayUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        StringBuilder stringBuilder = new StringBuilder();

        // The picker's month is zero-based, hence month + 1. Month and day are both zero-padded,
        // so year 1990, month 2, day 5 gives "1990-03-05".
        stringBuilder.append(year).append("-");

        if (month + 1 < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(month + 1).append("-");

        if (day < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(day);

        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd");
        Date dateOfBirth = null;
        try {
            // The parsed Date is used only for the comparison. The listener receives the formatted
            // string.
            dateOfBirth = sdf.parse(stringBuilder.toString());
            Date todayDate = new Date();
            // Compared against now: today's date parses to local midnight, so it counts as earlier
            // and passes, while any later date shows the invalid-date toast.
            if (dateOfBirth.before(todayDate)) {
                listener.onRequestBirthdaySet(stringBuilder.toString());
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.invalidBirthdayDate_toast_Settings), Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

}
