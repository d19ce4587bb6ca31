/*
 * Dialog for changing the password. On OK it reads the old and new password fields from the bound
 * dialog view and hands both to the PreferencesListener without checking them. onBindDialogView
 * must run before onDialogClosed, because it stores the view the fields are read from. The
 * observed User's PASSWORD update only produces a confirmation toast; nothing from the User is
 * displayed.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.User.UpdateType;

import java.util.Observable;
import java.util.Observer;

public class PasswordPreference extends DialogPreference implements Observer {

    private View preferenceDialogView;

    private PreferencesListener listener;

    public PasswordPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this two-argument constructor, the one used when the preference is inflated from XML,
     * sets the dialog layout and buttons.
     */
    public PasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.password_setting_dialog_layout);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        // Null removes any dialog icon.
        setDialogIcon(null);
    }

    /**
     * Sets listener that will be notificated after the positive button from
     * dialog pops up the change of the preference
     *
     * @param listener Listener to set
     */
    public void setListener(PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Kept so that onDialogClosed can find the text fields of the dialog being dismissed.
        preferenceDialogView = view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            String oldPassword = "";
            String newPassword = "";

            TextView oldPasswordTextview = (TextView) preferenceDialogView.
                    findViewById(R.id.oldPassword_editText_settings);
            // A missing field leaves its password as the empty string instead of failing.
            if (oldPasswordTextview != null) {
                oldPassword = oldPasswordTextview.getText().toString();
            }

            TextView newPasswordTextview = (TextView) preferenceDialogView.
                    findViewById(R.id.newPassword_editText_settings);
            if (newPasswordTextview != null) {
                newPassword = newPasswordTextview.getText().toString();
            }

            // Any checking, including of empty values, is left to the listener.
            listener.onRequestPasswordChange(oldPassword, newPassword);
        }
    }

    @Override
    public void update(Observable observable, Object update) {
        // GLOBAL is ignored because this preference shows no password state to refresh.
        if (update instanceof UpdateType
                && update == UpdateType.PASSWORD) {
            Toast.makeText(getContext(), getContext().getString(R.string.passwordUpdate_toast_Settings), Toast.LENGTH_SHORT).show();
        }
    }
}
