/*
 * Application subclass kept as a process-wide singleton. onCreate records the instance, applies an
 * optional server override and prepares the face SDK folders. It then builds and initialises the
 * router, thread, timer and toast modules that the public helpers delegate to, and installs a
 * crash handler that runs before any existing one. The class also keeps the scale's settings in
 * memory, and adjustScaleWeight combines the tare state with the soft tare.
 */
package com.garnetec.digitalscale.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ai.face.FaceAIConfig;
import com.garnetec.digitalscale.application.impl.RouterApplicationImpl;
import com.garnetec.digitalscale.application.impl.ThreadApplicationImpl;
import com.garnetec.digitalscale.application.impl.TimerApplicationImpl;
import com.garnetec.digitalscale.application.impl.ToastApplicationImpl;
import com.garnetec.digitalscale.hardware.print.PrintUSBManager;
import com.garnetec.digitalscale.http.CrashReporter;
import com.garnetec.digitalscale.http.DownManager;
import com.garnetec.digitalscale.modle.WeightUnits;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The application: holds the configuration and the scale state (unit, tare, soft tare of several
 * containers, the inbound-and-outbound-together switch) and hands routing, threads, timers and
 * toasts on to the application modules.
 */
public class MyApplication extends Application {

    public static final String APPLICATION_SETTING_FILE = "setting.json";

    /**
     * System property naming the server that the API base URLs and the connectivity probes use
     * instead of the hosts in the code, for example http://127.0.0.1:8080.
     */
    public static final String SERVER_PROPERTY = "digitalscale.server";

    /**
     * Null until onCreate runs, so getInstance must not be called earlier.
     */
    private static MyApplication instance;
    /**
     * Read once in onCreate; null when the system property isn't set.
     */
    private static String server;

    private AppConfiguration appConfiguration = new AppConfiguration();
    private RouterApplicationImpl router;
    private ThreadApplicationImpl threads;
    private TimerApplicationImpl timers;
    private ToastApplicationImpl toasts;

    /**
     * Starts at JIN until set.
     */
    private WeightUnits weightUnits = WeightUnits.JIN;
    private boolean peel;
    private boolean together;
    /**
     * Number of identical containers on the scale. 1 means only the tared container, so no extra
     * weight is taken off.
     */
    private int softPeelUnits = 1;
    /**
     * Weight in grams of one container, used by adjustScaleWeight.
     */
    private long softPeelUnitGrams;

    public static MyApplication getInstance() {
        return instance;
    }

    /** The probe URL to use: the configured server, else the given one. */
    public static String probeUrl(String url) {
        // The server value replaces the whole url, not just its host, so any probe path in url is
        // dropped.
        return server != null ? server : url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            // The same override becomes both the API base URL and the heartbeat base URL.
            DownManager.BASE_URL = server;
            DownManager.BASE_URL_HEARTBEAT = server;
        }
        // Runs before the modules start, so the face library folder is already set for anything
        // that needs it.
        FaceAIConfig.init(this);
        router = new RouterApplicationImpl(this);
        threads = new ThreadApplicationImpl(this);
        timers = new TimerApplicationImpl(this);
        toasts = new ToastApplicationImpl(this);
        // All four modules are constructed before any of them is initialised.
        router.init();
        threads.init();
        timers.init();
        toasts.init();
        // Creates the USB printer manager at startup; the returned instance is not kept here.
        PrintUSBManager.getInstance(this);

        // The crash report is written synchronously, so it is saved before the previous handler
        // runs, which may end the process.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            CrashReporter.reportFatalSync(this, error, thread.getName());
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
        // Sends any reports saved by earlier crashes on a worker thread. This must come after
        // threads is set, since runThread goes through it.
        runThread(CrashReporter::flushPendingReports);
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public void setAppConfiguration(AppConfiguration appConfiguration) {
        this.appConfiguration = appConfiguration;
    }

    /**
     * These delegating helpers need onCreate to have created the router, threads, timers and
     * toasts first.
     */
    public void setCurrentActivity(Activity activity) {
        router.setCurrentActivity(activity);
    }

    public Activity getCurrentActivity() {
        return router.getCurrentActivity();
    }

    public void route(Class<? extends Activity> clazz) {
        router.route(clazz);
    }

    public void runOnUiThread(Runnable action) {
        router.runOnUiThread(action);
    }

    public void runThread(Runnable runnable) {
        threads.runThread(runnable);
    }

    public void addTimer(TimerService.Timer timer) {
        timers.addTimer(timer);
    }

    public void removeTimer(TimerService.Timer timer) {
        timers.removeTimer(timer);
    }

    public void timeout(Runnable runnable, long timeoutMs) {
        timers.timeout(runnable, timeoutMs);
    }

    public void toast(CharSequence msg) {
        toasts.toast(msg);
    }

    public void toast(CharSequence msg, int duration) {
        toasts.toast(msg, duration);
    }

    public void hideKeyboard(View view) {
        // A null view is ignored; otherwise the keyboard is closed for the view's window.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether the active network reaches the internet, as the cloud status shows it. */
    public boolean isCoundConnect() {
        // False when there is no connectivity service, no active network or no capabilities. True
        // only when the network is both internet-capable and validated by the system.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public WeightUnits getWeightUnits() {
        return weightUnits;
    }

    public void setWeightUnits(WeightUnits weightUnits) {
        this.weightUnits = weightUnits;
    }

    public ArrayList<WeightUnits> getWeightlist() {
        // Returns a fresh list on each call, so callers can change it freely.
        return new ArrayList<>(Arrays.asList(WeightUnits.values()));
    }

    public boolean isPeel() {
        return peel;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }

    public boolean isTogether() {
        return together;
    }

    public void setTogether(boolean together) {
        this.together = together;
    }

    public int getSoftPeelUnits() {
        return softPeelUnits;
    }

    public void setSoftPeelUnits(int softPeelUnits) {
        this.softPeelUnits = softPeelUnits;
    }

    public long getSoftPeelUnitGrams() {
        return softPeelUnitGrams;
    }

    public void setSoftPeelUnitGrams(long softPeelUnitGrams) {
        this.softPeelUnitGrams = softPeelUnitGrams;
    }

    public void clearSoftPeel() {
        // Back to one container with no weight, so adjustScaleWeight returns readings unchanged.
        softPeelUnits = 1;
        softPeelUnitGrams = 0;
    }

    /**
     * The scale tares one container; with several on it, the weight of the others is taken off
     * too.
     */
    public int adjustScaleWeight(int grams) {
        // Applies only with tare on, more than one container and a positive container weight. With
        // 3 containers of 200 g, a reading of 1000 gives 1000 - 2 * 200 = 600.
        if (peel && softPeelUnits > 1 && softPeelUnitGrams > 0) {
            return (int) (grams - (softPeelUnits - 1) * softPeelUnitGrams);
        }
        return grams;
    }
}
