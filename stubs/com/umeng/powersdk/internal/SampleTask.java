package com.umeng.powersdk.internal;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Stand-in for the Umeng analytics SDK, a service that cannot be had here (its power module): takes a power sample every interval until the period ends.
 */
public class SampleTask implements Runnable {
    private final PowerInfoTracer tracer;
    private final long startTime;
    private final int maxPeriodSec;
    private final Handler handler;
    private final int intervalSec;

    public SampleTask(PowerInfoTracer tracer, long startTime, int maxPeriodSec, Handler handler, int intervalSec) {
        this.tracer = tracer;
        this.startTime = startTime;
        this.maxPeriodSec = maxPeriodSec;
        this.handler = handler;
        this.intervalSec = intervalSec;
    }

    @Override
    public void run() {
        PowerInfoTracer.buildInfo(tracer);
        if (SystemClock.elapsedRealtime() - startTime < maxPeriodSec * 1000L) {
            handler.postDelayed(this, intervalSec * 1000L);
        }
    }
}
