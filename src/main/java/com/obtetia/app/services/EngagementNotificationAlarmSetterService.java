package com.obtetia.app.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obtetia.app.R;
import com.obtetia.app.controllers.LimboActivity;
import com.obtetia.app.notifications.NotificationBuilder;

/**
 * Sets the alarm that invites the user back with a notification when the app has not been opened
 * for ENGAGEMENT_DELAY_MILLIS. Each start moves the alarm to that long after the last time the app
 * was opened ("lastTimeUserOpennedApp" of the "ObtetiaSettings" preferences).
 */
public class EngagementNotificationAlarmSetterService extends IntentService {

    private static final long ENGAGEMENT_DELAY_MILLIS = 3 * AlarmManager.INTERVAL_DAY;
    private static final int ENGAGEMENT_NOTIFICATION_ID = 3;

    public EngagementNotificationAlarmSetterService() {
        super("EngagementNotificationAlarmSetterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences appSettings = getSharedPreferences("ObtetiaSettings", Context.MODE_PRIVATE);
        final long lastTimeUserOpennedApp = appSettings.getLong("lastTimeUserOpennedApp", System.currentTimeMillis());

        // The same PendingIntent each time, so the new alarm replaces the one set before.
        final Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, lastTimeUserOpennedApp + ENGAGEMENT_DELAY_MILLIS, pendingIntent);
    }

    /**
     * Receives the alarm and posts the notification, which opens the app.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Intent openAppIntent = new Intent(context, LimboActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(ENGAGEMENT_NOTIFICATION_ID, NotificationBuilder.buildNotificationBuilder(context,
                    context.getString(R.string.engagementNotificationTitle),
                    context.getString(R.string.engagementNotificationContent), pendingIntent).build());
        }
    }
}
