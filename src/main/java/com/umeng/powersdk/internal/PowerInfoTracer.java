/*
 * Collects power and battery readings into a JSON object and starts periodic sampling on its own
 * background thread. It also tracks whether the app is in the foreground by counting stopped
 * activities. The interval and period fields come from the "efs_power" preferences in startTracing
 * and are passed to SampleTask, which runs on that thread. Each public method wraps its work in
 * try/catch on Throwable, so a failure leaves state partly updated but never reaches the caller.
 */
package com.umeng.powersdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.efs.sdk.base.core.config.GlobalInfoManager;
import com.umeng.powersdk.PowerManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 功耗相关参数
 */
public final class PowerInfoTracer {


    /**
     * Stays 0 until startTracing reads the preference, which falls back to 5 when the key is
     * absent.
     */
    public int collectIntervalSec = 0; // 采集间隔
    /**
     * Stays 0 until startTracing reads the preference, which falls back to 100 when the key is
     * absent.
     */
    public int maxPeriodSec = 0; //采集最大周期
    public boolean inForeground = true;
    public boolean configChanging;
    public WeakReference<Activity> activityRef;
    /**
     * onActivityStopped lowers this count, and the app is marked as in the background only when it
     * reaches exactly 0.
     */
    public int activityCount;


    /**
     * The current reading and the battery-status keys are each filled in their own try block. If
     * one block fails, the keys already put are kept, and at worst an empty object is returned.
     */
    public static JSONObject buildInfo(PowerInfoTracer powerInfoTracer) {
        JSONObject json = new JSONObject();
        // 利用系统BatteryManager获取当前电流强度
        try {
            BatteryManager batteryManager = (BatteryManager) PowerManager.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                float cc = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // A reading at or beyond ±10,000 is divided by 1,000 before the sign is dropped.
                // For example, -250000 becomes -250 and then 250, while 850 is kept as 850.
                if (cc >= 10_000 || cc <= -10_000) {
                    cc = cc / 1_000;
                }
                cc = Math.abs(cc);
                json.put("ci", cc);
            }
        } catch (Throwable t) {
        }

        // 获取充电状态相关信息
        try {
            Context applicationContext = PowerManager.getApplicationContext();
            // GlobalHolder.context is filled in only once, here, before the battery status is read
            // from the shared instance.
            if (GlobalHolder.context == null && applicationContext != null) {
                GlobalHolder.context = applicationContext.getApplicationContext();
            }
            BatteryStatus batteryStatus = GlobalHolder.InstanceHolder.INSTANCE.getBatteryStatus();
            json.put("le", batteryStatus.level);
            json.put("vo", batteryStatus.voltage);
            json.put("te", batteryStatus.temperature);
            json.put("st", batteryStatus.status);
            json.put("ch", batteryStatus.charging);
            json.put("ts", batteryStatus.timestamp);
            try {
                // The "stime" entry is cast to Long. If it is missing, unboxing null throws, and
                // the inner catch drops only "ptime" while the battery keys are kept.
                long startTime = (Long) GlobalInfoManager.getInstance().getGlobalInfo().getGlobalInfoMap().get("stime");
                if (startTime > 0) {
                    // For example, a stime of 1,000 ms earlier gives a ptime of 1000, the
                    // milliseconds since that start.
                    json.put("ptime", System.currentTimeMillis() - startTime);
                }
            } catch (Throwable t) {

            }
            if (powerInfoTracer.activityRef != null) {
                Activity activity = powerInfoTracer.activityRef.get();
                json.put("c_act", activity.getClass().getName());
            }
        } catch (Throwable t) {
        }
        return json;
    }


    public static final class InstanceHolder {
        public static final PowerInfoTracer INSTANCE = new PowerInfoTracer();
    }


    /**
     * 开始采样
     */
    public final void startTracing() {
        try {
            // Tracing starts only when a config manager exists and it enables the tracer;
            // otherwise no thread is created.
            if (PowerManager.getPowerConfigManager() == null) return;
            if (!PowerManager.getPowerConfigManager().enableTracer()) {
                return;
            }
            SharedPreferences sp = PowerManager.getApplicationContext().getSharedPreferences("efs_power", Context.MODE_PRIVATE);
            if (sp != null) {
                collectIntervalSec = sp.getInt("apm_powerperf_collect_interval", 5);
                maxPeriodSec = sp.getInt("apm_powerperf_collect_max_period_sec", 100);
            }
            // The thread runs until the handler receives a message with what == 1, which calls
            // quit() on it.
            final HandlerThread thread = new HandlerThread("power-info");
            thread.start();
            final Handler workerHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int what = msg.what;
                    if (what == 1) {
                        try {
                            thread.quit();
                        } catch (Throwable e) {
                        }
                    }
                }
            };
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The start time is taken on the worker thread just before the first
                        // SampleTask is posted. That task receives the handler, the max period and
                        // the interval.
                        long current = SystemClock.elapsedRealtime();
                        workerHandler.post(new SampleTask(PowerInfoTracer.this, current, maxPeriodSec, workerHandler, collectIntervalSec));
                    } catch (Throwable t) {
                        // If building or posting the task fails, message 1 quits the worker thread
                        // so it does not stay idle.
                        workerHandler.sendEmptyMessage(1);
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    public final void onActivityStopped(Activity activity) {
        try {
            if (PowerManager.getPowerConfigManager() == null) return;
            if (!PowerManager.getPowerConfigManager().enableTracer()) {
                return;
            }
            if (activity == null) {
                return;
            }
            // An activity stopped for a configuration change is being recreated, so it sets the
            // flag and returns without lowering the count.
            if (activity.isChangingConfigurations()) {
                configChanging = true;
                return;
            }
            activityCount--;
            // The check is for exactly 0, so a count already below zero does not set inForeground
            // to false again.
            if (activityCount == 0) {
                inForeground = false;
            }
        } catch (Throwable t) {
        }

    }
}
