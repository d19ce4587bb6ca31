package com.obtetia.app.preferences;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obtetia.app.controllers.HelpFragment;

/**
 * Row that shows the help (not the first-run one) over the settings list. The context must be an
 * Activity that implements HelpFragmentListener; its onDismiss goes back to the list.
 */
public class HelpPreference extends Preference {
    public HelpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();

        // Added over android.R.id.content and pushed on the back stack, so dismissing (as Back)
        // or the Back key removes it.
        ((Activity) getContext()).
                getFragmentManager().
                beginTransaction().
                add(android.R.id.content, new HelpFragment(), HelpFragment.TAG).
                addToBackStack(null).
                commit();
    }
}
