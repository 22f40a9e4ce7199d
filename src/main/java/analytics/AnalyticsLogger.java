/*
 * Static helpers that write one info line per call, formatted as name: value, under one tag for
 * events and another for metrics.
 */
package analytics;

import android.util.Log;

/**
 * Writes the SDK's events and metrics to the log.
 */
public class AnalyticsLogger {
    public static void logEvent(String name, String value) {
        Log.i("FaceAI-event", name + ": " + value);
    }

    public static void logMetric(String name, String value) {
        Log.i("FaceAI-metric", name + ": " + value);
    }
}
