/*
 * Navigation service contract that starts activities by class, optionally with serializable extras
 * or for a result, and tracks the activity used both as the starting point and for posting work to
 * the UI thread.
 */
package com.garnetec.digitalscale.application.api;

import android.app.Activity;

import java.io.Serializable;
import java.util.Map;

public interface IRouterApplication extends IApplicationContext {

    void route(Class<? extends Activity> clazz);

    void route(Class<? extends Activity> clazz, Map<String, ? extends Serializable> params);

    void routeForResult(Class<? extends Activity> clazz);

    void routeForResult(Class<? extends Activity> clazz, Map<String, ? extends Serializable> params);

    void setCurrentActivity(Activity activity);

    Activity getCurrentActivity();

    void runOnUiThread(Runnable action);
}
