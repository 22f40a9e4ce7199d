/*
 * Manages timers through a bound TimerService. init starts the binding, and until the connection
 * arrives, added timers wait in a local list that is handed to the service and then dropped. Once
 * bound, add and remove go straight to the service. Delayed one-shot runnables use a shared
 * scheduled pool instead of the service, and destroy unbinds the connection made in init.
 */
package com.garnetec.digitalscale.application.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garnetec.digitalscale.application.SimpleServiceBinder;
import com.garnetec.digitalscale.application.TimerService;
import com.garnetec.digitalscale.application.TimerService.Timer;
import com.garnetec.digitalscale.application.api.ITimerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerApplicationImpl extends ContextWrapper implements ITimerApplication {

    private TimerService timerService;

    /**
     * Holds timers added before the service connects; it is set to null after handover, so it is
     * only used while timerService is still null.
     */
    private List<Timer> _cache = new ArrayList<>();

    private ServiceConnection serviceConnection;

    /**
     * Static, so every instance shares one pool of ten threads for timeout calls.
     */
    private static final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(10);


    public TimerApplicationImpl(Context context) {
        super(context);
    }

    @Override
    public void init(Object... args) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast relies on the service's binder being a SimpleServiceBinder that wraps
                // the TimerService.
                timerService = (TimerService) (((SimpleServiceBinder) service).getService());
                for (Timer timer : _cache)
                    timerService.addTimer(timer);
                _cache = null;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // timers added meanwhile go to the cache.
        bindService(new Intent(this, TimerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {
        unbindService(serviceConnection);
    }

    @Override
    public TimerService getTimerService() {
        return timerService;
    }

    @Override
    public void addTimer(Timer task) {
        if (timerService != null) {
            timerService.addTimer(task);
        } else {
            _cache.add(task);
        }
    }

    /**
     * 不确定运行完关闭还是中途关闭的
     *
     * @param timer 定时器
     */
    @Override
    public void removeTimer(Timer timer) {
        if (timerService != null) {
            timerService.removeTimer(timer);
        } else if (_cache != null) {
            // not yet bound: drop it from the pending list
            _cache.remove(timer);
        }
    }

    @SuppressWarnings("all")
    @Override
    public synchronized void timeout(Runnable runnable, long timeout) {
        // The delay is in milliseconds: 1500 runs the runnable once about 1.5 seconds later on a
        // pool thread, not the UI thread.
        executorService.schedule(runnable, timeout, TimeUnit.MILLISECONDS);
    }
}
