/*
 * Stores one crop-frame rectangle per zoom mode in a private SharedPreferences file, as a single
 * comma-joined string under a key derived from the mode number. load parses that string back and
 * returns null, rather than throwing, when nothing usable is stored.
 */
package com.garnetec.digitalscale.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 拍照取景框按模式持久化：四个值以逗号分隔保存。
 */
public final class PhotoFramePrefs {
    private static final String PREF = "photo_workflow_frame";

    private PhotoFramePrefs() {
    }

    private static String keyForMode(int zoomTimes) {
        // zoomTimes 2 gives key norm_2; each mode has its own entry, and saving again overwrites
        // it.
        return "norm_" + zoomTimes;
    }

    public static void save(Context context, int zoomTimes, float l, float t, float r, float b) {
        if (context == null) {
            return;
        }
        // Float concatenation uses a locale-independent decimal point, e.g. 0.1,0.2,0.9,0.8, so
        // the comma split in load reads it back; apply writes to disk asynchronously.
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit()
                .putString(keyForMode(zoomTimes), l + "," + t + "," + r + "," + b)
                .apply();
    }

    /**
     * @return {@code {left, top, right, bottom}}，未保存或格式不对则 {@code null}
     */
    public static float[] load(Context context, int zoomTimes) {
        if (context == null) {
            return null;
        }
        String s = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(keyForMode(zoomTimes), null);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        String[] p = s.split(",");
        // Any count other than four parts is treated as not saved.
        if (p.length != 4) {
            return null;
        }
        try {
            return new float[]{
                    Float.parseFloat(p[0]),
                    Float.parseFloat(p[1]),
                    Float.parseFloat(p[2]),
                    Float.parseFloat(p[3])
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
