/*
 * Starts activities for the app by building an explicit Intent for the target class and copying
 * any map entries into a Bundle of serializable extras. It launches from the tracked current
 * activity when that activity is still alive, and otherwise from the application context in a new
 * task. The current activity is supplied from outside through setCurrentActivity, and
 * runOnUiThread depends on it as well.
 */
package com.garnetec.digitalscale.application.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnetec.digitalscale.application.ApplicationContext;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.api.IRouterApplication;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public class RouterApplicationImpl extends ApplicationContext implements IRouterApplication {

    /**
     * Activity last passed to setCurrentActivity; it may be null, finishing or destroyed, which
     * canStartFrom checks before any start goes through it.
     */
    private Activity currentActivity;

    public RouterApplicationImpl(MyApplication context) {
        super(context);
    }

    @Override
    public void init(Object... args) {

    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void route(Class<? extends Activity> clazz) {
        route(clazz, null);
    }

    @Override
    public void route(Class<? extends Activity> clazz, Map<String, ? extends Serializable> params) {
        Intent intent = new Intent(context, clazz);

        // A null or empty map adds no extras at all; each entry becomes one serializable extra
        // under its key.
        if (params != null && params.size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, ? extends Serializable> entry : params.entrySet()) {
                bundle.putSerializable(entry.getKey(), entry.getValue());
            }
            intent.putExtras(bundle);
        }
        if (canStartFrom(currentActivity)) {
            currentActivity.startActivity(intent);
        } else {
            // A start from a non-activity context needs NEW_TASK, because there is no existing
            // activity task for the new screen to join.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * True only for a non-null activity that is neither finishing nor destroyed, so starts never
     * go through a dead activity.
     */
    private static boolean canStartFrom(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    @Override
    public void routeForResult(Class<? extends Activity> clazz) {
        routeForResult(clazz, null);
    }

    @Override
    public void routeForResult(Class<? extends Activity> clazz, Map<String, ? extends Serializable> params) {
        Intent intent = new Intent(context, clazz);

        if (params != null && params.size() > 0) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, ? extends Serializable> entry : params.entrySet()) {
                bundle.putSerializable(entry.getKey(), entry.getValue());
            }
            intent.putExtras(bundle);
        }
        if (canStartFrom(currentActivity)) {
            // The request code comes from a new Random on each call and is not returned, so
            // callers cannot match the result by a known code.
            currentActivity.startActivityForResult(intent, Math.abs(new Random().nextInt()));
        } else {
            // Without a live activity nothing can receive a result, so this falls back to a plain
            // start in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void runOnUiThread(Runnable action) {
        // With no current activity the action is dropped without running.
        if (currentActivity != null) {
            currentActivity.runOnUiThread(action);
        }
    }
}
