/*
 * Base activity that gives screens an idle lock screen, a network status indicator and
 * loading-dialog helpers. onCreate sets the layout from getLayoutId, then runs initView,
 * initNetworkStatusViews, initData and initEvent in that order, and records itself as the current
 * activity. Between onStart and onStop, a timer registered with the application calls onTimeout on
 * each tick. onTimeout refreshes the network status at most once a minute and shows
 * LockScreenDialog when auto-lock is on and the idle time has passed. Touches, onResume and
 * dismissing the lock dialog all reset lastClickScreenTime, while onPause and onResume turn
 * locking off and on.
 */
package com.garnetec.digitalscale.view.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.TimerService;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.utils.NetWorkUtils;
import com.garnetec.digitalscale.view.dialog.LoadingDialog;

import java.util.Date;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.util.Log;

public abstract class TimerActivity extends BaseActivity {

    /**
     * Minimum gap between checks that are not forced: 60 * 1000 = 60000 ms.
     */
    private static final long NETWORK_CHECK_INTERVAL_MS = 60 * 1000L;

    private ImageView ivNetworkStatus;
    private TextView tvNetworkStatus;
    /** 上次开始检测的时间戳 */
    private long lastNetworkCheckMs = 0L;
    /** 是否正在执行检测中（防重入） */
    private boolean networkChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        // Runs after setContentView so that findViewById can find the status views. It runs before
        // initData, so the first check starts before subclasses load their data.
        initNetworkStatusViews();
        initData();
        initEvent();
        MyApplication.getInstance().setCurrentActivity(this);
    }

    /**
     * 绑定统一规范的网络状态控件：
     * - ImageView：{@code @id/iv_network_status}
     * - TextView：{@code @id/tv_network_status}
     * 若当前布局里没有这两个控件，则不显示也不检测。
     */
    private void initNetworkStatusViews() {
        ivNetworkStatus = findViewById(R.id.iv_network_status);
        tvNetworkStatus = findViewById(R.id.tv_network_status);
        if (ivNetworkStatus != null || tvNetworkStatus != null) {
            // 首次进入立即检测
            updateNetworkStatus(true);
        }
    }

    /**
     * 判定顺序：① 本地网络 getActiveNetwork + NET_CAPABILITY_INTERNET；
     * ② 有本地网络时再请求 baidu / qq 判断是否联通外网。
     * @param force true = 强制检测；false = 间隔内不重复检测
     */
    protected void updateNetworkStatus(boolean force) {
        // Screens whose layout has neither status view skip all checks.
        if (ivNetworkStatus == null && tvNetworkStatus == null) {
            return;
        }
        long now = new Date().getTime();
        // For example, with the last check at 100000 ms, a tick at 130000 ms is 30000 ms later and
        // is skipped. A tick at 170000 ms proceeds.
        if (!force && (now - lastNetworkCheckMs) < NETWORK_CHECK_INTERVAL_MS) {
            return;
        }
        // networkChecking is set only while the remote probe runs, so this blocks overlapping
        // probes even when force is true.
        if (networkChecking) {
            return;
        }
        // The time is recorded before the check, so the one-minute gap is counted from when a
        // check starts.
        lastNetworkCheckMs = now;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm != null ? cm.getActiveNetwork() : null;
        boolean localInternet = false;
        if (activeNetwork != null) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
            if (nc != null) {
                localInternet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }

        // With no active network that has internet capability, it shows the disconnected state and
        // returns without probing. networkChecking stays false in this case.
        if (!localInternet) {
            setNetworkStatusUi("网络断开", R.drawable.drawable_network_wifi_off);
            return;
        }

        networkChecking = true;
        setNetworkStatusUi("检测中", R.drawable.drawable_network_wifi_off);
        // Probes the first site and tries the second only if the first fails. A local network
        // where both probes fail is shown as a separate internet-down state. networkChecking is
        // cleared in every branch that ends a probe.
        NetWorkUtils.isNetWorkAvailableOfGet("https://www.baidu.com", ok -> {
            if (Boolean.TRUE.equals(ok)) {
                networkChecking = false;
                setNetworkStatusUi("网络正常", R.drawable.drawable_network_ok);
                return 0;
            }
            NetWorkUtils.isNetWorkAvailableOfGet("https://www.qq.com", ok2 -> {
                networkChecking = false;
                if (Boolean.TRUE.equals(ok2)) {
                    setNetworkStatusUi("网络正常", R.drawable.drawable_network_ok);
                } else {
                    setNetworkStatusUi("互联网断开", R.drawable.drawable_network_internet_off);
                }
                return 0;
            });
            return 0;
        });
    }

    /**
     * Posts to the UI thread, so the probe callbacks can call it directly. A null view is skipped.
     */
    private void setNetworkStatusUi(String text, int iconRes) {
        runUiThread(() -> {
            if (ivNetworkStatus != null) {
                ivNetworkStatus.setBackgroundResource(iconRes);
            }
            if (tvNetworkStatus != null) {
                tvNetworkStatus.setText(text);
            }
        });
    }
    //屏幕点击时间
    private long lastClickScreenTime = 0;

    /**
     * Only ACTION_DOWN resets the idle time. The event is always passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastClickScreenTime = new Date().getTime();
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Kept in a field so that removeTimer in onStop receives the same instance that addTimer
     * registered.
     */
    private TimerService.Timer timer = new TimerService.Timer() {

        @Override
        public void execute() {
            onTimeout();
        }
    };

    //锁屏窗口
    private LockScreenDialog lockScreenDialog;

    private boolean showLockScreen = true;

    protected LoadingDialog loadingDialog;
    @Override
    protected void onPause() {
        // Stops onTimeout from locking while this activity is paused.
        showLockScreen = false;
        super.onPause();
    }

    //定时任务
    protected void onTimeout() {
        Log.i("sssssssss", "onTimeout");
        updateNetworkStatus(false);

        //没有配置
        MyApplication mainApplication = MyApplication.getInstance();
        AppConfiguration appConfiguration = null;
        if(mainApplication!=null){
            appConfiguration = mainApplication.getAppConfiguration();
        }
        if(appConfiguration == null){
         return;
        }
        // A lockScreen of 0 means auto-lock is on, the same rule SettingActivity uses.
        int lockScreen = appConfiguration.getLockScreen();
        int lockScreenTime = appConfiguration.getLockScreenTime();
        //小于10S不锁屏
        if(lockScreenTime < 10){
            return;
        }
        //当前页面是否显示
        if (showLockScreen) {
            //自动锁屏已开启且超时未操作
            if (lockScreen == 0 && (new Date().getTime() - lastClickScreenTime) > (lockScreenTime * 1000)) {
                // The dialog is created once and reused. Its dismiss listener resets the idle
                // time, so the screen does not lock again on the next tick.
                if (lockScreenDialog == null) {
                    lockScreenDialog = new LockScreenDialog(getActivity());
                }
                lockScreenDialog.setOnDismissListener(dialog -> {
                    lastClickScreenTime = new Date().getTime();
                });
                if (!lockScreenDialog.isShowing()) {
                    lockScreenDialog.show();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMyApplication().addTimer(timer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMyApplication().removeTimer(timer);
    }

    @Override
    protected void onResume() {
        // Re-enables locking and resets the idle time, so coming back to the screen does not lock
        // it at once.
        showLockScreen = true;
        lastClickScreenTime = new Date().getTime();
        super.onResume();
        getMyApplication().setCurrentActivity(this);
    }
    @Override
    protected void onDestroy() {
       // Clears the data listener on the shared SerialportManager when any subclass is destroyed.
       SerialportManager serialportManager = SerialportManager.getInstance();
       if(serialportManager!=null){
           serialportManager.setSerialportDataListen(null);
       }
        super.onDestroy();
    }
    protected abstract int getLayoutId();

    protected MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    /**
     * 页面未结束且未销毁时才可操作窗口对话框
     */
    private boolean safeForWindowDialog() {
        if (isFinishing()) {
            return false;
        }
        return !isDestroyed();
    }

    /**
     * Reuses the existing dialog and only changes its tip. Nothing is shown after the activity is
     * finishing or destroyed, and exceptions from show are ignored.
     */
    protected void showLoadingDialog(String tip) {
        runOnUiThread(() -> {
            if (!safeForWindowDialog()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context, tip);
            } else {
                loadingDialog.setTip(tip);
            }
            try {
                loadingDialog.show();
            } catch (Throwable ignored) {
            }
        });
    }

    protected void dismissLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }
            // If the window can no longer be used, the reference is dropped instead of dismissing
            // the dialog.
            if (!safeForWindowDialog()) {
                loadingDialog = null;
                return;
            }
            try {
                loadingDialog.dismiss();
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * 先更新提示文字，在子线程中等待 waitMillis 毫秒后关闭加载对话框
     */
    protected void dismissLoadingDialogWait(int waitMillis ,String tip) {
        if (loadingDialog == null) {
            return;
        }
        MyApplication.getInstance().runThread(() -> {

            runOnUiThread(() -> {
                if (safeForWindowDialog() && loadingDialog != null) {
                    try {
                        loadingDialog.setTip(tip);
                    } catch (Throwable ignored) {
                    }
                }
            });

            try {
                Thread.sleep(waitMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }

            runOnUiThread(() -> {
                if (loadingDialog == null) {
                    return;
                }
                if (!safeForWindowDialog()) {
                    loadingDialog = null;
                    return;
                }
                try {
                    loadingDialog.dismiss();
                } catch (Throwable ignored) {
                }
            });

        });
    }



}
