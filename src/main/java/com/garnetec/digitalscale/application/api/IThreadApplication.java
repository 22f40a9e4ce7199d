/*
 * Service contract for running work off the caller's thread, plus a countdown runnable that waits
 * about one second per tick and then runs its action once.
 */
package com.garnetec.digitalscale.application.api;

public interface IThreadApplication extends IApplicationContext {

    /**
     * Runnable base whose run blocks its thread for roughly timeout seconds before calling
     * doAction, so it is meant to be handed to runThread rather than run on the UI thread.
     */
    abstract class TimerThread implements Runnable {

        public int timeout;

        public TimerThread(int timeout) {
            this.timeout = timeout;
        }

        public boolean isTimeout() {
            // Post-decrement compares the value before lowering it, so a start of 3 yields false,
            // false, false, then true, giving three waits before doAction.
            return this.timeout-- == 0;
        }

        @Override
        public void run() {
            while (!isTimeout()) {
                synchronized (this) {
                    try {
                        // Each wait ends after one second, or sooner on notify to this object,
                        // which still counts as only one tick; an interrupt is printed and the
                        // loop keeps counting.
                        this.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            doAction();
        }

        public abstract void doAction();
    }

    void runThread(Runnable runnable);
}
