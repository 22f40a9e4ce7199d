package com.umeng.powersdk;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, a service that cannot be had here: no power tracing is configured.
 */
public class PowerManager {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static PowerConfigManager getPowerConfigManager() {
        return null;
    }

    public static class PowerConfigManager {
        public boolean enableTracer() {
            return false;
        }
    }
}
