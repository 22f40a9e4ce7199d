/*
 * Timer service contract that exposes the bound TimerService, registers and unregisters its
 * timers, and runs a runnable once after a delay.
 */
package com.garnetec.digitalscale.application.api;

import com.garnetec.digitalscale.application.TimerService;

public interface ITimerApplication extends IApplicationContext {
    TimerService getTimerService();

    void addTimer(TimerService.Timer task);

    void removeTimer(TimerService.Timer task);

    void timeout(Runnable runnable, long timeout);
}
