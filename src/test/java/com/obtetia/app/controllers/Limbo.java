package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Drives LimboActivity (the launcher) as the system does: starts it, opens the activity it starts
 * after its 1 s delay (pausing Limbo meanwhile), and hands it back that activity's result.
 */
public final class Limbo {

    private final ActivityController<LimboActivity> controller = Robolectric.buildActivity(LimboActivity.class).setup();
    private Intent started;

    /** Waits out Limbo's delay and opens the activity it starts, which must be of the given class. */
    public <T extends Activity> T open(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        controller.pause().stop();
        if (type == ObtetiaActivity.class) {
            // The menu's glow animates without end: frames then follow the clock (as AppTestSupport.signedInAs).
            ShadowChoreographer.setPaused(true);
        }
        T activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** The intent Limbo started last. */
    public Intent started() {
        return started;
    }

    /** Hands Limbo the result of the finished activity it opened, and brings Limbo back. */
    public void backFrom(Activity child) {
        shadowOf(controller.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.restart().resume();
    }

    public LimboActivity get() {
        return controller.get();
    }
}
