/*
 * Settings row that, on click, records a share event with EventTracker and then opens the
 * app-sharing flow from Misc. The hosting context must be an Activity, because it is cast to one.
 */
package com.obtetia.app.preferences;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.utils.Misc;

public class SharePreference extends Preference {
    public SharePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SharePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        EventTracker.track(EventTracker.Category.SHARE, "Share app", "From settings");
        Misc.shareApp((Activity) getContext(), getContext().getResources());
    }
}
