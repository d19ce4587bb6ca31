/*
 * A pausable countdown: initialize sets the duration, go starts or resumes a java.util.Timer that
 * fires when the remaining time runs out, and freeze pauses it, subtracting the elapsed time from
 * the stored remainder. Elapsed time comes from System.nanoTime, so changes to the wall clock do
 * not shift it. All state is read and written under a lock on the instance; when the timer fires,
 * ended is set and observers are told through orderUpdate with GLOBAL. The timer field is
 * transient, so it is null after deserialization.
 */
package com.obtetia.app.utils;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class Countdown extends SuperObservable implements Serializable {

    private static long NANOS_IN_A_MILLI = 1000000;
    public enum UpdateType {
        GLOBAL
    }

    /**
     * Inside the inner CountdownFinish, this is the task, so this field gives it the outer
     * instance to lock on and to notify.
     */
    private final Countdown thisCountdown = this; // need for using synchronized

    private boolean initialized = false;

    private long initialCountdownTime;  // in milliseconds
    private long lastResumeTime; // time of last resume in milliseconds
    /**
     * Remainder as of the last freeze or finish; while counting, the live remainder is this value
     * minus the time elapsed since lastResumeTime.
     */
    private long timeLeftWhenLastStoped;  // in milliseconds

    private boolean ended;
    private boolean neverFrozen;
    private boolean counting;

    private transient Timer timer;



    /**
     * Timer task called when time is up
     */
    class CountdownFinish extends TimerTask {
        public void run() {
            synchronized (thisCountdown){
                ended = true;
                counting = false;
                // E.g. 5000 left, resumed at 1000 and firing at 6000 leaves 0; a late firing can
                // leave it slightly negative, which timeLeftIfNoMoreFreezes clamps to 0.
                timeLeftWhenLastStoped -= preciseMillisTime() - lastResumeTime;
            }
            if(timer != null) {
                timer.cancel(); //Terminate the timer thread
            }
            // Observers are notified after the lock is released.
            thisCountdown.orderUpdate(UpdateType.GLOBAL);
        }
    }

    /**
     * Cancels any pending timer so a task scheduled before this reset cannot end the new
     * countdown.
     */
    public void initialize(final int timeInMillis) {
        synchronized (thisCountdown) {
            this.ended = false;
            this.counting = false;
            this.initialized = true;
            this.initialCountdownTime = timeInMillis;
            this.timeLeftWhenLastStoped = timeInMillis;
            this.neverFrozen = true;
            if(timer != null) {
                timer.cancel(); //Terminate the timer thread
            }
        }
    }

    public void go() {
        synchronized (thisCountdown) {
            // A second go while counting is ignored, so it neither reschedules nor moves
            // lastResumeTime.
            if (!this.counting) {
                this.counting = true;
                this.lastResumeTime = preciseMillisTime();
                this.timer = new Timer();
                // A fresh Timer is made on each resume because a cancelled Timer cannot schedule
                // again; the delay is clamped at 0 so an used-up remainder fires at once.
                this.timer.schedule(new CountdownFinish(), Math.max(0, timeLeftWhenLastStoped));
            }
        }
    }

    // Freezes the countdown (pauses it) if the counter was going
    public void freeze() {
        synchronized (thisCountdown) {
            if (this.counting) {
                this.neverFrozen = false;
                this.counting = false;
                // E.g. 8000 left, resumed at 2000 and frozen at 5000 leaves 5000 for the next go.
                this.timeLeftWhenLastStoped -= preciseMillisTime() - lastResumeTime;
                if(timer != null) {
                    timer.cancel(); //Terminate the timer thread
                }
            }
        }
    }

    public boolean isInitialized(){
        synchronized (thisCountdown){
            return this.initialized;
        }
    }
    public boolean isCounting(){
        synchronized (thisCountdown){
            return this.counting;
        }
    }

    public boolean isEnded(){
        synchronized (thisCountdown){
            return this.ended;
        }
    }

    /**
     * True while the countdown is paused by freeze, not after a resume with go.
     */
    public boolean isFrozen(){
        synchronized (thisCountdown){
            // A freshly initialized countdown is not frozen, since neverFrozen stays true until
            // the first freeze.
            return !this.ended && !this.neverFrozen && !this.counting;
        }
    }

    public long getInitialCountdownTime(){
        synchronized (thisCountdown){
            return this.initialCountdownTime;
        }
    }

    public boolean getNeverFrozen(){
        synchronized (thisCountdown){
            return this.neverFrozen;
        }
    }

    public float completionPercentage() {
        synchronized (thisCountdown) {
            // E.g. initial 10000 with 2500 left gives 1 - 0.25 = 0.75.
            return 1.0f - (float) ((double) timeLeftIfNoMoreFreezes() / (double) initialCountdownTime);
        }
    }

    // time left in milliseconds
    public long timeLeftIfNoMoreFreezes() {
        synchronized (thisCountdown) {
            if (counting) {
                // Clamped at 0, so reads after the deadline but before the task runs return 0.
                return Math.max(0, timeLeftWhenLastStoped - (preciseMillisTime() - lastResumeTime) );
            } else {
                return Math.max(0, timeLeftWhenLastStoped);
            }
        }
    }

    private static long preciseMillisTime(){
        // Integer division drops the sub-millisecond part of the nanosecond reading.
        return System.nanoTime() / NANOS_IN_A_MILLI;
    }

}
