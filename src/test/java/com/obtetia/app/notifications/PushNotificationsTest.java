/*
 * Signs a seeded user in before each test and then drives ObtetiaActivity under Robolectric.
 * Device registration is observed only through log lines tagged NotificationHub and the
 * ObtetiaSettings preferences. Pushes are imitated by broadcasting the receive intent with userId,
 * notificationType and message extras. Each resulting notification's saved content intent is used
 * to launch the activity again, to check which fragment it shows.
 */
package com.obtetia.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;
import com.obtetia.app.controllers.MenuFragment;
import com.obtetia.app.controllers.MyActivityFragment;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.controllers.SwapinsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The device registers for push after sign-in; a push for the signed-in user posts a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private long userId;

    @Before
    public void signIn() {
        AppTestSupport.startServer();
        // The returned id is the tag expected in the hub registration, and the target of the
        // pushes that should produce a notification.
        userId = AppTestSupport.signedInAs("ana@example.com", "secret1");
    }

    /**
     * The number of log items with this tag is how many registrations have happened so far, which
     * is what the waits below count.
     */
    private List<ShadowLog.LogItem> hubRegistrations() {
        return ShadowLog.getLogsForTag("NotificationHub");
    }

    @Test
    public void startRegistersDeviceWithUserIdAndReusesCachedId() {
        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        // Registration runs asynchronously after setup, so the test polls until the first log line
        // appears.
        AppTestSupport.waitUntil("hub registration", () -> hubRegistrations().size() == 1);
        SharedPreferences settings = app.getSharedPreferences("ObtetiaSettings", Context.MODE_PRIVATE);
        String registrationId = settings.getString("registration_id", "");
        assertTrue(registrationId, registrationId.startsWith("gcm-"));
        // The stored app_version of 1 is what later launches compare against to decide whether the
        // cached registration id can be reused.
        assertEquals(1, settings.getInt("app_version", 0));
        assertEquals("Registered " + registrationId + " with tags [" + userId + "] on hub notificationhub1",
                hubRegistrations().get(0).msg);

        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        AppTestSupport.waitUntil("second registration", () -> hubRegistrations().size() == 2);
        // A second launch registers again but with the same cached id, because the stored version
        // still matches.
        assertTrue(hubRegistrations().get(1).msg.startsWith("Registered " + registrationId + " "));

        // Setting the stored version to 0 makes it differ from 1, so the next launch must fetch a
        // new id. commit writes synchronously, so the change is in place before the launch.
        settings.edit().putInt("app_version", 0).commit();
        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        AppTestSupport.waitUntil("registration after an update", () -> hubRegistrations().size() == 3);
        assertNotEquals(registrationId, settings.getString("registration_id", ""));
    }

    private void push(long toUserId, String type, String message) {
        // The broadcast is sent by the app itself, so the app is granted the SEND permission
        // before delivery.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("userId", "" + toUserId).putExtra("notificationType", type).putExtra("message", message));
        // Idling 100 ms lets the receiver and any work it posts run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment screenOf(ObtetiaActivity activity) {
        // The fragment swap is posted to the main looper, so it is idled before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
    }

    @Test
    public void proposalPushForSignedInUserOpensMyActivityAndBackGoesToMenu() {
        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push addressed to a different user id (userId + 1) must post nothing.
        push(userId + 1, "PROPOSAL", null);
        assertEquals(0, shadowOf(notifications).size());

        push(userId, "PROPOSAL", null);
        // Proposal notifications use id 1; swap-in and other notifications use id 2.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.proposalsNotificationTitle),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("proposalsNotificationAction", open.getAction());

        // Launching with the notification's saved intent stands for the user tapping it.
        ObtetiaActivity opened = Robolectric.buildActivity(ObtetiaActivity.class, open).setup().get();
        assertTrue(screenOf(opened) instanceof MyActivityFragment);
        opened.onBackPressed();
        assertTrue(screenOf(opened) instanceof MenuFragment);
    }

    @Test
    public void swapinAndOtherPushesShareOneNotificationThatOpensSwapins() {
        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(userId, "SWAPIN", null);
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(R.string.swapinsNotificationContent),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An OTHER push reuses id 2, so it replaces the swap-in notification and the count stays
        // 1. It keeps the swap-ins title but shows the pushed message as its text.
        push(userId, "OTHER", "Your item was liked");
        assertEquals(1, shadowOf(notifications).size());
        notification = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(R.string.swapinsNotificationTitle),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your item was liked", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("swapinsNotificationAction", open.getAction());

        ObtetiaActivity opened = Robolectric.buildActivity(ObtetiaActivity.class, open).setup().get();
        assertTrue(screenOf(opened) instanceof SwapinsFragment);
    }
}
