package com.obtetia.app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obtetia.app.ObtetiaApplication;

/**
 * Sends the user's actions, and the screens shown, to the application's analytics tracker.
 */
public class EventTracker {

    /**
     * The parts of the app an event belongs to.
     */
    public enum Category {
        BROWSE_OPPORTUNITIES, ADD_ITEM, SHARE, SWAPINS, SIGN_INUP
    }

    /**
     * Sends one event, named by its category, action and label.
     */
    public static void track(Category category, String action, String label) {
        final Tracker tracker = ObtetiaApplication.getInstance().getAnalyticsTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.name())
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Sends a view of the named screen.
     */
    static void trackScreen(String screenName) {
        final Tracker tracker = ObtetiaApplication.getInstance().getAnalyticsTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
