/*
 * Builds a dialog with a spinner of the device's available locales and reports the chosen one to a
 * PickLanguageListener. Only locales whose display name contains a parenthesis are offered, sorted
 * by the first word of that name. onCreateDialog fills the spinner through setEntries, then
 * preselects the locale passed earlier to setLanguage. The positive button turns the spinner
 * position back into a Locale through the static ordered list, which is rebuilt each time a dialog
 * is created.
 */
package com.obtetia.app.controllers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PickLanguageListener;
import com.obtetia.app.widgets.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PickLanguageDialogFragment extends DialogFragment {
    public static String TAG = "PickLanguageDialogFragment";

    private String[] entries;
    private Spinner languagesSpinner;
    private Locale language;
    private PickLanguageListener listener;
    /**
     * Shared by every instance and rebuilt by each setEntries call. Index i here matches spinner
     * entry i, and both the preselection and the positive button rely on that.
     */
    private static List<Locale> localesEntriesOrdered;


    public void setListener(PickLanguageListener listener) {
        this.listener = listener;
    }

    private void setEntries(Spinner spinner) {
        Locale locales[] = Locale.getAvailableLocales();

        // Only locales with a region in their display name are offered
        localesEntriesOrdered = new ArrayList<>();
        for (Locale locale : locales) {
            if(locale.getDisplayName().contains("(")) {
                localesEntriesOrdered.add(locale);
            }
        }

        // Only the text before the first space is compared, so "English (United States)" and
        // "English (United Kingdom)" compare equal. Because Collections.sort is stable, such
        // locales keep the order getAvailableLocales returned.
        Collections.sort(localesEntriesOrdered, new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                return l1.getDisplayName().substring(0, l1.getDisplayName().indexOf(" ")).compareTo(l2.getDisplayName().substring(0, l2.getDisplayName().indexOf(" ")));
            }
        });

        // Parallel to localesEntriesOrdered: entries[i] is the display name of the locale at index
        // i.
        entries = new String[localesEntriesOrdered.size()];
        int i = 0;
        for (Locale l : localesEntriesOrdered) {
            entries[i++] = l.getDisplayName();
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, entries);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Only takes effect if called before onCreateDialog runs, since the preselection happens while
     * the dialog is built.
     */
    public void setLanguage(Locale language) {
        this.language = language;
    }

    /**
     * Matching uses Locale.equals. After a match the loop's ++i runs once more before the
     * condition stops it, hence i - 1: a match at index 4 leaves i at 5 and selects position 4.
     * With no match or no language set, the spinner keeps its default selection.
     */
    private void updateSelectedLanguage() {
        if (language != null) {
            Locale keyLanguage = null;
            int i, limit = localesEntriesOrdered.size();
            for (i = 0; i < limit && keyLanguage == null; ++i) {
                if (localesEntriesOrdered.get(i).equals(language)) {
                    keyLanguage = localesEntriesOrdered.get(i);
                }
            }

            if (keyLanguage != null) {
                languagesSpinner.setSelection(i - 1);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        CustomAlertDialog.Builder pickLanguageDialogBuilder = new CustomAlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pickalanguage_dialog, null);
        pickLanguageDialogBuilder.setContentView(dialogView);

        languagesSpinner = (Spinner) dialogView.findViewById(R.id.languages_spinner_addItem);
        setEntries(languagesSpinner);
        updateSelectedLanguage();

        pickLanguageDialogBuilder.setPositiveButton(getString(R.string.setLanguage_positiveButton_text), new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                if (listener != null) {
                    // The spinner position indexes the ordered list directly. The dialog is
                    // dismissed whether or not a listener is set.
                    listener.setLanguage(localesEntriesOrdered.get(languagesSpinner.getSelectedItemPosition()), true);
                }
                getDialog().dismiss();
            }
        });

        return pickLanguageDialogBuilder.create().getAlertDialog();
    }
}
