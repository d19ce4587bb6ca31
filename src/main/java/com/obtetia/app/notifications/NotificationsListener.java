/*
 * Receives push messages, checks that each one is addressed to the user stored on this device, and
 * posts a system notification chosen by the payload's type. onReceive stores the context in a
 * field before anything else, because the user-ID lookup and the send methods read it from that
 * field rather than from a parameter. A message is shown only when at least one account of the
 * app's type exists and the payload's userId equals the stored ID. Each notification opens
 * ObtetiaActivity in a fresh task and carries an action string that names its kind.
 */
package com.obtetia.app.notifications;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.obtetia.app.R;
import com.obtetia.app.controllers.ObtetiaActivity;

public class NotificationsListener extends NotificationsHandler {

    /**
     * Replaced on every onReceive and null until the first message arrives.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        this.context = context;
        handleNotification(context, bundle);
    }

    /**
     * Reads the stored ID and returns it as a decimal string, so 42L becomes "42". A missing key
     * gives the -1 default, which comes back as "-1".
     */
    private String getLoggedUserID () {

        Long lUserID = context.getSharedPreferences("PrefsFile",
                Context.MODE_PRIVATE).getLong("userID", -1L);

        return (lUserID != -1) ? "" + lUserID : "-1";

    }

    private void handleNotification (Context context, Bundle bundle) {

        String notificationUserID = bundle.getString("userId");
        String loggedUserID = getLoggedUserID();

        // If no account of this type is registered on the device, every message is dropped.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.obtetia");

        // Compares strings, so a payload userId of "42" matches a stored 42L. When nothing is
        // stored, the local value is "-1".
        if (accounts.length > 0 && notificationUserID.equals(loggedUserID)) {
            sendNotification(bundle);
        }

    }

    @SuppressWarnings("deprecation")
    private void sendProposalsNotification (Bundle bundle) {

        NotificationManager manager   = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent                 = new Intent(context, ObtetiaActivity.class);
        PendingIntent pendingIntent;

        intent.setAction("proposalsNotificationAction");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // All three send methods use request code 0. With FLAG_UPDATE_CURRENT, an existing
        // matching pending intent is reused and updated instead of a second one being created.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Because the id is fixed at 1, a newer proposals notification replaces the one already
        // shown instead of stacking under it.
        manager.notify(1, NotificationBuilder.buildNotificationBuilder(context, context.getString(R.string.proposalsNotificationTitle), context.getString(R.string.proposalsNotificationContent), pendingIntent).build());

    }

    @SuppressWarnings("deprecation")
    private void sendSwapinsNotification (Bundle bundle) {

        NotificationManager manager   = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent                 = new Intent(context, ObtetiaActivity.class);
        PendingIntent pendingIntent;

        intent.setAction("swapinsNotificationAction");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Id 2 is also used by sendOthersNotification, so a swap-in alert and an "other" alert
        // replace each other.
        manager.notify(2, NotificationBuilder.buildNotificationBuilder(context, context.getString(R.string.swapinsNotificationTitle), context.getString(R.string.swapinsNotificationContent), pendingIntent).build());

    }

    @SuppressWarnings("deprecation")
    private void sendOthersNotification (Bundle bundle) {

        NotificationManager manager   = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent                 = new Intent(context, ObtetiaActivity.class);
        PendingIntent pendingIntent;

        intent.setAction("swapinsNotificationAction");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Unlike the other two methods, the body text comes from the payload's "message" entry,
        // while the title reuses the swap-ins title.
        manager.notify(2, NotificationBuilder.buildNotificationBuilder(context, context.getString(R.string.swapinsNotificationTitle), bundle.getString("message"), pendingIntent).build());

    }

    private void sendNotification(Bundle bundle) {

        // valueOf needs notificationType to spell a constant name exactly, such as "PROPOSAL". Any
        // other string throws IllegalArgumentException.
        NotificationType notificationType =
                NotificationType.valueOf(bundle.getString("notificationType"));

        switch (notificationType) {
            case PROPOSAL:
                sendProposalsNotification(bundle);
                break;
            case SWAPIN:
                sendSwapinsNotification(bundle);
                break;
            case OTHER:
                sendOthersNotification(bundle);
                break;
        }

    }

}
