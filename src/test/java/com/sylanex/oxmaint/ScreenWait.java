/*
 * Polls a condition on the test thread, draining the main looper before each check so posted
 * callbacks run first; the one-argument form only supplies a default label for the timeout
 * message.
 */
package com.sylanex.oxmaint;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test support for the screens: runs the main looper until a condition holds (limit 20 s). */
public final class ScreenWait {
    private ScreenWait() {
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The short sleep lets background threads progress between polls.
            Thread.sleep(20);
        }
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        until("the condition", condition);
    }
}
