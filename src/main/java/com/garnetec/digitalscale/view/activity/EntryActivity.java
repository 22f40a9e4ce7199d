/*
 * Drives the launch screen. Once storage permission is granted, it prepares the application
 * folders and setting file, then decides how the device gets its configuration. On a validated
 * network it probes two public sites and then either refreshes the stored equipment number and
 * password with the server or asks the user for them. Without a network it tries offline entry
 * against an encrypted local copy of the equipment number, or else waits for a network callback.
 * Every successful path saves the server response into AppConfiguration, checks face images and
 * routes once to the main or camera screen.
 */
package com.garnetec.digitalscale.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.face.FaceHelper;
import com.garnetec.digitalscale.file.ApplicationFileManager;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.file.FileValidator;
import com.garnetec.digitalscale.file.SettingFileValidator;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;
import com.garnetec.digitalscale.utils.AESUtils;
import com.garnetec.digitalscale.utils.NetWorkUtils;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.dialog.PublicFormDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;

/**
 * Request, face-check and network callbacks may run off the main thread, so every view change is
 * posted through runOnUiThread; networkCallback and hasNavigatedFromEntry are the state those
 * callbacks share with the screen.
 */
public class EntryActivity extends BaseActivity {

    /** 网络异常时最大请求次数 */
    private static final int UPDATE_SETTINGS_MAX_RETRY = 3;
    /** 重试间隔（毫秒） */
    private static final long UPDATE_SETTINGS_RETRY_DELAY_MS = 1500;

    /**
     * Status line for every startup message; updateMessage also hides the progress bar each time
     * it writes here.
     */
    public TextView initMsgTextView;
    /**
     * Shown by loading(false) and hidden by loading(true); unlike the hint and spinner it is never
     * null-checked.
     */
    public LinearLayout factorySettingBoard;
    /**
     * Replaced with a new dialog each time the form is opened without stored credentials, so only
     * the latest one is referenced.
     */
    public PublicFormDialog equipmentNoInputFormDialog;
    /** 等待网络的回调，网络可用或界面销毁时注销。 */
    private ConnectivityManager.NetworkCallback networkCallback;

    /** 加载中显示的启动提示区域。 */
    private View llEntryStartupHint;
    /** 加载进度条。 */
    private ProgressBar entryLoadingProgress;

    /**
     * Set inside routeHomePage's UI-thread block; a later face-check result still shows its
     * message but returns before routing, so the next screen opens at most once.
     */
    private volatile boolean hasNavigatedFromEntry = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        // Views are bound first because loading and updateMessage dereference initMsgTextView and
        // factorySettingBoard.
        initView();
        initData();
        initEvent();
        
        // 设置当前Activity到Application中
        MyApplication application = MyApplication.getInstance();
        application.setCurrentActivity(this);
        
        // 获取读取权限
        SettingFileValidator settingFileValidator = FileValidator.getFileValidator(SettingFileValidator.class);
        // This may prompt the user; in that case the answer arrives in onRequestPermissionsResult,
        // which repeats initApplication and checkWifi.
        settingFileValidator.validatePermission(this);

