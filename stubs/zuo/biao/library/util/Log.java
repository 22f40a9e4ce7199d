package zuo.biao.library.util;

/**
 * Replacement for ZBLibrary (zuo.biao.library), which no registry here serves; written from its callers in this app.
 * Logging that hands on to android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
