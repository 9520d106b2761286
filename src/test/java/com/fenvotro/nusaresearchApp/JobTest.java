package com.fenvotro.nusaresearchApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import panelserver.PanelServer;

/**
 * What the job tests share: the stand-in server, the app pointed at it through the server setting,
 * and a wait that runs the main looper (where the network answers arrive) until the app is done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static PanelServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = PanelServer.start(0);
            System.setProperty("nusaresearch.server", server.baseUrl());
            System.setProperty("mmsdk.server", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
