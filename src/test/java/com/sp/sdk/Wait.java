/*
 * Drives Robolectric's main looper until a condition holds and OkHttp has no running calls,
 * failing after ten seconds.
 */
package com.sp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sp.sdk.http.OkHttp;

import java.util.concurrent.Callable;

/** Runs the main looper until the condition holds and every call to the server has been answered. */
public final class Wait {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both checks are needed: a condition can turn true while a later request is still in
            // flight.
            if (done.call() && OkHttp.client().dispatcher().runningCallsCount() == 0) {
                // One more idle runs callbacks posted when the last call finished.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
