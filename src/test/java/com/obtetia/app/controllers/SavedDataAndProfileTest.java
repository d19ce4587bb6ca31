/*
 * Drives the main activity through Robolectric lifecycle steps against StubServer, and checks what
 * a stop stores and schedules and what the next start reads back. Each test starts the server and
 * signs in first. Most tests then call startWithProfile, which sets up ObtetiaActivity and blocks
 * until the application data stops reporting a user fetch. The tests cover four things: a stop
 * writes the last-opening time and queues the alarm-setting service; a stop writes a file named by
 * the user id that a new activity restores; the launcher removes an unreadable file of that name;
 * and the profile and an item removal reach the user model.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.application.AddItemForm;
import com.obtetia.app.models.application.ApplicationData;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.services.EngagementNotificationAlarmSetterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/** On stop the data is saved and the engagement alarm set; the next start restores it; the profile is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class SavedDataAndProfileTest {

    /**
     * Robolectric's application object; the tests read its preferences, files directory, started
     * services and alarm manager through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id returned by signedInAs; the saved data file in the files directory is named by its
     * decimal form.
     */
    private long userId;

    @Before
    public void signIn() {
        // The server is brought up before signedInAs, the same order every test class in this
        // document uses.
        AppTestSupport.startServer();
        userId = AppTestSupport.signedInAs("ana@example.com", "secret1");
    }

    private ActivityController<ObtetiaActivity> startWithProfile() {
        ActivityController<ObtetiaActivity> controller = Robolectric.buildActivity(ObtetiaActivity.class).setup();
        // setup() returns without waiting for the network, so this poll keeps the tests from
        // reading the user before the profile request has ended.
        AppTestSupport.waitUntil("profile", () -> !ObtetiaApplication.getInstance().getApplicationData().isFetchingUser());
        return controller;
    }

    @Test
    public void stopStoresLastOpeningAndStartsEngagementAlarm() {
        // Pause then stop, with no destroy: the assertions below show that the stop alone writes
        // the timestamp and queues the service.
        startWithProfile().pause().stop();
        // 0 is the fallback for a missing key, so a positive value proves the stop wrote it.
        long lastOpening = app.getSharedPreferences("ObtetiaSettings", Context.MODE_PRIVATE).getLong("lastTimeUserOpennedApp", 0);
        assertTrue(lastOpening > 0);
        // getNextStartedService pops the oldest queued start, so the alarm-setting service must be
        // the first one started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EngagementNotificationAlarmSetterService.class.getName(), service.getComponent().getClassName());

        // Robolectric does not run started services by itself, so the service is built from the
        // queued intent and given one start command (flags 0, startId 1).
        Robolectric.buildService(EngagementNotificationAlarmSetterService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Polled rather than read at once, so the check still holds if the service schedules the
        // alarm asynchronously.
        AppTestSupport.waitUntil("engagement alarm", () -> alarms.peekNextScheduledAlarm() != null);
        // The alarm must fire exactly three days after the stored opening; for example,
        // lastOpening = 1,000,000 ms gives 1,000,000 + 3 × 86,400,000 = 260,200,000 ms.
        assertEquals(lastOpening + 3 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void stopSavesUserDataThatNextStartRestores() {
        ActivityController<ObtetiaActivity> first = startWithProfile();
        ApplicationData data = ObtetiaApplication.getInstance().getApplicationData();
        // Three kinds of state change before the stop: an unfinished add-item form, one fetched
        // opportunity built from two loading messages, and the first-opportunity-popped flag.
        AddItemForm unfinished = new AddItemForm();
        unfinished.setItemTitle("Half-written lamp");
        data.setUnfinishedItemToAdd(unfinished);
        data.getBrowseOpportunitiesState().getFetchedOpportunities().add(new Opportunity(
                new Message("", Message.MessageType.LOADING_OPPORTUNITIES_OTHER_SIDE),
                new Message("", Message.MessageType.LOADING_OPPORTUNITIES_USER_SIDE), true, false, false, false));
        ObtetiaApplication.getInstance().getUserData().setFirstOpportunityPopped(true);
        // The stop must write a file named by the user id; the assertion that follows checks that
        // it exists.
        first.pause().stop().destroy();
        assertTrue(new File(app.getFilesDir(), "" + userId).exists());

        Robolectric.buildActivity(ObtetiaActivity.class).setup();
        // Re-read from the application after the new start, because the start may have replaced
        // the object the first activity used.
        data = ObtetiaApplication.getInstance().getApplicationData();
        assertEquals("Half-written lamp", data.getUnfinishedItemToAdd().getItemTitle());
        assertEquals(1, data.getBrowseOpportunitiesState().getFetchedOpportunities().size());
        assertTrue(ObtetiaApplication.getInstance().getUserData().getFirstOpportunityPopped());
    }

    @Test
    public void launcherDeletesDamagedSavedFileAndStillOpensApp() throws Exception {
        File saved = new File(app.getFilesDir(), "" + userId);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // Bytes that cannot be read as saved data, written under the file name the app uses
            // for this user.
            out.write("not a data bag".getBytes("UTF-8"));
        }
        LimboActivity limbo = Robolectric.buildActivity(LimboActivity.class).setup().get();
        // Advancing the main looper 1100 ms runs work the launcher posted with a delay up to that
        // length, before the file and hand-off checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(saved.exists());
        assertEquals(ObtetiaActivity.class.getName(), shadowOf(limbo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startRefreshesProfileSetsMilesFromCountryAndRemovalRefreshesAgain() {
        ObtetiaActivity activity = startWithProfile().get();
        User user = ObtetiaApplication.getInstance().getUserData().getUser();
        assertEquals("ana@example.com", user.getEmail());
        // The server's data for this account holds two items, and the profile must carry both.
        assertEquals(2, user.getItems().size());
        // The distance unit is set from the user's country after the profile arrives, so it is
        // polled separately.
        AppTestSupport.waitUntil("distance unit", () -> user.getUserPreferences().getDistanceUnit() == DistanceUnit.MILES);
        assertTrue(ObtetiaApplication.getInstance().getUserData().hasAlreadyDefinedDistanceUnit());

        // The lambda below polls the User captured before the removal, so the refreshed profile
        // must land in that same object.
        activity.onRemoveItem(user.getItems().get(0).getItemId());
        AppTestSupport.waitUntil("profile after removal", () -> user.getItems().size() == 1);
        // The server side is checked too: the store keeps one item for this user.
        assertEquals(1, StubServer.store().itemsOf(userId).size());
    }
}
