/*
 * Compares dotted version strings numerically, reads the installed package's version name and
 * code, and opens the system installer for an APK file through a FileProvider content URI.
 */
package com.garnetec.digitalscale.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {

    private static final Pattern LEADING_INT = Pattern.compile("(\\d+)");

    /**
     * 服务器版本号是否严格高于本机：按 {@code x.y.z} 等段逐段比较整数，非数字后缀忽略。
     */
    public static boolean isRemoteVersionNewerThanLocal(String local, String remote) {
        // A blank remote version never counts as newer.
        if (remote == null || remote.trim().isEmpty()) {
            return false;
        }
        List<Integer> l = parseVersionParts(local);
        List<Integer> r = parseVersionParts(remote);
        // The shorter list is padded with 0, so 1.0 and 1 compare equal. Example: local 1.9 and
        // remote 1.10.2 give [1,9] and [1,10,2]; at the second segment 10 > 9, so the result is
        // true. The first differing segment decides, and equal versions return false.
        int n = Math.max(l.size(), r.size());
        for (int i = 0; i < n; i++) {
            int lv = i < l.size() ? l.get(i) : 0;
            int rv = i < r.size() ? r.get(i) : 0;
            if (rv > lv) {
                return true;
            }
            if (rv < lv) {
                return false;
            }
        }
        return false;
    }

    private static List<Integer> parseVersionParts(String version) {
        List<Integer> out = new ArrayList<>();
        if (version == null) {
            return out;
        }
        for (String part : version.trim().split("\\.")) {
            // find takes the first run of digits anywhere in a segment, so 0-beta gives 0 and rc2
            // gives 2; a segment with no digits, or with digits beyond int range, counts as 0.
            Matcher m = LEADING_INT.matcher(part);
            if (m.find()) {
                try {
                    out.add(Integer.parseInt(m.group(1)));
                } catch (NumberFormatException e) {
                    out.add(0);
                }
            } else {
                out.add(0);
            }
        }
        // A string of only dots splits into no parts; this keeps a single 0 segment.
        if (out.isEmpty()) {
            out.add(0);
        }
        return out;
    }

    /**
     * 获取版本名称
     *
     * @param context 上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        try {
            // An empty string comes back if the package manager cannot find this package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 安装apk
     *
     * @param context 上下文
     * @param file    文件
     */
    public static void installApk(Context context, File file) {
        // No intent is started for a null or missing file.
        if (file == null || !file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //由于没有在Activity环境下启动Activity,设置下面的标签
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //参数一：上下文
        //参数二：Provider主机地址和清单文件中保持一致
        //参数三：共享的文件
        Uri apkUri = FileProvider.getUriForFile(context, "com.garnetec.digitalscale.provider", file);
        // The APK MIME type routes the intent to the package installer; getUriForFile above throws
        // IllegalArgumentException, outside this try, for a file outside the provider's configured
        // paths.
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Any failure to start the activity, such as no handler for the intent, is printed and
        // dropped, so the caller gets no signal.
        try {
            //这里建议捕获一下异常
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
