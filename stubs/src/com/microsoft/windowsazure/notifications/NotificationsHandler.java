// Stand-in for Azure notifications' NotificationsHandler, a push service that no registry serves here.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles the pushes that reach this device; the app subclasses it.
 */
public class NotificationsHandler {

    public NotificationsHandler() {
    }

    /**
     * Receives the extras of each push.
     */
    public void onReceive(Context context, Bundle bundle) {
    }
}
