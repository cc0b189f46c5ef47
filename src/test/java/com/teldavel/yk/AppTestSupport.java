package com.teldavel.yk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.teldavel.yk.server.ReplacementServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens against the replacement server (stubs/): one server for the whole JVM, on a free port of
 * 127.0.0.1, set as the gsc.server property before the app's FinalVar reads it.
 */
public final class AppTestSupport {
    private static ReplacementServer server;

    private AppTestSupport() {
    }

    /**
     * synchronized so concurrent first callers still create only one server and set the property
     * once.
     */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = new ReplacementServer();
                // start() returns the base URL the app will use.
                System.setProperty("gsc.server", server.start());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the steps while the server refuses connections, then starts it again on the same port. */
    public static void withServerDown(Runnable steps) {
        // server() first makes sure a server exists to stop.
        String base = server().getBaseUrl();
        server.stop();
        try {
            steps.run();
        } finally {
            try {
                server.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the main looper until the condition holds; the network answers arrive on other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        // 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The pause lets network threads post their answers before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen that the activity last asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails on no start, or a start of a different class than expected.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
