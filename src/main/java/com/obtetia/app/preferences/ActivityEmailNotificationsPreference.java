/*
 * Checkbox setting for activity e-mail notifications that never toggles itself on click. It asks
 * the listener for the opposite of the current state, then waits for the User observable to report
 * the stored value. A toast confirms a targeted EMAIL_ACTIVITY_NOTIFICATIONS update but not a
 * GLOBAL refresh.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.User;

import java.util.Observable;
import java.util.Observer;

public class ActivityEmailNotificationsPreference extends CheckBoxPreference implements Observer {

    private PreferencesListener listener;

    public ActivityEmailNotificationsPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public ActivityEmailNotificationsPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ActivityEmailNotificationsPreference(Context context) {
        super(context);
    }

    public void setListener (final PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onClick() {
        // Sends the requested new state, e.g. true when the box is currently unchecked. The
        // listener must already be set. The box changes only when update runs later.
        listener.onRequestActivityEmailNotificationsUpdate(!isChecked());
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            if (update == User.UpdateType.EMAIL_ACTIVITY_NOTIFICATIONS || update == User.UpdateType.GLOBAL) {
                // The cast assumes the observable is a User whenever the argument is a
                // User.UpdateType.
                User u = (User) observable;
                setChecked(u.getUserPreferences().isEmailActivityNotification());
                if (update == User.UpdateType.EMAIL_ACTIVITY_NOTIFICATIONS) {
                    Toast.makeText(getContext(), getContext().getString(R.string.notificationsUpdated_toast_Settings), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
