/*
 * Confirmation dialog for deactivating the account. It shows a password field and, when the
 * positive button is pressed, passes the typed password to the listener.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;

public class DeactivateAccountPreference extends DialogPreference {

    private PreferencesListener listener;
    private View                preferenceDialogView;

    public DeactivateAccountPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public DeactivateAccountPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Only this constructor sets the layout, the button labels and the null icon. The
        // three-argument constructor keeps the DialogPreference defaults.
        setDialogLayoutResource(R.layout.deactivateaccount_dialog);
        setPositiveButtonText(R.string.passwordDeactivateAccount_positiveButton_text_settings);
        setNegativeButtonText(R.string.passwordDeactivateAccount_negativeButton_text_settings);
        setDialogIcon(null);
    }

    public void setListener (final PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Kept so that onDialogClosed can read the password field after the dialog is dismissed.
        preferenceDialogView = view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            String password = "";
            TextView passwordTextview = (TextView)preferenceDialogView.findViewById(R.id.passwordDeactivateAccount_textView_settings);
            // If the layout has no such field, the empty string is sent, so the listener always
            // gets a non-null password.
            if (passwordTextview != null) {
                password = passwordTextview.getText().toString();
            }
            listener.onRequestAccountDeactivation(password);
        }
    }

}
