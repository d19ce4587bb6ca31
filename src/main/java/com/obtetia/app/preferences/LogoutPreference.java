/*
 * A settings row whose click, after the base Preference handling, hands the logout request to the
 * listener given through setListener.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obtetia.app.contracts.views.PreferencesListener;

/**
 * Row that asks the listener to log the user out when clicked.
 */
public class LogoutPreference extends Preference {

    private PreferencesListener listener;

    public LogoutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // setListener must be called before the row can be clicked, because the listener is used
        // here as is.
        listener.onRequestLogout();
    }
}
