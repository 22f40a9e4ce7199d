/*
 * Checks a server for a newer app build and, when one exists, offers it in a dialog, downloads the
 * APK with a progress bar and hands it to the installer. Both entry points check the stored
 * configuration, build a request from it and share fetchUpdateInfo. Its callback moves to the UI
 * thread before calling handleUpdateResponse. The manual flag only decides whether failures and
 * "no update" outcomes are toasted. Two static flags, shared across the process, make the
 * cold-start check run at most once and stop automatic prompts after the user cancels one.
 */
package com.garnetec.digitalscale.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.http.DownManager;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.GetListReq;
import com.garnetec.digitalscale.http.resp.UpdateResp;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import zuo.biao.library.ui.AlertDialog;

/**
 * 检查更新流程：冷启动自动检查与手动检查。
 */
public final class AppUpdateHelper {

    /**
     * Set before the request is sent, not when it succeeds, so a failed or empty cold-start check
     * is not retried until the process restarts.
     */
    private static volatile boolean autoCheckAlreadyScheduledThisProcess;
    /** 本进程内冷启动自动检查是否已跳过（用户已点「取消」）；杀进程重开后重置 */
    private static volatile boolean skipAutoPromptThisSession;

    private AppUpdateHelper() {
    }

    /**
     * 用户在更新弹窗中点「取消」后调用，本进程内不再弹自动提示；手动「检查更新」不受影响。
     */
    public static void markUserDismissedAutoPromptForSession() {
        // Also reached from the cancel button of a dialog opened by a manual check, so cancelling
        // there suppresses later cold-start prompts too; only checkOnAppColdStart reads this flag.
        skipAutoPromptThisSession = true;
    }

    /**
     * 冷启动每进程仅后台请求一次更新接口，有新版本时自动弹窗。
     * 若用户在更新弹窗中选择了「取消」，同一进程内不再自动检查。
     */
    public static void checkOnAppColdStart(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (skipAutoPromptThisSession) {
            return;
        }
        if (autoCheckAlreadyScheduledThisProcess) {
            return;
        }
        // Missing configuration returns before the once-per-process flag is set, so a later call
        // after login can still run the check.
        if (!canBuildUpdateRequest()) {
            return;
        }
        autoCheckAlreadyScheduledThisProcess = true;
        fetchUpdateInfo(activity, false);
    }