        // Only permission that was already granted continues here; otherwise startup waits for the
        // permission result.
        if (settingFileValidator.hasPermission()) {
            // A failed init stops startup; initApplication has already logged the error or shown a
            // message.
            if (!this.initApplication()) {
                return;
            }
            this.checkWifi();
        }
    }
    /**
     * Callable from any thread; msg is captured by the runnable, and hiding the progress bar means
     * any message also ends the loading spinner.
     */
    public void updateMessage(String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (entryLoadingProgress != null) {
                    entryLoadingProgress.setVisibility(View.GONE);
                }
                initMsgTextView.setText(msg);
            }
        });
    }

    /** 显示错误提示弹窗，几秒后自动关闭并重新打开机台号输入表单。 */
    private void showErrorDialogAndReopenForm(String errMsg) {
        // Posted to the UI thread because request callbacks call it.
        runOnUiThread(() -> {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(errMsg)
                    .setCancelable(true)
                    .create();
            dialog.show();
            // After 3000 ms the dialog is dismissed unless the user already closed it, and the
            // form reopens with isClickSure false, so the user is always prompted instead of a
            // silent refresh.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openEquipmentNoSettingDialog(false);
            }, 3000);
        });
    }
    /**
     * true hides the settings board and shows the hint and spinner; false does the reverse. Hint
     * and spinner are null-checked, the board is not.
     */
    public void  loading(boolean status){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(status){
                    factorySettingBoard.setVisibility(View.GONE);
                    if (llEntryStartupHint != null) {
                        llEntryStartupHint.setVisibility(View.VISIBLE);
                    }
                    if (entryLoadingProgress != null) {
                        entryLoadingProgress.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (llEntryStartupHint != null) {
                        llEntryStartupHint.setVisibility(View.GONE);
                    }
                    if (entryLoadingProgress != null) {
                        entryLoadingProgress.setVisibility(View.GONE);
                    }
                    factorySettingBoard.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    //初始化设备参数结束，跳转检查人脸图片，更新人脸库信息
    public void routeHomePage() {
        // FaceHelper reports through a listener; the result is moved to the UI thread before any
        // message or navigation.
        FaceHelper faceHelper = new FaceHelper();
        faceHelper.checkFaceImage(getBaseContext(), new FaceHelper.CheckFaceFinishListener() {
            @Override
            public void result(boolean res) {
                EntryActivity.this.runOnUiThread(() -> {
                    // A finishing activity skips both the message and the route.
                    if (EntryActivity.this.isFinishing()) {
                        return;
                    }
                    if (res) {
                        updateMessage("人脸识别信息库更新完成");
                    } else {
                        updateMessage("人脸识别信息库更新失败");
                    }
                    if (hasNavigatedFromEntry) {
                        return;
                    }
                    hasNavigatedFromEntry = true;
                    MyApplication application = MyApplication.getInstance();
                    // A logged-in user goes to MainActivity, anyone else to CameraActivity; this
                    // activity then finishes.
                    if (application.getAppConfiguration().isUserLogin()) {
                        application.route(MainActivity.class);
                    } else {
                        application.route(CameraActivity.class);
                    }
                    EntryActivity.this.finish();
                });
            }
        });
    }

    //检查网络状态
    public void checkWifi(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once here and reused by the offline fallbacks inside the probe callbacks, so a
        // later change is not seen by them.
        String equipmentNo = MyApplication.getInstance().getAppConfiguration().getEquipmentNo();
        boolean connected = false;
        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // NET_CAPABILITY_INTERNET 不代表可通外网，用 VALIDATED 再确认
                connected = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        // Validated network: probe the first public site, fall back to the second, and only when
        // both fail try offline entry.
        if (connected) {
            loading(false);
            updateMessage(getString(R.string.activity_entry_wifi_checking));
            //当前网络具备外网权限
            NetWorkUtils.isNetWorkAvailableOfGet("https://www.baidu.com",new Comparable<Boolean>() {
                // NetWorkUtils hands the probe outcome in as the Boolean argument; the returned
                // int is fixed at 0 and carries nothing.
                @Override
                public int compareTo(Boolean res) {
                    // Moved to the UI thread because the branch may open a dialog.
                    EntryActivity.this.runOnUiThread(()-> {
                        // Boolean.TRUE.equals treats a null result the same as a failed probe.
                        if(Boolean.TRUE.equals(res)){
                            //百度能访问，网络可用；进入机台号/密码设置流程
                            openEquipmentNoSettingDialog(true);
                            updateMessage(getString(R.string.activity_entry_wifi_connected));
                        }else {
                            //2. 百度不可用，再测 QQ
                            NetWorkUtils.isNetWorkAvailableOfGet("https://www.qq.com", new Comparable<Boolean>() {
                                @Override
                                public int compareTo(Boolean res2) {
                                    EntryActivity.this.runOnUiThread(() -> {
                                        if(Boolean.TRUE.equals(res2)){
                                            openEquipmentNoSettingDialog(true);
                                            updateMessage(getString(R.string.activity_entry_wifi_connected));
                                        }else {
                                            //百度和 QQ 都不可用
                                            if (!offlineLogin(equipmentNo)) {
                                                // Shown only when offline entry also fails; a
                                                // successful offlineLogin has already routed and
                                                // shown its own message.
                                                updateMessage(getString(R.string.activity_entry_wifi_connected_but));
                                            }
                                        }
                                    });
                                    return 0;
                                }
                            });
                        }
                    });
                    return 0;
                }
            });
        } else if (offlineLogin(equipmentNo)) {
            // 无网络时已用本地机台号成功进入，无需提示「等待连接」
            return;
        } else {
            // 当前没有任何网络，也没有离线机台记录
            loading(false);
            // No validated network and no matching offline record: show the board and a waiting
            // message, then listen for a network.
            updateMessage(getString(R.string.activity_entry_wifi_notconnected_please));
            // Kept in a field so onDestroy can unregister it if no network arrives before the
            // screen closes.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            // Called on a system thread, and again for each further network: the
                            // first one is enough, so the callback is dropped and the form opens
                            // on the UI thread.
                            connectivityManager.unregisterNetworkCallback(this);
                            networkCallback = null;
                            runOnUiThread(() -> {
                            loading(false);
                            updateMessage(getString(R.string.activity_entry_wifi_connected_start));
                            // The callback opens the settings flow only when a stored equipment
                            // number is not null; with null it leaves the started message.
                            if (MyApplication.getInstance().getAppConfiguration().getEquipmentNo() != null) {
                                // 有设备号
                                openEquipmentNoSettingDialog(true);

                            }
                            });
                        }

                        @Override
                        public void onLost(Network network) {
                            // May arrive off the UI thread; updateMessage handles the switch.
                            updateMessage(getString(R.string.activity_entry_wifi_notconnected));
                        }
                    };
            // The request requires only INTERNET, not VALIDATED, so onAvailable can fire for a
            // network the check above would have rejected.
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build(),
                    networkCallback
            );
        }
    }

    //设置设备号和密码
    public void openEquipmentNoSettingDialog(boolean isClickSure){
        // Maps each visible label to the field name the form returns; the save listener reads the
        // values back under "equipmentNo" and "password".
        Map<String, String> keys = new HashMap<>();
        keys.put(getString(R.string.activity_entry_equipmentno),"equipmentNo");
        keys.put(getString(R.string.activity_entry_equipmentpassword),"password");
        String equipmentNo = ((MyApplication)MyApplication.getInstance()).getAppConfiguration().getEquipmentNo();
        String password = ((MyApplication)MyApplication.getInstance()).getAppConfiguration().getLoginPassWord();

        //如果已有设备号和密码，直接刷新配置
        if(isClickSure && !equipmentNo.isEmpty() && !password.isEmpty()){
            // isClickSure true with both values stored skips the form and sends the stored
            // password as it is, already hashed by an earlier save.
            refreshConfigWithUpdateSettings();
        }else {
            //使用对话框打开设备号+密码验证
            equipmentNoInputFormDialog = new PublicFormDialog(keys,this);
            equipmentNoInputFormDialog.setSaveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> data;
                    // The form puts its entered values into the clicked view's tag under
                    // R.id.dialog_form_data.
                    data = (Map<String, String>) v.getTag(R.id.dialog_form_data);
                    String equipmentNo = data.get("equipmentNo");
                    String password = data.get("password");
                    // If either field is empty nothing is sent and the dialog stays open.
                    if (!TextUtils.isEmpty(equipmentNo) && !TextUtils.isEmpty(password)) {
                        // The password is hashed with RequestManager.getMD5 first; that hash is
                        // what applyFactorySettingResponse stores as the login password and what
                        // refreshConfigWithUpdateSettings later sends unchanged.
                        setFactorySetting(equipmentNo, RequestManager.getMD5(password));
                        equipmentNoInputFormDialog.hide();
                    }
                }

            });
            equipmentNoInputFormDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel ends the whole process; setCancelText below labels that button as
                    // exit.
                    System.exit(0);
                }
            });
            equipmentNoInputFormDialog.show();
            equipmentNoInputFormDialog.setCancelText("退出");

        }
    }

    //提交设备服务FactorySetting
    public void setFactorySetting(String equipmentNo, String password){
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        //model
        FactorySettingRequestModel model = new FactorySettingRequestModel();
        model.setEquipmentNo(equipmentNo);
        model.setPassword(password);
        // 请求api
        Map<String, String> requestToken = RequestManager.buildToken();
        // Sends the token and time from buildToken with the model through getFactorySetting, the
        // call used for entered credentials, as opposed to getFactorySettingUpdate used on
        // refresh.
        RequestManager.doRequest(heartbeatRequest.getFactorySetting(
                requestToken.get("token"),
                requestToken.get("time"),
                model), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> res ,String errMsg) {
                // A callback with a null map means the server refused the pair; the form is
                // offered again after the timed dialog.
                if (res == null) {
                    // 登录接口返回失败：设备号或密码错误
                    String msg = TextUtils.isEmpty(errMsg) ? getString(R.string.activity_entry_equipmentno_iswrong) : errMsg;
                    showErrorDialogAndReopenForm(msg);
                    return;
                }
                {
                    // The configuration is saved before routeHomePage, so the routing decision and
                    // the next screen read the new values.
                    updateMessage(getString(R.string.activity_entry_wifi_connected) + "\n" + getString(R.string.activity_entry_tip_1));
                    applyFactorySettingResponse(res, equipmentNo, password);
                    routeHomePage();
                }
            }

            @Override
            public void error(int code,String errMsg) {
                // 请求失败：显示提示弹窗并在几秒后自动打开机台号输入表单
                String msg = TextUtils.isEmpty(errMsg) ? getString(R.string.activity_entry_tip_4) : errMsg;
                // Unlike the refresh path there is no automatic retry here; one failure shows the
                // dialog and reopens the form.
                showErrorDialogAndReopenForm(msg);
            }
        });
    }

    /** 用本地机台号刷新登录配置（最多请求 UPDATE_SETTINGS_MAX_RETRY 次），成功后进入主页。 */
    private void refreshConfigWithUpdateSettings() {
        // Starts a fresh round of attempts with the retry count at 0.
        refreshConfigWithUpdateSettings(0);
    }

    /**
     * @param retryCount 已重试次数，小于 UPDATE_SETTINGS_MAX_RETRY-1 时失败会延迟重试，否则弹窗
     */
    private void refreshConfigWithUpdateSettings(final int retryCount) {
        // Values are re-read on each attempt, so a retry uses whatever is stored at that moment.
        String equipmentNo = MyApplication.getInstance().getAppConfiguration().getEquipmentNo();
        String password = MyApplication.getInstance().getAppConfiguration().getLoginPassWord();
        // With either value empty there is nothing to refresh, so the form is shown instead.
        if (TextUtils.isEmpty(equipmentNo) || TextUtils.isEmpty(password)) {
            openEquipmentNoSettingDialog(false);
            return;
        }
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        FactorySettingRequestModel model = new FactorySettingRequestModel();
        model.setEquipmentNo(equipmentNo);
        model.setPassword(password);
        Map<String, String> requestToken = RequestManager.buildToken();
        RequestManager.doRequest(heartbeatRequest.getFactorySettingUpdate(
                requestToken.get("token"),
                requestToken.get("time"),
                model), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> res, String errMsg) {
                // A refused refresh is not retried; only transport errors reach the retry logic in
                // error.
                if (res == null) {
                    // 刷新失败：重新打开机台号输入表单
                    updateMessage(getString(R.string.activity_entry_wifi_connected) + "\n" + getString(R.string.activity_entry_tip_4));
                    // Posted to the UI thread because the form is a dialog.
                    runOnUiThread(() -> openEquipmentNoSettingDialog(false));
                    return;
                }
                updateMessage(getString(R.string.activity_entry_wifi_connected) + "\n" + getString(R.string.activity_entry_tip_1));
                applyFactorySettingResponse(res, equipmentNo, password);
                routeHomePage();
            }

            @Override
            public void error(int code, String errMsg) {
                // With UPDATE_SETTINGS_MAX_RETRY 3, a retry is scheduled when retryCount is 0 or
                // 1, so requests run at counts 0, 1 and 2, about 1500 ms apart, and the third
                // failure shows the dialog.
                if (retryCount < UPDATE_SETTINGS_MAX_RETRY - 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        refreshConfigWithUpdateSettings(retryCount + 1);
                    }, UPDATE_SETTINGS_RETRY_DELAY_MS);
                } else {
                    // The dialog needs the UI thread; it offers another round or manual entry.
                    runOnUiThread(() -> showNetworkErrorAndRetryOrReenter());
                }
            }
        });
    }

    /** 网络异常弹窗：重试 → 再次刷新配置；否 → 重新输入机台号表单 */
    private void showNetworkErrorAndRetryOrReenter() {
        // Retry calls the no-argument overload, resetting the count and allowing three more
        // requests.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.activity_entry_network_error_msg))
                .setCancelable(true)
                .setPositiveButton(R.string.activity_entry_retry, (dialog, which) -> refreshConfigWithUpdateSettings())
                .setNegativeButton(R.string.activity_entry_reenter_no, (dialog, which) -> openEquipmentNoSettingDialog(false))
                .show();
    }

    /** 登录接口返回成功后写入配置（供 setFactorySetting 与 refreshConfigWithUpdateSettings 共用） */
    private void applyFactorySettingResponse(Map<String, Object> res, String equipmentNo, String password) {
        String equipmentLogo = (String) res.get("equipmentLogo");
        // Keeps companyId's string form unchanged: a Double 12.0 becomes "12.0" here, while
        // companyId below becomes "12".
        String id = "" + res.get("companyId");
        String adminPassword = (String) res.get("password");
        String equipmentName = (String) res.get("equipmentName");
        String model = (String) res.get("model");
        String downAppCode = (String) res.get("downAppCode");
        String downAppText = (String) res.get("downAppText");
        String welcome = (String) res.get("welcome");
        Object keyObj = res.get("key");
        // The cast expects companyId to be a Double or absent; intValue then drops any fraction.
        Double companyIdDouble = (Double) res.get("companyId");
        String companyId = companyIdDouble != null ? ("" + companyIdDouble.intValue()) : "";
        // A missing key is stored as an empty string; a present one must already be a String.
        String key = keyObj != null ? (String) keyObj : "";
        String companyRealname = (String) res.get("companyRealname");
        String storeRealname = (String) res.get("storeRealname");
        Object houseIdObj = res.get("houseId");
        // houseId accepts any Number, so 5.0 becomes "5"; any other value, including absence,
        // becomes empty.
        String houseId = houseIdObj instanceof Number ? String.valueOf(((Number) houseIdObj).intValue()) : "";
        String houseName = (String) res.get("houseName");
        // unit stays an empty list unless the response holds an ArrayList, which is then used
        // directly.
        ArrayList unit = new ArrayList<>();
        try {
            Object unitObj = res.get("unit");
            if (unitObj instanceof ArrayList) {
                unit = (ArrayList) unitObj;
            }
        } catch (Exception e) { }

        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        appConfiguration.setEquipmentNo(equipmentNo);
        appConfiguration.setId(id);
        // Each optional string falls back to empty, so AppConfiguration never receives null for
        // these fields.
        appConfiguration.setAdminPassword(adminPassword != null ? adminPassword : "");
        appConfiguration.setModel(model != null ? model : "");
        appConfiguration.setEquipmentName(equipmentName != null ? equipmentName : "");
        appConfiguration.setDownAppCode(downAppCode != null ? downAppCode : "");
        appConfiguration.setDownAppText(downAppText != null ? downAppText : "");
        appConfiguration.setWelcome(welcome != null ? welcome : "");
        appConfiguration.setCompanyRealname(companyRealname != null ? companyRealname : "");
        appConfiguration.setStoreRealname(storeRealname != null ? storeRealname : "");
        appConfiguration.setKey(key);
        appConfiguration.setLoginPassWord(password);
        appConfiguration.setCompanyId(companyId);
        // House id and name fill only empty fields; a value that is already set is kept across
        // logins.
        if (TextUtils.isEmpty(appConfiguration.getHouseid())) {
            appConfiguration.setHouseid(houseId);
        }
        if (TextUtils.isEmpty(appConfiguration.getHouseName())) {
            appConfiguration.setHouseName(houseName != null ? houseName : "");
        }
        appConfiguration.setUnit(unit);
        // Nothing above is persisted until this save.
        appConfiguration.save();

        SPUtils sp = new SPUtils();
        // This encrypted copy is what offlineLogin later decrypts and compares with the configured
        // equipment number.
        sp.setAESEquipmentNo(getBaseContext(), AESUtils.encrypt(equipmentNo));

        if (equipmentLogo != null && !equipmentLogo.isEmpty()) {
            try {
                // For a "prefix,payload" value only the text after the first comma is decoded,
                // e.g. "data:image/jpeg;base64,AAAA" gives "AAAA"; a value without a comma is
                // decoded whole.
                String base64ImageStr = equipmentLogo.contains(",") ? equipmentLogo.split(",")[1] : equipmentLogo;
                byte[] imgBuffer = Base64.decode(base64ImageStr, Base64.DEFAULT);
                // Stored in the SETTING folder as loading.jpg; that file is written only when a
                // logo is present.
                ApplicationFileManager.write(ApplicationFolderEnum.SETTING, "loading.jpg", imgBuffer);
            } catch (Exception e) {
                // A decode or write failure only shows a message; the saved configuration and
                // routing go ahead.
                updateMessage(getString(R.string.activity_entry_tip_2));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only while still waiting for a network, since onAvailable clears it after
        // unregistering.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allMatch is true for an empty grantResults, so an empty result with the matching request
        // code counts as granted.
        boolean granted = Arrays.stream(grantResults).allMatch(result -> result == PackageManager.PERMISSION_GRANTED);
        // Only the file permission request code leads to init; other granted requests fall through
        // without action.
        if (requestCode == FileValidator.getRW_PERMISSIONS_REQUEST_CODE() && granted) {
            if (!this.initApplication()) {
                Log.e("Application init", "Cant init application");
                loading(false);
                return;
            }
            // Shows the board before the network check, which may hide or change it again.
            loading(false);
            this.checkWifi();
        } else if (!granted || permissions.length != grantResults.length) {
            // 在用户对话框中选择了拒绝权限
            this.updateMessage("权限被拒绝");
        }
    }


    public boolean initApplication(){
        //创建文件目录
        SettingFileValidator settingFileValidator = FileValidator.getFileValidator(SettingFileValidator.class);

        // Records that read/write permission is held before the folders are created.
        settingFileValidator.updateRWPermission(true);

        try {
            ApplicationFileManager.init();
        }catch (Exception e){
            Log.e("Application init", "error", e);
            // Folder creation failed: only the board is shown and the error logged; no message is
            // set.
            loading(false);
            return false;
        }

        // 检查设置文件
        try {
            // An invalid setting file stops startup with a message instead of continuing to the
            // network check.
            settingFileValidator.validateSettingFile();
        }catch (Exception e){
            Log.e("Application init", "error", e);
            updateMessage(getString(R.string.activity_entry_tip_9));
            return false;
        }
        this.settingEquipment();
        return true;
    }

    public boolean offlineLogin(String equipmentNo){
        String AESEquipmentNo;
        String equipmentNoDecrypt;
        SPUtils sp = new SPUtils();
        // Reads the encrypted copy written by applyFactorySettingResponse and decrypts it for
        // comparison.
        AESEquipmentNo = sp.getAESEquipmentNo(getBaseContext());
        equipmentNoDecrypt = AESUtils.decrypt(AESEquipmentNo);
        // An empty configured equipment number never allows offline entry; the method returns
        // false.
        if(TextUtils.isEmpty(equipmentNo)){

        }else {
            // A match routes home and returns true, which tells checkWifi to skip its own waiting
            // or error message.
            if (equipmentNoDecrypt.equals(equipmentNo)) {
                //机台号与本地记录匹配，离线进入
                updateMessage(this.getString(R.string.activity_entry_tip_14));
                this.routeHomePage();
                return true;
            }
        }
        return false;
    }
    public void settingEquipment(){

    }

    @Override
    public void initView() {
        // Hint and spinner may be null if the layout lacks them, which is why loading and
        // updateMessage check them.
        initMsgTextView = (TextView) findViewById(R.id.tv_init_msg);
        factorySettingBoard = (LinearLayout) findViewById(R.id.ll_factory_setting);
        llEntryStartupHint = findViewById(R.id.ll_entry_startup_hint);
        entryLoadingProgress = (ProgressBar) findViewById(R.id.entry_loading_progress);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
