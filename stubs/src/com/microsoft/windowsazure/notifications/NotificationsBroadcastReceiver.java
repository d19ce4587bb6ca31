// Stand-in for the push receiver of Azure notifications, a push service that no registry serves here.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for com.google.android.c2dm.intent.RECEIVE. It hands each push intent's
 * extras to a new instance of the handler class that NotificationsManager remembers.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationsHandler handler = NotificationsManager.newHandler(context);
        if (handler != null) {
            handler.onReceive(context, intent.getExtras());
        }
    }
}
