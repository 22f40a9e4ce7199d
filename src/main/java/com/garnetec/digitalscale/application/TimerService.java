/*
 * Keeps a list of timers and one self-reposting runnable on a main-looper handler. onCreate
 * schedules the first tick one second later. Each tick runs the timers and posts the next one, and
 * onDestroy removes the pending tick so ticking stops.
 */
package com.garnetec.digitalscale.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that ticks once a second on the main thread and runs every added timer on each
 * tick, so screens can touch their views from execute().
 */
public class TimerService extends Service {

    /**
     * A task run on every tick until it is removed.
     */
    public abstract static class Timer {
        public abstract void execute();
    }

    private static final long TICK_MS = 1000L;

    private final List<Timer> timers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A copy, so a timer may add or remove timers while it runs.
            for (Timer timer : new ArrayList<>(timers)) {
                timer.execute();
            }
            // The next tick is posted after all timers have run, so the interval is one second
            // plus their run time.
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SimpleServiceBinder(this);
    }

    public void addTimer(Timer timer) {
        // Adding the same timer twice keeps one entry, so it still runs once per tick.
        if (!timers.contains(timer)) {
            timers.add(timer);
        }
    }

    public void removeTimer(Timer timer) {
        // A timer removed during a tick can still run in that tick if it was already in the copy.
        timers.remove(timer);
    }
}
