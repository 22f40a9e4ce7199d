/*
 * Gathers error, app and device details into a ClientErrorReportReq and sends them to the server,
 * keeping a JSON copy on disk when sending fails. Non-fatal and scene reports upload inside
 * app.runThread through the Retrofit HeartbeatRequest service. Fatal reports first write a
 * readable text log, then upload at once through a short-timeout OkHttp call. Pending files are
 * named by time of occurrence and stay until flushPendingReports sends them.
 */
package com.garnetec.digitalscale.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.req.ClientErrorReportReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * 客户端异常上报；失败时落盘到 filesDir/crash_pending，由 flushPendingReports 补传。
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final String PENDING_DIR = "crash_pending";
    /**
     * Caps used by trim for the stack trace and for extra; the truncation marker is added on top.
     */
    private static final int MAX_STACK_CHARS = 48000;
    private static final int MAX_EXTRA_CHARS = 8000;
    /**
     * Content type of the body that uploadSync posts.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private CrashReporter() {
    }

    /**
     * A null error or no application instance drops the report without a trace; the work runs
     * inside app.runThread because upload blocks on the network.
     */
    public static void reportNonFatal(Throwable error, @Nullable String scene, @Nullable String extra) {
        if (error == null) {
            return;
        }
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return;
        }
        app.runThread(() -> {
            ClientErrorReportReq req = buildReq(app, error,
                    "error", scene, extra);
            if (!upload(req)) {
                savePending(app, req);
            }
        });
    }

    /**
     * 非异常场景上报
     */
    public static void reportScene(@NonNull String errorType, @Nullable String scene,
                                   @Nullable String message, @Nullable String extra) {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return;
        }
        app.runThread(() -> {
            // No Throwable is passed, so message and stack stay unset unless a non-empty message
            // is set here.
            ClientErrorReportReq req = buildReq(app, null, errorType, scene, extra);
            if (!TextUtils.isEmpty(message)) {
                req.setMessage(message);
            }
            if (!upload(req)) {
                savePending(app, req);
            }
        });
    }

    /**
     * 崩溃时同步短超时上报；失败则落盘待补传
     */
    public static void reportFatalSync(@NonNull Context appCtx, @NonNull Throwable error,
                                       @Nullable String scene) {
        // A runtime guard, since @NonNull annotations are not enforced.
        if (appCtx == null || error == null) {
            return;
        }
        Context ctx = appCtx.getApplicationContext();
        ClientErrorReportReq req = buildReq(ctx, error,
                "crash", scene, null);
        // 本地先落盘一份明文日志（网络失败时便于排查）
        saveLocalCrashLog(ctx, req);
        // The text log is written first so it exists even if the upload hangs or the process dies;
        // 4500 ms bounds connect, read and write each, not the whole call.
        if (!uploadSync(req, 4500)) {
            savePending(ctx, req);
        }
    }

    /**
     * 补传待发送记录，上传成功后删除对应文件
     */
    public static void flushPendingReports() {
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return;
        }
        // Same directory that savePending writes; listFiles returns null when it does not exist.
        File dir = new File(app.getFilesDir(), PENDING_DIR);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File f : files) {
            if (!f.isFile() || !f.getName().endsWith(".json")) {
                continue;
            }
            try {
                String json = readSmallTextFile(f);
                // Gson returns null for empty content, which skips the file without deleting it.
                ClientErrorReportReq req = GSON.fromJson(json, ClientErrorReportReq.class);
                if (req == null) {
                    continue;
                }
                // upload runs on the caller's thread, so this loop blocks per file; a file is
                // deleted only after success, so failures wait for the next flush.
                if (upload(req)) {
                    if (!f.delete()) {
                        Log.w(TAG, "delete pending failed: " + f.getName());
                    }
                }
            } catch (Exception e) {
                // A bad file is logged and skipped so the rest are still tried.
                Log.w(TAG, "flush pending " + f.getName(), e);
            }
        }
    }

    @NonNull
    private static ClientErrorReportReq buildReq(@NonNull Context ctx, @Nullable Throwable error,
                                                 @NonNull String errorType, @Nullable String scene,
                                                 @Nullable String extra) {
        ClientErrorReportReq req = new ClientErrorReportReq();
        req.setErrorType(errorType);
        req.setScene(scene == null ? "" : scene);
        // This time in milliseconds also names the pending JSON file and the crash_logs file.
        req.setOccurredAt(System.currentTimeMillis());

        if (error != null) {
            // A Throwable with no message sends its simple class name, e.g. NullPointerException.
            req.setMessage(error.getMessage() != null ? error.getMessage()
                    : error.getClass().getSimpleName());
            req.setStackTrace(trim(stackTraceOf(error), MAX_STACK_CHARS));
        }
        if (!TextUtils.isEmpty(extra)) {
            req.setExtra(trim(extra, MAX_EXTRA_CHARS));
        }

        fillAppAndDevice(ctx, req);
        return req;
    }

    private static void fillAppAndDevice(@NonNull Context ctx, @NonNull ClientErrorReportReq req) {
        // If the package lookup fails, the version fields stay unset and the device fields are
        // still filled.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            req.setVersionName(pi.versionName != null ? pi.versionName : "");
            req.setVersionCode(pi.versionCode);
        } catch (Exception ignored) {
        }
        req.setDeviceModel(Build.MODEL);
        req.setDeviceBoard(Build.BOARD);
        req.setDeviceHardware(Build.HARDWARE);
        req.setAndroidRelease(Build.VERSION.RELEASE);
        req.setAndroidSdk(Build.VERSION.SDK_INT);

        // Equipment number and company id need the application instance; the activity name also
        // needs a current activity.
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            req.setEquipmentNo(app.getAppConfiguration().getEquipmentNo());
            req.setCompanyId(app.getAppConfiguration().getCompanyId());
            Activity act = app.getCurrentActivity();
            if (act != null) {
                req.setCurrentActivity(act.getClass().getSimpleName());
            }
        }
    }

    /**
     * 同步请求，需在工作线程调用
     */
    private static boolean upload(@NonNull ClientErrorReportReq req) {
        try {
            Map<String, String> head = RequestManager.buildToken();
            retrofit2.Call<?> call = RequestManager.getRequestInstance(HeartbeatRequest.class)
                    .clientErrorReport(head.get("token"), head.get("time"), req);
            Response<?> resp = call.execute();
            if (resp.isSuccessful() && resp.body() != null) {
                int code = ((ResponseModel<?>) resp.body()).getCode();
                // Success needs HTTP 2xx, a body, and a business code of 0 or 200; anything else,
                // or any exception, counts as failure and leads to a pending file.
                boolean ok = code == 0 || code == 200;
                if (!ok) {
                    Log.w(TAG, "upload biz code=" + code + " msg=" + ((ResponseModel<?>) resp.body()).getMsg());
                }
                return ok;
            }
            Log.w(TAG, "upload http fail: " + resp.code());
            return false;
        } catch (Exception e) {
            Log.w(TAG, "upload", e);
            return false;
        }
    }

    /**
     * 可在任意线程调用；OkHttp 同步 execute，短超时避免卡死崩溃流程
     */
    private static boolean uploadSync(@NonNull ClientErrorReportReq req, int timeoutMs) {
        try {
            Map<String, String> head = RequestManager.buildToken();
            String base = DownManager.BASE_URL;
            if (!base.endsWith("/")) {
                base = base + "/";
            }
            base = base + "scale/Scale/clientErrorReport.html";
            String json = GSON.toJson(req);
            // A new client per call keeps the short timeouts to this request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build();
            Request httpReq = new Request.Builder()
                    .url(base)
                    .post(RequestBody.create(json, JSON))
                    .addHeader("token", head.get("token"))
                    .addHeader("time", head.get("time"))
                    .build();
            try (okhttp3.Response response = client.newCall(httpReq).execute()) {
                // Only the HTTP status decides success here; upload also checks the business code.
                // try-with-resources closes the response.
                return response.isSuccessful();
            }
        } catch (Exception e) {
            Log.w(TAG, "uploadSync", e);
            return false;
        }
    }

    private static void savePending(@NonNull Context ctx, @NonNull ClientErrorReportReq req) {
        try {
            File dir = new File(ctx.getFilesDir(), PENDING_DIR);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // Reports from the same millisecond get the same name, and the later write replaces
            // the earlier file.
            String fileName = "report_" + req.getOccurredAt() + ".json";
            File out = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(GSON.toJson(req).getBytes(StandardCharsets.UTF_8));
            }
            Log.i(TAG, "saved pending " + out.getName());
        } catch (Exception e) {
            Log.w(TAG, "savePending", e);
        }
    }

    private static void saveLocalCrashLog(@NonNull Context ctx, @NonNull ClientErrorReportReq req) {
        try {
            // Nothing in this class reads or uploads crash_logs; a failed mkdirs shows up as the
            // exception caught below.
            File dir = new File(ctx.getFilesDir(), "crash_logs");
            if (!dir.exists()) {
                // ignore result
                dir.mkdirs();
            }
            File out = new File(dir, "crash_" + req.getOccurredAt() + ".txt");
            StringBuilder sb = new StringBuilder();
            sb.append("scene=").append(req.getScene()).append('\n');
            sb.append("type=").append(req.getErrorType()).append('\n');
            sb.append("message=").append(req.getMessage()).append('\n');
            sb.append("equipment=").append(req.getEquipmentNo()).append('\n');
            sb.append("version=").append(req.getVersionName()).append(" (").append(req.getVersionCode()).append(")\n");
            sb.append("device=").append(req.getDeviceModel()).append(" / ").append(req.getDeviceHardware()).append("\n");
            // Unset fields print as null, since StringBuilder appends null references that way.
            sb.append("extra=").append(req.getExtra()).append("\n");
            sb.append("--- stack ---\n");
            sb.append(req.getStackTrace());
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w(TAG, "saveLocalCrashLog", e);
        }
    }

    @NonNull
    private static String stackTraceOf(@NonNull Throwable error) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        // Each cause in the chain is printed after a Caused by: line until getCause returns null.
        Throwable cause = error.getCause();
        while (cause != null) {
            pw.println("Caused by:");
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.flush();
        return sw.toString();
    }

    @NonNull
    private static String trim(@Nullable String s, int max) {
        if (s == null) {
            return "";
        }
        if (s.length() <= max) {
            return s;
        }
        // The marker comes after the cut, so the output can be longer than max: max 5 on abcdefg
        // gives abcde, a newline, then ...(truncated).
        return s.substring(0, max) + "\n...(truncated)";
    }

    @NonNull
    private static String readSmallTextFile(@NonNull File f) throws IOException {
        // Reads at most 500 KiB in one read call, which may return fewer bytes; an empty file
        // gives -1, and Math.max turns that into an empty string.
        byte[] buf = new byte[(int) Math.min(f.length(), 500 * 1024L)];
        try (FileInputStream fis = new FileInputStream(f)) {
            int n = fis.read(buf);
            return new String(buf, 0, Math.max(0, n), StandardCharsets.UTF_8);
        }
    }
}
