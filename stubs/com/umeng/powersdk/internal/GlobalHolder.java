package com.umeng.powersdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Stand-in for the Umeng analytics SDK, a service that cannot be had here (its power module): the battery state, read from the system's battery broadcast.
 */
public class GlobalHolder {
    public static Context context;

    public static final class InstanceHolder {
        public static final GlobalHolder INSTANCE = new GlobalHolder();
    }

    public BatteryStatus getBatteryStatus() {
        BatteryStatus status = new BatteryStatus();
        Intent battery = context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            status.level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            status.voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            status.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            status.status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            status.charging = status.status == BatteryManager.BATTERY_STATUS_CHARGING;
        }
        status.timestamp = System.currentTimeMillis();
        return status;
    }
}
