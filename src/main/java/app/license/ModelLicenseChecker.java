/*
 * Throttles and performs a model licence check: getInstance loads an allowed-hash list from
 * resources and a hash derived from the package name, then checkModel compares them no more often
 * than every checkIntervalSeconds. An unlisted hash increments a persisted counter in the log
 * table, escalating from a log message to a blocking dialog to a brightness change as the count
 * grows. Two listed hashes instead get showExpiryDialog with fixed warning and expiry bounds. Both
 * paths share static state: the singleton, the hashes and the dialogShowing flag.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import analysis.AnalysisLog;
import com.ai.face.base.utils.BrightnessUtil;
import com.ai.face.base.utils.DeviceFingerprint;
import com.ai.face.core.db.DatabaseManger;
import com.ai.face.faceVerify.verify.VerifyUtils;
import com.ai.face.lib.R;
import com.ndk.face.FaceAIModelInterface;

import java.util.Arrays;
import java.util.List;

/**
 * 模型授权校验：未授权时记录加载次数并提示
 */
public final class ModelLicenseChecker {
    public static ModelLicenseChecker instance;
    /**
     * Minimum gap between checks, in seconds; multiplied by 1000 to compare with millisecond
     * clocks.
     */
    public static int checkIntervalSeconds = 60;
        /**
         * Result of FaceAIModelInterface.loadAIModel on the package name; set once in getInstance.
         */
        public static String modelHash;
    public static List allowedHashes;

    /**
     * Millisecond time of the last check that passed the throttle; starting at 0 lets the first
     * call through.
     */
    public long lastCheckTime = 0;

    /**
     * The static fields are filled only when the instance is first created, so later calls reuse
     * values from the first context.
     */
    public static ModelLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new ModelLicenseChecker();
            allowedHashes = Arrays.asList(context.getResources().getStringArray(R.array.search_model_md5_key));
            modelHash = FaceAIModelInterface.loadAIModel(context.getPackageName());
            if (VerifyUtils.isDebuggable(context)){  checkIntervalSeconds = 138; }
        }
        return instance;
    }

    public void checkModel(Context context, boolean isGood) {
        // With the interval at 60, a call made 30 s after the last check sees 30000 < 60000 and
        // returns without doing anything.
        if (System.currentTimeMillis() -lastCheckTime <  checkIntervalSeconds*1000L) {return;}

        if ( !(context instanceof Activity) ){                Toast.makeText(context, R.string.context_type_error, Toast.LENGTH_SHORT).show();            }
        // Stamped before the hash test, so every later branch is throttled as well.
        lastCheckTime = System.currentTimeMillis();
        String deviceFingerprint = DeviceFingerprint.getDeviceFingerprint();

        if (!allowedHashes.contains(modelHash)) {
             if ( !VerifyUtils.isDebuggable(context) ) {
                 Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
             };
            if ( Build.VERSION.SDK_INT > 36){
                String updateSDKTips = context.getResources().getString(R.string.update_sdk_tips_content);
                Toast.makeText(context, R.string.update_sdk_tips_content, Toast.LENGTH_SHORT).show();
            }


            // The counter is kept under a fixed key; the first unlicensed check stores
            // loadAIModel("1").
            AnalysisLog analysisLog = DatabaseManger.Companion.getDatabase(context).getLogDao().findByKey("Lili0loO0sI");
            if (analysisLog == null ){
                DatabaseManger.Companion.getDatabase(context).getLogDao().insert(new AnalysisLog("Lili0loO0sI",  FaceAIModelInterface.loadAIModel("1")));
            }else{
                 // The stored value is passed through releaseAIModel and must parse as an integer,
                 // or parseInt throws NumberFormatException.
                 int errorNumbers = Integer.parseInt(FaceAIModelInterface.releaseAIModel(analysisLog.getValue())) +1;

                String content = FaceAIModelInterface.loadAIModel(String.valueOf(errorNumbers));
                DatabaseManger.Companion.getDatabase(context).getLogDao().insert(new AnalysisLog("Lili0loO0sI",  content));

                // Tiers by count: 513–678 shows a toast and logs, 679–789 shows the dialog, and
                // 790 or more also sets white brightness. Both times are now−1 s, so
                // showExpiryDialog takes its expiry branch.
                if ( errorNumbers > 789) {
                    showExpiryDialog(context, (System.currentTimeMillis()/1000L-1), (System.currentTimeMillis()/1000L-1));
                    BrightnessUtil.setWhiteBrightness(context);
                }else if ( errorNumbers > 678) {
                    showExpiryDialog(context, (System.currentTimeMillis()/1000L-1), (System.currentTimeMillis()/1000L-1));
                }else if ( errorNumbers > 512) {
                    Toast.makeText(context, R.string.load_model_error_tips_content, Toast.LENGTH_LONG).show();
                    String tip = context.getResources().getString(R.string.load_model_error_tips_content);
                    Log.e("Lili0loO0sI",tip);
                    logModelError(context);
                }
            }
        } else {
            // Only these two hashes are handled; any other allowed hash does nothing.
            switch (modelHash  ){
                case "4d50378d56a401238378e89ed9b05b6d45927367d6bf97ebe61be5acbf4daa33":
                    showExpiryDialog(context, 1745565019L, 1745824209L);
                    Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
                    break;
                case "4d50378d56a401238378e89ed9b05b6deb4962b55c3d64321eff969bdc9745f4":
                    showExpiryDialog(context, 1745565009L, 1745824219L);
                    Toast.makeText(context, R.string.not_debug_mode_powered_tips, Toast.LENGTH_SHORT).show();
                    break;
                default:

            }
         }
    }

    /**
     * Logs the tip between blank lines under the same tag as the other messages.
     */
    public static void logModelError(Context context) {
        String error = "\n\n";
        Log.e("Lili0loO0sI", error);
        Log.e("Lili0loO0sI",  context.getString(R.string.load_model_error_tips_content));
        Log.e("Lili0loO0sI", error);
    }

    /**
     * Stops a second dialog from stacking; cleared only by the Go button, since the dialog cannot
     * be cancelled.
     */
    public static  boolean dialogShowing;
    /**
     * Times are epoch seconds. Past expireTime with no dialog shown, it shows a blocking dialog
     * and dims the screen; otherwise, past warningTime, it shows a toast and logs; before both it
     * does nothing.
     */
    public static void showExpiryDialog(Context context, long warningTime, long expireTime) {
        if (System.currentTimeMillis()/1000L > expireTime  && !dialogShowing) {

            dialogShowing = true;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.load_model_error_tips_title)
                    .setMessage(R.string.load_model_error_tips_content)
                    .setCancelable(false)
                    .setPositiveButton("Go", (dialog, id) -> {
                        // 打开 SDK 说明页面
                        Uri uri = Uri.parse("https://sdk.example/face-verification");
                        // A browsable VIEW intent opens the page in a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(uri);
                         context.startActivity( intent);

                        dialogShowing = false;
                    }).show();
            logModelError(context);
            BrightnessUtil.setDarkBrightness(context);
        } else if (System.currentTimeMillis()/1000L > warningTime) {
            Toast.makeText(context, R.string.load_model_error_tips_content, Toast.LENGTH_SHORT).show();
            String error = context.getResources().getString(R.string.load_model_error_tips_content);
             Log.e("Lili0loO0sI", error);
            logModelError(context);
        }
        String updateSDKTips = context.getResources().getString(R.string.update_sdk_tips_content);
    }


}
