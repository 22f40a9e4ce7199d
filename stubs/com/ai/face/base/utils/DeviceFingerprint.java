package com.ai.face.base.utils;

import android.os.Build;

/**
 * Stand-in for the face SDK's device fingerprint: the build fingerprint of this device.
 */
public class DeviceFingerprint {
    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }
}
