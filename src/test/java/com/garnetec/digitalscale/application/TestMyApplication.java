package com.garnetec.digitalscale.application;

import android.content.ComponentName;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * MyApplication as Robolectric runs it (Robolectric picks it by its name) with what a device
 * would give it: the TimerService it binds (Robolectric creates no bound service by itself) and,
 * unless the digitalscale.server setting names one, a backend, the stubs/ server on a free port.
 * It counts the background tasks that are still running.
 */
public class TestMyApplication extends MyApplication {
    /** Background tasks of any run still going, so a test can let them end before it does. */
    public static final AtomicInteger RUNNING = new AtomicInteger();

    @Override
    public void runThread(Runnable runnable) {
        RUNNING.incrementAndGet();
        super.runThread(() -> {
            try {
                runnable.run();
            } finally {
                RUNNING.decrementAndGet();
            }
        });
    }

    @Override
    public void onCreate() {
        if (System.getProperty(SERVER_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                socket.close();
                System.setProperty(SERVER_PROPERTY, StubServer.start(port).getBaseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        TimerService timerService = Robolectric.setupService(TimerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, TimerService.class), new SimpleServiceBinder(timerService));
        super.onCreate();
    }
}
