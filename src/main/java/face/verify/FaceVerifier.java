/*
 * Checks whether the app's package is licensed for the face models and, depending on the result,
 * shows toasts, expiry dialogs or brightness changes. getInstance builds the single instance once
 * and stores loadAIModel results for the package name and the signing-certificate SHA-1, along
 * with the key lists read from resources; these statics must be set before checkLicense runs.
 * checkLicense is throttled by lastCheckTime. It picks key lists by mode, then either counts
 * unlicensed runs in a local log table or applies per-key time windows through showExpiryDialog.
 */
package face.verify;

import analytics.AnalyticsLogger;
import analytics.DeviceInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ai.face.base.utils.BrightnessUtil;
import com.ai.face.core.db.DatabaseManger;
import com.ai.face.faceVerify.verify.VerifyUtils;
import com.ai.face.faceVerify.verify.liveness.LivenessType;
import com.ai.face.lib.R;
import com.ndk.face.FaceAIModelInterface;
import analysis.AnalysisLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 模型授权校验：检查包名对应的模型 key，并按时间或调用次数给出过期提示
 */
public final class FaceVerifier {
    /**
     * Starting at 0 makes the first checkLicense call always run, because the elapsed time is then
     * the full current epoch time.
     */
    public long lastCheckTime = 0;  //上次检查时间，间隔内不重复检查


    public static String packageNameHash; //包名经 loadAIModel 处理后的结果
    public static String signatureHash;   //包签名经 loadAIModel 处理后的结果

    public static List baseModelMd5Keys;   //基础模型md5Key
    public static List verifyModelMd5Keys; //验证模型md5Key

    /**
     * The default of 10 minutes is 600000 ms between checks; debuggable builds use 31.
     */
    public static int reportIntervalMinutes = 10;  //两次检查的最小间隔（分钟）


    public static FaceVerifier instance;

    /**
     * The statics are filled only when the instance is first created, so contexts passed on later
     * calls do not change them.
     */
    public static FaceVerifier getInstance(Context context) {
        if (instance == null) {
            instance = new FaceVerifier();
            packageNameHash = FaceAIModelInterface.loadAIModel(context.getPackageName());
            baseModelMd5Keys = Arrays.asList(context.getResources().getStringArray(R.array.base_model_md5_key));
            verifyModelMd5Keys = Arrays.asList(context.getResources().getStringArray(R.array.verify_model_md5_key));
            signatureHash = FaceAIModelInterface.loadAIModel(getSignatureSha1(context));

            //调试模式延时久一点吧
            if (VerifyUtils.isDebuggable(context)) {
                reportIntervalMinutes = 31;
            }
        }
        return instance;
    }