    /**
     * 手动检查更新；缺少企业/设备等信息时提示用户先登录配置。
     */
    public static void checkFromSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!canBuildUpdateRequest()) {
            MyApplication.getInstance().toast("请先登录并配置企业信息");
            return;
        }
        fetchUpdateInfo(activity, true);
    }

    /**
     * Precondition for buildGetListReq, which parses companyId without a catch. companyId must be
     * non-empty and parse as an int after trimming, so " 12 " passes and "12a" fails. Equipment
     * number and member must also be non-empty.
     */
    private static boolean canBuildUpdateRequest() {
        AppConfiguration config = MyApplication.getInstance().getAppConfiguration();
        if (config == null) {
            return false;
        }
        if (TextUtils.isEmpty(config.getCompanyId())) {
            return false;
        }
        try {
            Integer.parseInt(config.getCompanyId().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        return !TextUtils.isEmpty(config.getEquipmentNo()) && !TextUtils.isEmpty(config.getMember());
    }

    private static GetListReq buildGetListReq() {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        GetListReq getListReq = new GetListReq();
        getListReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId().trim()));
        getListReq.setEquipmentNo(appConfiguration.getEquipmentNo() != null ? appConfiguration.getEquipmentNo() : "");
        getListReq.setMember_no(appConfiguration.getMember());
        // Member type is stored as a Double but sent as an integer string, so 2.0 becomes "2"; an
        // absent value defaults to "1".
        Double md = appConfiguration.getMemberType();
        getListReq.setMemberType((md != null ? md.intValue() : 1) + "");
        return getListReq;
    }

    private static void fetchUpdateInfo(Activity activity, boolean manualFromSettings) {
        // The token map supplies the token and time values passed alongside the request body.
        HeartbeatRequest request = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> token = RequestManager.buildToken();
        GetListReq getListReq = buildGetListReq();
        RequestManager.doRequest(request.update(token.get("token"), token.get("time"), getListReq),
                new RequestCallback<UpdateResp>() {
            @Override
            public void callback(UpdateResp data, String msg) {
                // The response is moved to the UI thread because handleUpdateResponse creates
                // dialogs and toasts.
                activity.runOnUiThread(() -> handleUpdateResponse(activity, data, manualFromSettings));
            }

            @Override
            public void error(int code, String message) {
                // Automatic checks fail silently; only a user-started check reports the error.
                if (!manualFromSettings) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing()) {
                        return;
                    }
                    MyApplication.getInstance().toast("获取最新版本失败！");
                });
            }
        });
    }

    private static void handleUpdateResponse(Activity activity, UpdateResp data, boolean manualFromSettings) {
        // The result arrives asynchronously, so it is dropped if the activity has finished in the
        // meantime.
        if (activity.isFinishing()) {
            return;
        }
        if (data == null) {
            if (manualFromSettings) {
                MyApplication.getInstance().toast("获取版本信息失败");
            }
            return;
        }
        String reportedVersion = data.getVersion();
        if (TextUtils.isEmpty(reportedVersion)) {
            if (manualFromSettings) {
                MyApplication.getInstance().toast("服务端未返回版本号");
            }
            return;
        }
        reportedVersion = reportedVersion.trim();
        int localVersionCode = VersionUtils.getVersionCode(activity);
        boolean hasNewer;
        // A purely numeric version is compared with the local versionCode, so "25" against 24
        // means newer. Anything else, such as "1.2.3", throws here and falls back to comparing
        // version names through VersionUtils.
        try {
            hasNewer = Integer.parseInt(reportedVersion) > localVersionCode;
        } catch (NumberFormatException ignored) {
            String localVersionName = VersionUtils.getVersionName(activity);
            hasNewer = VersionUtils.isRemoteVersionNewerThanLocal(localVersionName, reportedVersion);
        }
        // The URL is checked before hasNewer, so a response without a download address reports the
        // missing URL even when no newer version exists.
        if (TextUtils.isEmpty(data.getUrl())) {
            if (manualFromSettings) {
                MyApplication.getInstance().toast("服务端未返回下载地址");
            }
            return;
        }
        if (!hasNewer) {
            if (manualFromSettings) {
                MyApplication.getInstance().toast("暂无最新版本！");
            }
            return;
        }
        // The dialog shows the server's versionName when present, else the raw version, followed
        // by the remark. For example, version "25", versionName "2.1" and remark "fixes" give "2.1
        // fixes".
        String versionLabel = reportedVersion;
        if (!TextUtils.isEmpty(data.getVersionName())) {
            versionLabel = data.getVersionName();
        }
        String dialogMessage = versionLabel;
        if (!TextUtils.isEmpty(data.getRemark())) {
            dialogMessage = dialogMessage + " " + data.getRemark();
        }
        AlertDialog alertDialog = new AlertDialog(activity, "检查到有新版本?", dialogMessage, "确认更新", "取消", 0,
                (which, isPositive) -> {
                    if (isPositive) {
                        downloadAndInstall(activity, data.getRemark(), data.getUrl());
                    } else {
                        // Cancel suppresses further automatic prompts for the rest of this
                        // process.
                        markUserDismissedAutoPromptForSession();
                    }
                });
        alertDialog.show();
    }

    private static void downloadAndInstall(Activity activity, String remark, String url) {
        if (TextUtils.isEmpty(url)) {
            MyApplication.getInstance().toast("下载地址无效");
            return;
        }
        // A non-cancelable horizontal progress dialog stays up until the download listener
        // dismisses it.
        ProgressDialog downLoadProgressDialog = new ProgressDialog(activity);
        downLoadProgressDialog.setMessage((TextUtils.isEmpty(remark) ? "" : remark + " ") + "正在下载中");
        downLoadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadProgressDialog.setCancelable(false);
        downLoadProgressDialog.show();
        File path = ApplicationFolderEnum.APK.getFolderFile();
        if (!path.exists()) {
            path.mkdirs();
        }
        // Every download writes to the same update.apk in the APK folder, replacing any earlier
        // file.
        final File file = new File(path, "update.apk");
        DownManager.down(url, file, new DownManager.DownloadListen() {
            @Override
            public void success() {
                activity.runOnUiThread(() -> {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Installation starts only if the file is present; either way the progress
                    // dialog is dismissed.
                    if (file.exists()) {
                        downLoadProgressDialog.dismiss();
                        VersionUtils.installApk(activity, file);
                    } else {
                        downLoadProgressDialog.dismiss();
                    }
                });
            }

            @Override
            public void failed() {
                ProgressDialog dialog = downLoadProgressDialog;
                Objects.requireNonNull(dialog);
                // The dismissal runs on the UI thread, and no message is shown to the user.
                activity.runOnUiThread(dialog::dismiss);
            }

            @Override
            public void progress(int p) {
                // Each progress value is applied to the bar on the UI thread.
                activity.runOnUiThread(() -> downLoadProgressDialog.setProgress(p));
            }
        });
    }
}
