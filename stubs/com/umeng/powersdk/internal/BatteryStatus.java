package com.umeng.powersdk.internal;

/**
 * Stand-in for the Umeng analytics SDK, a service that cannot be had here (its power module): one battery reading.
 */
public class BatteryStatus {
    public int level;
    public int voltage;
    public int temperature;
    public int status;
    public boolean charging;
    public long timestamp;
}
