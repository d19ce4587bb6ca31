/*
 * Checkbox setting for activity push notifications, kept in step with the User model as an
 * Observer. Clicking does not flip the box locally. Instead, the inverted state goes to the
 * listener, and the box follows whatever value the next PUSH_ACTIVITY_NOTIFICATIONS or GLOBAL
 * update carries.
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

public class ActivityPushNotificationsPreference extends CheckBoxPreference implements Observer {

    private PreferencesListener listener;

    public ActivityPushNotificationsPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public ActivityPushNotificationsPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ActivityPushNotificationsPreference(Context context) {
        super(context);
    }

    public void setListener (final PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onClick() {
        // Overriding onClick skips CheckBoxPreference's own toggle, so the visible state changes
        // only through update. setListener must be called before the first click.
        listener.onRequestActivityPushNotificationsUpdate(!isChecked());
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            if (update == User.UpdateType.PUSH_ACTIVITY_NOTIFICATIONS || update == User.UpdateType.GLOBAL) {
                User u = (User) observable;
                setChecked(u.getUserPreferences().isActivityPushNotifications());
                // Only the targeted update shows the toast, so loading every preference at once
                // through GLOBAL stays silent.
                if (update == User.UpdateType.PUSH_ACTIVITY_NOTIFICATIONS) {
                    Toast.makeText(getContext(), getContext().getString(R.string.notificationsUpdated_toast_Settings), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
