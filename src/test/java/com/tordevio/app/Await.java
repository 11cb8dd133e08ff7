/*
 * Polls a condition and drains the main looper between checks, so tests can wait for results
 * posted there. It fails with an AssertionError after about 20 seconds.
 */
package com.tordevio.app;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: Volley, AsyncTask and loaders answer on it. */
public final class Await {
    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last drain after the condition holds lets work posted along with the result finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
