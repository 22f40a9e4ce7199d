/*
 * Checks that an uncaught exception on a background thread ends up as a crash report on the stub
 * server. The test reads the server's received reports through reflection, because the server's
 * store is a private field.
 */
package com.garnetec.digitalscale;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

import static com.garnetec.digitalscale.AppTestSupport.*;
import static org.junit.Assert.*;

/** The app's crash reporting to the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void setUp() throws Exception {
        prepare();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUncaughtErrorIsReportedToTheServer() throws Exception {
        activateDevice();
        // A named non-main thread is used so that the exception reaches the uncaught-exception
        // path rather than the test's own call stack.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("秤读数越界");
        }, "scale-worker");
        worker.start();
        // join() returns only after the thread has ended, and the JVM runs the uncaught-exception
        // handler on that thread before it ends.
        worker.join();

        // Reflection opens the private store field of the object that StubServer.start(0) returns,
        // then its private reports list of JSON bodies.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object data = store.get(StubServer.start(0));
        Field reports = data.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        List<JsonObject> received = (List<JsonObject>) reports.get(data);
        assertTrue(received.stream().anyMatch(report -> "crash".equals(report.get("errorType").getAsString())
                && report.toString().contains("秤读数越界")));
    }
}
