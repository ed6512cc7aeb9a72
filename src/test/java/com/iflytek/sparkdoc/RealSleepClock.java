package com.iflytek.sparkdoc;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves the test clock on and returns at once. A loop that
 * paces itself with it off the main thread (the text tools' typing loop, 20 or 500 ms a tick) then
 * spins flat out and floods the main looper, so the test's idleFor never returns. Off the main
 * thread this clock also waits the real time, as a device does; on the main thread it stays
 * Robolectric's. Tests whose screens run such loops name it in @Config(shadows = ...).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // The test itself runs on the main looper. Sleeping for real there would only slow the
        // test, so only other threads wait.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the calling loop can still see it. The test
                // clock is moved on regardless.
                Thread.currentThread().interrupt();
            }
        }
        // Always moves Robolectric's clock too, so time read from SystemClock advances by millis
        // as before.
        ShadowPausedSystemClock.sleep(millis);
    }
}
