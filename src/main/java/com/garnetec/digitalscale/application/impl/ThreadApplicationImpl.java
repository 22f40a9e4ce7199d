/*
 * Runs background work on a thread pool created together with the service. runThread hands each
 * runnable to the pool, and destroy shuts the pool down so new runnables are rejected while queued
 * and running ones still finish.
 */
package com.garnetec.digitalscale.application.impl;

import com.garnetec.digitalscale.application.ApplicationContext;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.api.IThreadApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadApplicationImpl extends ApplicationContext implements IThreadApplication {

    private final ExecutorService executorService;

    public ThreadApplicationImpl(MyApplication context) {
        super(context);
        // A cached pool reuses idle threads and creates new ones whenever all are busy, with no
        // fixed upper limit.
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void init(Object... args) {

    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {
        executorService.shutdown();
    }

    @Override
    public void runThread(Runnable runnable) {
        executorService.execute(runnable);
    }
}
