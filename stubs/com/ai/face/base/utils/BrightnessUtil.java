package com.ai.face.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Stand-in for the face SDK's screen brightness control: it sets the brightness of the given
 * activity's window.
 */
public class BrightnessUtil {
    public static void setWhiteBrightness(Context context) {
        setBrightness(context, 1f);
    }

    public static void setDarkBrightness(Context context) {
        setBrightness(context, 0.05f);
    }

    private static void setBrightness(Context context, float brightness) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.screenBrightness = brightness;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
