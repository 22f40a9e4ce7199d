/*
 * Logs objects as Gson JSON at warning level and splits long output into numbered pieces.
 * serializeNulls keeps null fields visible in the output.
 */
package com.garnetec.digitalscale.utils;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.List;

/** 分片打印 Gson，避免单条日志过长被 Logcat 截断 */
public final class JsonLog {

    private static final int CHUNK = 3800;

    private JsonLog() {
    }

    public static void asGson(String tag, String title, Object obj) {
        String json;
        try {
            json = new GsonBuilder().serializeNulls().create().toJson(obj);
        } catch (Throwable e) {
            Log.e(tag, title + " Gson序列化失败 " + e.getMessage());
            return;
        }
        if (json == null) {
            Log.w(tag, title + " null");
            return;
        }
        if (json.length() <= CHUNK) {
            Log.w(tag, title + json);
            return;
        }
        // Ceiling division: 8000 characters give (8000+3799)/3800 = 3 parts, covering 0–3800,
        // 3800–7600 and 7600–8000.
        int total = (json.length() + CHUNK - 1) / CHUNK;
        int part = 1;
        for (int i = 0; i < json.length(); i += CHUNK) {
            int end = Math.min(i + CHUNK, json.length());
            Log.w(tag, title + " [" + part + "/" + total + "] " + json.substring(i, end));
            part++;
        }
    }

    /** 逐条 Gson 输出 List，避免整段合并打印过长仍被 Logcat 截断 */
    public static void asGsonList(String tag, String title, List<?> list, int maxItems) {
        if (list == null || list.isEmpty()) {
            Log.w(tag, title + " size=0");
            return;
        }
        // At most maxItems elements are logged, each through asGson so each one is split on its
        // own. A zero or negative maxItems logs only this summary line.
        int n = Math.min(maxItems, list.size());
        Log.w(tag, title + " total=" + list.size() + " dumpFirst=" + n);
        for (int i = 0; i < n; i++) {
            asGson(tag, title + "[" + i + "]=", list.get(i));
        }
    }
}
