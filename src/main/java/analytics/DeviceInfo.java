/*
 * Builds one pipe-separated string from the build's manufacturer, model and board, followed by the
 * Android id read from secure settings, as maker|model|board|id.
 */
package analytics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Describes this device: maker, model, board and Android id.
 */
public class DeviceInfo {
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.BOARD + "|" + androidId;
    }
}
