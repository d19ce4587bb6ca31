/*
 * Abstract base for preferences that watch an Observable; it adds only the Observer contract, so
 * each subclass must supply update, and its constructors pass straight to Preference.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.util.Observer;

public abstract class ObserverPreference extends Preference implements Observer {
    public ObserverPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObserverPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserverPreference(Context context) {
        super(context);
    }
}
