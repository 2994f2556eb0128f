/*
 * Starts the local API server once per JVM and lets tests wait for background work. A python3
 * process runs the server script on PORT unless something already accepts connections there.
 * waitFor alternates idling the main looper with a check, so results posted back from background
 * requests reach the views.
 */
package com.lanbetra.mocak;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the API stand-in (stubs/api/server.py) on the port that R.string.api_host
 * names, and idles the main looper while the app's background requests finish.
 */
public final class TestSupport {

    static final int PORT = 8765;

    private TestSupport() {
    }

    /**
     * synchronized keeps concurrent callers from launching two servers.
     */
    public static synchronized void startServer() throws Exception {
        if (isUp()) {
            return;
        }
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/api/server.py", String.valueOf(PORT));
        builder.redirectErrorStream(true);
        // Output is discarded so a full pipe cannot block the server.
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        final Process server = builder.start();
        // Destroys the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!isUp()) {
            if (System.currentTimeMillis() > end) {
                fail("the API stand-in did not start");
            }
            Thread.sleep(50);
        }
    }

    private static boolean isUp() {
        // A successful connect shows the port is listening; try-with-resources closes the probe
        // socket.
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until cond holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The pause leaves background threads time to post their results.
            Thread.sleep(20);
        }
    }
}
