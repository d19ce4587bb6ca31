/*
 * Checkbox for news push notifications whose visible state is driven by the observed User, not by
 * clicks. A click sends the inverse of the current state to the PreferencesListener. A later
 * PUSH_NEWS_NOTIFICATIONS or GLOBAL update from the User sets the box from the stored preference.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.User.UpdateType;

import java.util.Observable;
import java.util.Observer;

public class NewsPushNotificationsPreference extends CheckBoxPreference implements Observer {

    private PreferencesListener listener;

    public NewsPushNotificationsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsPushNotificationsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsPushNotificationsPreference(Context context) {
        super(context);
    }

    /**
     * Sets listener that will be asked to update the preference when it is clicked
     *
     * @param l Listener to set
     */
    public void setListener(PreferencesListener l) {
        listener = l;
    }

    @Override
    protected void onClick() {
        // Without super.onClick the box does not flip here; it only follows the User's value
        // delivered through update.
        listener.onRequestNewsPushNotificationsUpdate(!isChecked());
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof UpdateType
                && (update == UpdateType.PUSH_NEWS_NOTIFICATIONS || update == UpdateType.GLOBAL) ) {
            User u = (User) observable;
            setChecked(u.getUserPreferences().isNewsPushNotifications());

            // Only an update for this setting shows the toast, so a GLOBAL refresh of all
            // preferences stays quiet.
            if (update == UpdateType.PUSH_NEWS_NOTIFICATIONS) {
                Toast.makeText(getContext(), getContext().getString(R.string.notificationsUpdated_toast_Settings), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
