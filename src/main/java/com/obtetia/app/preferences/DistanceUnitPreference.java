/*
 * List setting for choosing kilometres or miles, mirroring the User's distance unit. Entries and
 * stored values are the same two localized strings, so the selected value is turned back into a
 * DistanceUnit by comparing it with the kilometres label. A positive dialog result sends the
 * chosen unit to the listener. The summary and selection are refreshed only when the User model
 * reports DISTANCEUNIT or GLOBAL.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.User;

import java.util.Observable;
import java.util.Observer;

public class DistanceUnitPreference extends ListPreference implements Observer {

    private PreferencesListener listener;
    private DistanceUnit        distanceUnit;

    public DistanceUnitPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setEntries();
    }

    public DistanceUnitPreference(Context context) {
        super(context);
        setEntries();
    }

    private void setEntries() {
        // The visible labels also serve as the stored values, so every conversion in this class
        // compares against these resource strings.
        final CharSequence[] rawEntries = {getContext().getResources().getString(R.string.distanceUnitKm_spinnerItem_entry_preferences),
                getContext().getResources().getString(R.string.distanceUnitMiles_spinnerItem_entry_preferences)};

        final CharSequence[] rawEntryValues = {getContext().getResources().getString(R.string.distanceUnitKm_spinnerItem_entry_preferences),
                getContext().getResources().getString(R.string.distanceUnitMiles_spinnerItem_entry_preferences)};

        setEntries(rawEntries);
        setEntryValues(rawEntryValues);

    }

    public void setListener (final PreferencesListener listener) {
        this.listener = listener;
    }

    private void setDistanceUnit (final DistanceUnit distanceUnit) {

        this.distanceUnit = distanceUnit;

        // Anything other than KM, including null, is shown and selected as miles.
        if (distanceUnit == DistanceUnit.KM) {
            setSummary(getContext().getResources().getString(R.string.distanceUnitKm_spinnerItem_entry_preferences));
            setValue(getContext().getResources().getString(R.string.distanceUnitKm_spinnerItem_entry_preferences));
        } else {
            setSummary(getContext().getResources().getString(R.string.distanceUnitMiles_spinnerItem_entry_preferences));
            setValue(getContext().getResources().getString(R.string.distanceUnitMiles_spinnerItem_entry_preferences));
        }

    }

    private DistanceUnit valueToDistanceUnit(String value) {
        // Any value that is not equal to the kilometres label, such as the miles label, maps to
        // MILES.
        return ((value.equals(getContext().getResources().getString(R.string.distanceUnitKm_spinnerItem_entry_preferences)))) ? DistanceUnit.KM : DistanceUnit.MILES;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // ListPreference's onDialogClosed stores the picked entry first, so getValue already
        // returns the new choice.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            listener.onRequestDistanceUnitsUpdate(valueToDistanceUnit(getValue()));
        }
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            if (update == User.UpdateType.DISTANCEUNIT || update == User.UpdateType.GLOBAL) {
                User u = (User) observable;
                setDistanceUnit(u.getUserPreferences().getDistanceUnit());
                if (update == User.UpdateType.DISTANCEUNIT) {
                    // The toast appears only for a targeted DISTANCEUNIT change, not for a GLOBAL
                    // load.
                    Toast.makeText(getContext(), getContext().getString(R.string.distanceUnitUpdated_toast_Settings), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
