/*
 * Builds the common notification builder for the app's push alerts: high priority, public on the
 * lock screen, default sound and vibration, a red light blinking 1.5 s on and 1.5 s off, the
 * primary brand colour, expandable big text, and dismissal when tapped.
 */
package com.obtetia.app.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.obtetia.app.R;

public class NotificationBuilder {

    public static NotificationCompat.Builder buildNotificationBuilder(Context c, String title, String details, PendingIntent intent) {

        // The later setSmallIcon call is the one that takes effect, so notifications_icon is the
        // icon shown. The details text is used both as the collapsed line and as the BigTextStyle
        // body, so long messages can still be read in full when expanded.
        return new NotificationCompat.Builder(c).setSmallIcon(R.drawable.obtetia_logo)
                .setContentTitle(title)
                .setContentText(details)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(Color.RED, 1500, 1500)
                .setSmallIcon(R.drawable.notifications_icon)
                .setColor(c.getResources().getColor(R.color.primaryColor))
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(details))
                .setAutoCancel(true);

    }

}
