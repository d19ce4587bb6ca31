// Stand-in for Azure notifications' NotificationsManager, a push service that no registry serves here.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Remembers, in the app's preferences, which handler class receives the pushes, so that
 * NotificationsBroadcastReceiver can hand them over even in a later process.
 */
public final class NotificationsManager {
    private static final String PREFERENCES_NAME = "com.microsoft.windowsazure.notifications";
    private static final String HANDLER_CLASS_KEY = "handlerClass";

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String gcmSenderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS_KEY, notificationsHandlerClass.getName())
                .apply();
    }

    /**
     * A new instance of the remembered handler class, or null when none was given yet.
     */
    static NotificationsHandler newHandler(Context context) {
        String className = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(HANDLER_CLASS_KEY, null);
        if (className == null) {
            return null;
        }
        try {
            return (NotificationsHandler) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the notifications handler " + className, e);
        }
    }
}