    /**
     * 获得包签名信息   使用SHA1
     */
    public static String getSignatureSha1(Context context) {
        PackageInfo packageInfo = null;
        try {
            // Only the first signature of the package is hashed.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];

            byte[] signatureCert = sign.toByteArray();

            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(signatureCert);

            StringBuilder hexString = new StringBuilder();
            for (byte aPublicKey : publicKey) {
                // Masking with 0xFF stops sign extension, so a negative byte prints as 80..FF. A
                // single digit is padded, so 0x0A becomes "0A".
                String appendString = Integer.toHexString(0xFF & aPublicKey)
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // This drops the trailing colon, so a 20-byte digest yields 59 characters in the form
            // "AB:CD:...".
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The method returns null when the package is not found or SHA1 is unavailable.
        return null;
    }


    public void checkLicense(Context context, boolean isForAllModel, LivenessType type) {
        if (System.currentTimeMillis() - lastCheckTime < reportIntervalMinutes * 60 * 1000L) {
            return;
        }
        // The timestamp is set before any dialog or counter work, so every check that passes the
        // throttle starts a new interval.
        lastCheckTime = System.currentTimeMillis();
        // A non-Activity context only triggers a toast, and the check continues.
        if (!(context instanceof Activity)) {
            Toast.makeText(context, R.string.context_type_error, Toast.LENGTH_SHORT).show();
        }

        List currentModelMd5Keys = new ArrayList();
        // When isForAllModel is true, both lists are merged. Otherwise a liveness type of NONE
        // selects the base keys and any other type selects the verify keys.
        if (isForAllModel) {
            currentModelMd5Keys.addAll(baseModelMd5Keys);
            currentModelMd5Keys.addAll(verifyModelMd5Keys);
        } else {
            if (type.equals(LivenessType.NONE)) {
                currentModelMd5Keys.addAll(baseModelMd5Keys);
            } else {
                currentModelMd5Keys.addAll(verifyModelMd5Keys);
            }
        }

        if (!currentModelMd5Keys.contains(packageNameHash)) {
            if (!VerifyUtils.isDebuggable(context)) {
                Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
            }
            if (Build.VERSION.SDK_INT > 36) {
                context.getResources().getString(R.string.update_sdk_tips_content);
                Toast.makeText(context, R.string.update_sdk_tips_content, Toast.LENGTH_SHORT).show();
            }

            //取出本地记录的次数，+1 后保存回去
            AnalysisLog expireDate = DatabaseManger.Companion.getDatabase(context).getLogDao().findByKey("Lili0loO0");
            if (expireDate == null) {
                expireDate = new AnalysisLog("Lili0loO0", FaceAIModelInterface.loadAIModel("0"));
                DatabaseManger.Companion.getDatabase(context).getLogDao().insert(expireDate);
            } else {
                String count = expireDate.getValue();
                String countInt = FaceAIModelInterface.releaseAIModel(count);
                // This throws NumberFormatException if the decoded value is not an integer.
                int countI = Integer.parseInt(countInt);
                count = FaceAIModelInterface.loadAIModel(String.valueOf(countI + 1));
                expireDate = new AnalysisLog("Lili0loO0", count);
                DatabaseManger.Companion.getDatabase(context).getLogDao().insert(expireDate);

                // The thresholds are tested against the count before the increment. Outside debug
                // mode, a count above 4 shows a toast, above 7 a dialog, and above 10 a dialog
                // plus white brightness. Debug mode adds 34 to each, giving 38, 41 and 44. Both
                // dialog calls pass one second ago as warn and expiry, so the blocking dialog
                // always shows.
                int i = VerifyUtils.isDebuggable(context) ? 34 : 0; //调试模式允许更多次数
                if (countI > (6 + 4 + i)) {
                    showExpiryDialog(context, System.currentTimeMillis() / 1000 - 1, System.currentTimeMillis() / 1000 - 1);
                    BrightnessUtil.setWhiteBrightness(context);
                } else if (countI > (3 + 4 + i)) {
                    showExpiryDialog(context, System.currentTimeMillis() / 1000 - 1, System.currentTimeMillis() / 1000 - 1);
                } else if (countI > (4 + i)) {
                    Toast.makeText(context, R.string.load_model_error_tips_content, Toast.LENGTH_SHORT).show();
                    Log.e("Lili0loO0", context.getResources().getString(R.string.load_model_error_tips_content));
                }
            }
        } else {
            // Listed keys get fixed windows in epoch seconds; any other key does nothing.
            switch (packageNameHash) {
                case "4d50378d56a401238378e89ed9b05b6d45927367d6bf97ebe61be5acbf4daa33": {
                    showExpiryDialog(context, 1745565009, 1745824219);
                    // The toast appears only when the current second is divisible by 9.
                    if ((System.currentTimeMillis() / 1000) % 9 == 0) {
                        Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
                    }
                    getDeviceCode(context);
                    break;
                }
                case "4d50378d56a401238378e89ed9b05b6deb4962b55c3d64321eff969bdc9745f4": {
                    showExpiryDialog(context, 1745565009, 1745824229);
                    if ((System.currentTimeMillis() / 1000) % 9 == 0) {
                        Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
                    }
                    getDeviceCode(context);
                    break;
                }
                case "c147ad35633f92f3172c49c9dd3b73bc65f14902ce57e88e82e5ed4df48576fe": {
                    showExpiryDialog(context, 2691847010L, 2991847654L);
                    // signatureHash must be non-null here. A signature that does not match gets a
                    // window 31537410 s long, about 365 days.
                    if (!signatureHash.contains("eae082f233c0acbadc11595c1b6420616e75c522db")) {
                        showExpiryDialog(context, 1745162210L, 1745162210L+31537410L);
                    } else {
                        // A device code that does not match the fixed value gets a window of about
                        // one year.
                        if (!"e884c8ade5e154c8e56ee183e380cdc99e1bb7ac2433afa4b6f7b3c297cc061d".equals(getDeviceCode(context))) {
                            showExpiryDialog(context, 1745162652, 1745162652+31535559);
                        }
                    }
                    break;
                }
                case "4d509bda350ee71677f937f9211376749129fae3d99f480d3f24ec8851b0bcd0": {
                    // The expiry comes 172800 s, which is two days, after the warn time.
                    showExpiryDialog(context, 1745244266, 1745244266+172800);
                    break;
                }
                default:
            }
        }
    }

    /**
     * The DeviceInfo string is passed through loadAIModel so that it can be compared with stored
     * values in checkLicense.
     */
    public static String getDeviceCode(Context context) {
        String carrierArgsKey = DeviceInfo.getDeviceInfo(context);
        return FaceAIModelInterface.loadAIModel(carrierArgsKey);
    }

    /**
     * 资源有效期
     * warn: 超过这个时间后弹出提示，单位是秒
     * expiry: 超过这个时间后弹出过期对话框，单位是秒
     */
    public static void showExpiryDialog(Context context, long warn, long expiry) {
        // The timestamp is in seconds to match warn and expiry.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String tipsText = context.getResources().getString(R.string.update_sdk_tips_content);

        // Expiry is tested first. Past expiry, only the dialog shows; between warn and expiry, a
        // toast and an analytics event follow; before warn, nothing happens.
        if (currentTimestamp > expiry) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.load_model_error_tips_title)
                    .setMessage(R.string.load_model_error_tips_content)
                    .setCancelable(false)
                    .setPositiveButton(" Go ", (dialog, which) -> {
                        Uri uri = Uri.parse("https://sdk-vendor.example/download");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setData(uri);
                        context.startActivity(i);
                    }).show();
            BrightnessUtil.setDarkBrightness(context);
        } else if (currentTimestamp > warn) {
            Toast.makeText(context, R.string.load_model_error_tips_content, Toast.LENGTH_SHORT).show();
            AnalyticsLogger.logEvent("Lili0loO0", context.getResources().getString(R.string.load_model_error_tips_content));
        }
    }

}
