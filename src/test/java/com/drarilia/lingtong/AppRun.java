package com.drarilia.lingtong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in, and the main looper run until the app's replies have arrived. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the backend stand-in of stubs/server once for the test run. A test class in another Robolectric
     * sandbox (another graphics mode) finds the one the first sandbox started already serving.
     */
    public static void backend() {
        try {
            stub.Backend.start(System.getProperty("stub.ip", "127.0.0.1"));
        } catch (java.net.BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds, for thirty seconds at most. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("the app did not get there in thirty seconds");
    }

    /** A GET on the backend stand-in, as a person or device outside the app would make it. */
    public static String get(String pathAndQuery) throws IOException {
        URL url = new URL("http://" + System.getProperty("stub.ip", "127.0.0.1") + ":81" + pathAndQuery);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
