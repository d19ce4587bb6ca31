/*
 * Shows a list of locales for choosing a language and reports the chosen Locale to a
 * PreferencesListener when the dialog closes with a positive result. Each constructor rebuilds the
 * shared static locale list. Each locale's display name serves as both entry and value, so a
 * selected value maps back to a Locale through its index in that list. The summary changes only
 * when the observed User notifies a LANGUAGE or GLOBAL update; the dialog choice itself never sets
 * it.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.User.UpdateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class LanguagePreference extends ListPreference implements Observer {

    /** Ordered list with entries displayed on the ListPreference */
    private static List<Locale> localesEntriesOrdered;

    private String language;
    private PreferencesListener listener;

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEntries();
    }

    public LanguagePreference(Context context) {
        super(context);
        setEntries();
    }

    private void setEntries() {
        Locale[] allLocalesUnordered = Locale.getAvailableLocales();

        localesEntriesOrdered = new ArrayList<>();

        for (Locale locale : allLocalesUnordered) {
            // Keeps only locales whose display name has a parenthesised part, such as a language
            // followed by a country in brackets.
            if (locale.getDisplayName().contains("(")) {
                localesEntriesOrdered.add(locale);
            }
        }

        Collections.sort(localesEntriesOrdered, new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                // The sort key is the display name up to its first space, e.g. "English (United
                // States)" sorts by "English". Collections.sort is stable, so locales sharing that
                // first word keep the order returned by getAvailableLocales.
                return l1.getDisplayName().substring(0, l1.getDisplayName().indexOf(" ")).compareTo
                        ((l2.getDisplayName().substring(0, l2.getDisplayName().indexOf(" "))));
            }
        });

        String[] entries = new String[localesEntriesOrdered.size()];
        int i = 0;
        for (Locale l : localesEntriesOrdered) entries[i++] = l.getDisplayName();

        // Entries and values are the same display names, so findIndexOfValue(getValue()) later
        // gives the matching position in localesEntriesOrdered.
        setEntries(entries);
        setEntryValues(entries);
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

    private void setLanguage(Locale l) {
        Locale languageLocale = null;
        int i = 0;
        int limit = localesEntriesOrdered.size();

        // Linear search by equals that stops at the first match; if the locale is not in the list,
        // both language and the summary stay as they were.
        while (i < limit && languageLocale == null) {
            if (localesEntriesOrdered.get(i).equals(l)) {
                languageLocale = localesEntriesOrdered.get(i);
            }
            i++;
        }

        if (languageLocale != null) {
            language = languageLocale.getDisplayName();
            setSummary(getContext().getResources().
                    getString(R.string.languagePreferenceSummary_textview_Settings, language));
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // The selected display name is mapped back to its Locale by index; the listener
            // decides whether the change happens, and the summary follows only through update.
            listener.onRequestLanguageSet(localesEntriesOrdered.get(findIndexOfValue(getValue())));
        }
    }


    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof UpdateType
                && (update == UpdateType.LANGUAGE || update == UpdateType.GLOBAL) ) {
            User u = (User) observable;
            setLanguage(u.getUserPreferences().retrieveLocale());

            // A GLOBAL refresh updates the summary silently; only a LANGUAGE-specific update shows
            // the toast.
            if (update == UpdateType.LANGUAGE) {
                Toast.makeText(getContext(), getContext().getString(R.string.languageUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
