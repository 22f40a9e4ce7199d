/*
 * Abstract base for the scale app's fragments. It supplies a shared loading dialog with a
 * 20-second forced dismissal, a tare (peel) workflow over the serial-port scale, a date picker, a
 * network check, keyboard-wedge scan buffering and a pending-audit notice. Showing and delayed
 * dismissal bump loadingGen, so a late dismiss only closes the dialog it opened. The tare flow
 * starts at changePeelStatus: each hardware path takes a token from peelOpSeq and arms a 3-second
 * watchdog, and its callbacks return early once that token is stale. onStart registers the
 * subclass timer, and onStop removes it, clears the serial listener and dismisses loading.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.TimerService;
import com.garnetec.digitalscale.hardware.CmdParamType;
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.http.PhotoWorkflowInboundOutboundResp;
import com.garnetec.digitalscale.http.resp.ImageSaveResp;
import com.garnetec.digitalscale.modle.WeightUnits;
import com.garnetec.digitalscale.view.dialog.LoadingDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.util.Log;

/**
 * Subclasses must supply refreshListData, which the base calls after a date pick or a house
 * change, and onTimeout, which the base calls from the application timer.
 */
public abstract class MyBaseFragment extends BaseFragment {

    private static final String TAG = "CameraXApp";
    private static final String FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS";
    private static final int REQUEST_CODE_PERMISSIONS = 10;

    // 单次 loading 最长展示时间：到点强制 dismiss，避免用户卡死。
    private static final long LOADING_TIMEOUT_MS = 20_000;

    // loading 递增序列：每次 show 递增，延迟 dismiss 捕获入队时的值，若已过期则跳过 dismiss，
    // 避免"旧 dismiss 在新 show 之后执行，误关新 loading"的竞态问题。
    private final AtomicInteger loadingGen = new AtomicInteger(0);

    /**
     * Bound to the main looper, so the timeout task always runs on the UI thread whatever thread
     * armed it.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());

    /**
     * Acts only if the dialog is still showing, so running after a normal dismiss does nothing; it
     * does not touch loadingGen.
     */
    private final Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.w(TAG, "loading timeout, force dismiss");
                loadingDialog.dismiss();
                MyApplication.getInstance().toast("操作超时，请重试");
            }
        }
    };

    private void armLoadingTimeout() {
        // Removing before posting keeps at most one pending timeout, so every show restarts the
        // full window: shows at 0 s and 15 s give a single forced dismiss at 35 s.
        loadingHandler.removeCallbacks(loadingTimeoutTask);
        loadingHandler.postDelayed(loadingTimeoutTask, LOADING_TIMEOUT_MS);
    }

    private void cancelLoadingTimeout() {
        loadingHandler.removeCallbacks(loadingTimeoutTask);
    }

    /**
     * Reuses the one dialog instance and only swaps its tip; the generation bump makes any pending
     * dismissLoadingDialogWait from an earlier show leave this dialog open.
     */
    protected void showLoadingDialog(final String tip) {
        Runnable show = () -> {
            loadingGen.incrementAndGet();
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(context, tip);
            else
                loadingDialog.setTip(tip);
            loadingDialog.show();
            armLoadingTimeout();
        };
        // On the main thread the dialog is shown before this method returns; from other threads it
        // is posted through runUiThread.
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            runUiThread(show);
    }

    // 直接替换提示语（不重建、不 dismiss）；尚未创建时新建
    protected void setLoadingDialogTip(String tip) {
        // Creates the dialog without showing it and does not arm the timeout or change the
        // generation.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(context, tip);
        else
            loadingDialog.setTip(tip);
    }

    /**
     * Single dialog shared by every loading method, created lazily with the fragment's context.
     */
    private LoadingDialog loadingDialog;

    // ==== CameraX 相关 ====
    private ImageCapture imageCapture;
    private File outputDirectory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputDirectory = getOutputDirectory();
    }

    /**
     * The timeout is cancelled first so it cannot toast a timeout after an explicit close;
     * loadingGen is left unchanged.
     */
    protected void dismissLoadingDialog() {
        cancelLoadingTimeout();
        if (loadingDialog != null)
            runUiThread(() -> loadingDialog.dismiss());
    }

    // 弹出 loading 后，延迟指定毫秒再 dismiss，保证视觉时长
    protected void dismissLoadingDialogWait(int delayMs, final String tip) {
        // 由本方法显式关闭，取消兜底 timeout，避免与 dismiss 双路竞态
        cancelLoadingTimeout();
        // A holder, because the lambdas can capture only effectively-final locals; it is written
        // when the show runs and read by the delayed dismiss.
        AtomicInteger generation = new AtomicInteger(0);
        String finalTip = tip == null ? "" : tip;
        Runnable show = () -> {
            // Example: loadingGen 4 gives generation 5; if showLoadingDialog runs before the delay
            // ends, loadingGen becomes 6, the check 6 != 5 fails, and the newer dialog stays up.
            generation.set(loadingGen.incrementAndGet());
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(context, finalTip);
            else
                loadingDialog.setTip(finalTip);
            loadingDialog.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            runUiThread(show);

        // The wait happens on a worker from the application's runThread so the UI thread is never
        // blocked; the dismiss itself is posted back to the UI thread.
        MyApplication.getInstance().runThread(() -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the dismissal is skipped, leaving the
                // dialog open.
                Thread.currentThread().interrupt();
                return;
            }
            runUiThread(() -> {
                // Dismisses only if the dialog exists, is still visible, and no other show has
                // happened since this one.
                if (loadingDialog != null && loadingDialog.isShowing()
                        && loadingGen.get() == generation.get())
                    loadingDialog.dismiss();
            });
        });
    }

    /**
     * 刷新列表数据
     */
    protected abstract void refreshListData();

    /***
     * 计时器
     */
    private TimerService.Timer timer = new TimerService.Timer() {
        @Override
        public void execute() {
            // Runs only while the timer is registered, between onStart and onStop.
            onTimeout();
        }
    };

    /***
     * 计时器超时回调
     */
    protected abstract void onTimeout();

    @Override
    public void onStart() {
        super.onStart();
        MyApplication.getInstance().addTimer(timer);
    }

    @Override
    public void onStop() {
        SerialportManager serialportManager = SerialportManager.getInstance();
        if (serialportManager != null) {
            // Detaches any serial data listener, so a stopped fragment does not leave one set on
            // the manager.
            serialportManager.setSerialportDataListen(null);
        }
        super.onStop();
        MyApplication.getInstance().removeTimer(timer);
        // Also cancels the 20-second timeout, so no timeout toast appears after the fragment
        // stops.
        dismissLoadingDialog();
    }

    /**
     * Holds the selected date for showDateDialog and subclasses; it starts at the current time.
     */
    protected Calendar calendar = Calendar.getInstance();

    /**
     * Uses an app-named folder under the first external media directory. It falls back to the
     * internal files directory when there is no usable media directory or when mkdirs fails.
     */
    private File getOutputDirectory() {
        File[] mediaDir = getContext().getExternalMediaDirs();
        if (mediaDir != null && mediaDir.length > 0 && mediaDir[0] != null) {
            File file = new File(mediaDir[0], getResources().getString(R.string.app_name));
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return getContext().getFilesDir();
                } else {
                    return file;
                }
            } else
                return file;
        } else {
            return getContext().getFilesDir();
        }
    }

    /**
     * Set before any tare command is sent and cleared by the final callback or the watchdog;
     * volatile so a write on one thread is seen by the others.
     */
    private volatile boolean peelOperationBusy = false;

    // 去皮/取消去皮操作流水：点击时自增取得 token，异步结果回来时比对，不一致说明该
    // 次操作已因"看门狗超时"被兜底放弃，本次结果须丢弃，避免旧结果延迟到达后，产生
    // 与本来应有步骤相悖的动作。
    private final AtomicLong peelOpSeq = new AtomicLong();

    /**
     * Already tared opens the adjust/cancel dialog; not tared opens the count dialog with a
     * default of 1 for a new tare.
     */
    protected void changePeelStatus() {
        MyApplication app = MyApplication.getInstance();
        // A second tap while a command is in flight is refused until a callback or the watchdog
        // clears the flag.
        if (peelOperationBusy) {
            app.toast("请勿重复操作");
            return;
        }
        if (app.isPeel()) {
            // 已去皮：取消去皮不依赖硬件重量读数，无需预读重量
            showPeelAdjustDialog(app);
        } else {
            // 去皮：先弹数量对话框，确认后再读取重量并去皮
            showPeelCountDialog(app, 1, false);
        }
    }

    /**
     * 按当前重量单位格式化单个容器重量提示；重量无效或换算失败时返回空串。
     */
    private static String formatUnitTip(final MyApplication app, long grams) {
        // Zero or negative weight, meaning unknown, yields an empty suffix.
        if (grams <= 0) return "";
        try {
            WeightUnits state = app.getWeightUnits();
            // Divides grams by the current unit's getWeight(): 1250 grams with a factor of 1000
            // gives 1.25 before rounding.
            double w = grams / state.getWeight();
            // Rounds HALF_UP to two places; toPlainString keeps the number out of exponent form.
            java.math.BigDecimal d = new java.math.BigDecimal(w)
                    .setScale(2, java.math.RoundingMode.HALF_UP);
            return "，单个约" + d.toPlainString() + state.getName();
        } catch (Throwable e) {
            return "";
        }
    }

    /** 已去皮：展示当前数量并允许改数量或取消去皮 */
    private void showPeelAdjustDialog(final MyApplication app) {
        if (!isAdded() || getActivity() == null) return;
        // A stored count of 0 is shown and used as 1.
        int units = Math.max(app.getSoftPeelUnits(), 1);
        String msg;
        try {
            String unitTip = formatUnitTip(app, app.getSoftPeelUnitGrams());
            msg = "当前按 " + units + " 个空筐计皮重" + unitTip
                    + "\n\n"
                    + "· 改数量：切换后立即生效（如称完多框只剩一筐，改为1即可）\n"
                    + "· 不需要重新放筐、不动秤的皮重";
        } catch (Throwable e) {
            msg = "可实时修改计皮重的空筐数量，或取消去皮。";
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("当前已去皮")
                .setMessage(msg)
                .setPositiveButton("修改数量", (d, w) -> {
                    // Passes the current count as the default, with modify=true, so no hardware
                    // command is sent.
                    d.dismiss();
                    // 修改数量是纯软件改动，无需预读重量，直接进入数量对话框
                    showPeelCountDialog(app, units, true);
                })
                .setNegativeButton("取消去皮", (d, w) -> {
                    d.dismiss();
                    // Cancelling a tare has no count or weight read: it only sets busy, takes a
                    // fresh token and arms the watchdog before the single command.
                    peelOperationBusy = true;
                    // 取消去皮无数量输入、也不读重量，只排一个看门狗防秤无响应致 busy 永久卡死
                    long token = peelOpSeq.incrementAndGet();
                    armPeelWatchdog(token);
                    performCancelPeel(app, token);
                })
                .show();
    }

    /**
     * 输入去皮/改去皮数量的统一弹窗。
     *
     * @param modify true=已去皮时改数量；false=未去皮时去皮流程
     */
    private void showPeelCountDialog(final MyApplication app, int defaultUnits, final boolean modify) {
        // Returns silently if the fragment is detached, since the dialog needs a live activity.
        if (!isAdded() || getActivity() == null) return;
        android.widget.LinearLayout root = new android.widget.LinearLayout(getActivity());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Converts dp to pixels: 20 dp at density 2.0 gives 40 px of side padding.
        float density = getResources().getDisplayMetrics().density;
        int side = (int) (20 * density);
        root.setPadding(side, (int) (6 * density), side, 0);

        TextView tipView = new TextView(getActivity());
        tipView.setText(modify
                ? "输入新的空筐数量并确定即立即生效。\n单框重量沿用上次去皮时实测值。"
                : "去皮会把秤台上当前的重量记为皮重。\n多框一起称重时更省事：只需在秤上放 1 个空筐，"
                + "数量填实际筐数（如3），确认后系统会自动按该筐重的倍数扣除。");
        tipView.setTextSize(15);
        tipView.setLineSpacing(1, 1.15f);
        root.addView(tipView, new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));

        EditText input = new EditText(getActivity());
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        input.setHint("请输入去皮的容器数量");
        input.setText(String.valueOf(Math.max(defaultUnits, 1)));
        input.setSingleLine(true);
        // Selecting the prefilled count lets the first keystroke replace it.
        input.selectAll();
        android.widget.LinearLayout.LayoutParams vlp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        vlp.topMargin = (int) (10 * density);
        root.addView(input, vlp);

        new AlertDialog.Builder(getActivity())
                .setTitle(modify ? "修改空筐数量" : "去 皮")
                .setView(root)
                .setPositiveButton("确定", (d, w) -> {
                    // Text that fails to parse (empty, or too long for an int) leaves units at 1,
                    // so confirming an empty field tares for one crate.
                    int units = 1;
                    try {
                        units = Integer.parseInt(input.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                    }
                    // Counts outside 1..50 are refused with a toast before any state changes.
                    if (units < 1 || units > 50) {
                        app.toast("数量需在 1-50 之间");
                        return;
                    }
                    d.dismiss();
                    // Changing the count is software only: no busy flag, no token, no watchdog and
                    // no serial command.
                    if (modify) {
                        // 改数量：若按多个空筐计皮却缺单框重量基准，无法换算
                        if (units > 1 && app.getSoftPeelUnitGrams() <= 0) {
                            app.toast("缺少单框重量基准，请先取消后重新去皮");
                            return;
                        }
                        // 改数量只改软件里的倍数并立刻生效，不重新去皮；
                        // 单位重量沿用上一次去皮时记录的 softPeelUnitGrams。
                        app.setSoftPeelUnits(units);
                        app.toast("已按 " + units + " 个空筐计皮重"
                                + formatUnitTip(app, app.getSoftPeelUnitGrams()));
                        return;
                    }
                    // A new tare sets busy, takes a token and arms the watchdog before reading the
                    // scale.
                    peelOperationBusy = true;
                    // 点击流水号 + 看门狗
                    long token = peelOpSeq.incrementAndGet();
                    armPeelWatchdog(token);
                    applyPeelWithWeightCheck(app, units, token);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 看门狗：防止 SCALE_getWeight / SCALE_getCancalpeel / SCALE_getClearpeel 回调里
     * 秤无响应导致 SerialportManager.trySend 不回调、peelOperationBusy 永远卡住。
     * 3 秒超时则清 busy + 提示，并把 token +1 让后续到达的旧回调失效。
     */
    private void armPeelWatchdog(final long token) {
        // After 3000 ms via the application's timeout helper, it acts only if busy is still set
        // and the token is still current.
        final MyApplication app = MyApplication.getInstance();
        app.timeout(() -> {
            // Example: token 7 is issued and the scale never answers; at 3 s the sequence is still
            // 7, so it becomes 8 and busy clears; a late reply compares 7 with 8 and returns.
            if (peelOperationBusy && peelOpSeq.get() == token) {
                peelOpSeq.incrementAndGet();
                peelOperationBusy = false;
                runUiThread(() -> app.toast("操作超时，请重试"));
            }
        }, 3000L);
    }

    /**
     * 先读秤上空筐重量作为单框皮重，再取消去皮、去皮；
     * 成功后记录单框皮重与数量，供"修改数量"倍算使用。
     */
    private void applyPeelWithWeightCheck(final MyApplication app, final int units, final long token) {
        // Three chained commands (read weight, cancel tare, apply tare), each nested in the
        // previous callback and each returning early if the token is stale.
        SerialportManager.trySend(CmdParamType.SCALE_getWeight, null, data -> {
            if (token != peelOpSeq.get()) return;
            Long totalPeel = null;
            try {
                if (data != null && data.isSuccessed() && data.getData() != null) {
                    // The reply is parsed via String.valueOf and Long.parseLong; a non-positive or
                    // unparsable value leaves totalPeel null.
                    long w = Long.parseLong(String.valueOf(data.getData()));
                    if (w > 0) totalPeel = w;
                }
            } catch (Throwable ignored) {
            }
            // 多框去皮（units>1）却拿不到重量基准 → 单框重量无法记录，改数量将无效。
            // 此时明确拒绝去皮并提示
            if (units > 1 && totalPeel == null) {
                final long tokenF = token;
                runUiThread(() -> {
                    if (tokenF != peelOpSeq.get()) return;
                    app.toast("读取空筐重量失败，请把空筐放稳后重试");
                    // Busy is cleared without bumping the token; the watchdog then finds busy
                    // false and does nothing.
                    peelOperationBusy = false;
                });
                return;
            }
            if (token != peelOpSeq.get()) return;
            final long unitGrams = totalPeel != null ? totalPeel : 0L;
            final String unitTip = formatUnitTip(app, unitGrams);
            // 单框皮重只在去皮成功后写入，见 clearpeel 回调。
            SerialportManager.trySend(CmdParamType.SCALE_getCancalpeel, null, cancelResult -> {
                if (token != peelOpSeq.get()) return;
                // The last reply is handled on the UI thread, where the application state, toast
                // and button label are updated.
                SerialportManager.trySend(CmdParamType.SCALE_getClearpeel, null, clearResult -> runUiThread(() -> {
                    if (token != peelOpSeq.get()) return;
                    if (clearResult != null && clearResult.isSuccessed()) {
                        // Peel flag, per-crate grams and count are written only when the
                        // clear-tare reply succeeds, so a failure keeps the previous values.
                        app.setPeel(true);
                        app.setSoftPeelUnitGrams(unitGrams > 0 ? unitGrams : 0);
                        app.setSoftPeelUnits(units);
                        app.toast("去皮成功" + unitTip
                                + (units > 1 ? "，已按" + units + "个空筐自动倍算扣除" : ""));
                        try {
                            // Updating the label is best effort: a NullPointerException from the
                            // lookup is swallowed and the state already written stands.
                            TextView tvPeel = (TextView) findView(R.id.tv_peel);
                            tvPeel.setText("取消去皮");
                        } catch (NullPointerException ignored) {
                        }
                    } else {
                        app.toast("去皮失败");
                    }
                    // Busy clears on both success and failure once a current reply arrives.
                    peelOperationBusy = false;
                }));
            });
        });
    }

    /** 取消去皮一次（不含数量输入，给"取消去皮"按钮用） */
    private void performCancelPeel(final MyApplication myApplication, final long token) {
        SerialportManager.trySend(CmdParamType.SCALE_getCancalpeel, null, new SerialportDataListen() {
            @Override
            public void received(CmdReceivedData receivedData) {
                // The token is checked before posting and again on the UI thread, since the
                // watchdog may fire in between.
                if (token != MyBaseFragment.this.peelOpSeq.get()) return;
                MyBaseFragment.this.runUiThread(() -> {
                    if (token != MyBaseFragment.this.peelOpSeq.get()) return;
                    if (receivedData != null && receivedData.isSuccessed()) {
                        // On success the software crate count and weight are cleared along with
                        // the peel flag.
                        myApplication.clearSoftPeel();
                        myApplication.setPeel(false);
                        myApplication.toast("取消去皮成功");
                        try {
                            TextView tvPeel = (TextView) MyBaseFragment.this.findView(R.id.tv_peel);
                            tvPeel.setText("去 皮");
                        } catch (NullPointerException ignored) {
                        }
                    } else
                        myApplication.toast("取消去皮失败");
                    // Cleared whatever the outcome, so the next tap is accepted.
                    MyBaseFragment.this.peelOperationBusy = false;
                });
            }
        });
    }


    /**
     * 显示日历
     */
    protected void showDateDialog() {
        // The dialog is seeded with the shared calendar, so it opens on the last selected date.
        final CalendarDialog dialog = new CalendarDialog(getContext(), R.style.CustomDialog, calendar);
        dialog.setOnDateSetListener((y, m, d) -> {
            // The year prefix is dropped when the picked year is the current one; m is zero-based,
            // hence m + 1 for the month label.
            String year = Calendar.getInstance().get(Calendar.YEAR) == y ? "" : y + "年";
            ((TextView) findView(R.id.tv_date)).setText(year + (m + 1) + "月" + d + "日");
            // The calendar is updated before refreshListData so the subclass reloads for the new
            // date.
            calendar.set(y, m, d);
            refreshListData();
        });
        dialog.show();
    }

    public void onHouseChanged() {
        refreshListData();
    }

    /**
     * @return 是否有可用网络（无网络时提示）
     */
    public boolean hasWifiNetwork() {
        // Returns true for any active network, whatever its transport, that reports both internet
        // and validated capabilities; every other case toasts and returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities;
        if (connectivityManager != null) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return true;
                }
            }
        }
        MyApplication.getInstance().toast("网络连接失败，请先检查网络");
        return false;
    }

    /**
     * 打印所有可用的 USB 设备信息
     */
    private void checkUsbDevices() {
        // 获取 USB 服务
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        // 获取设备列表
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        // Builds one log entry listing name, vendor id and product id for each device, or a single
        // "no device" line.
        if (deviceIterator.hasNext()) {
            // 如果有设备，遍历设备列表
            StringBuilder deviceInfo = new StringBuilder("已连接的USB设备:\n");
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                deviceInfo.append("设备名: ").append(device.getDeviceName())
                        .append(", VendorId: ").append(device.getVendorId())
                        .append(", ProductId: ").append(device.getProductId())
                        .append("\n");
            }
            // 输出设备列表
            Log.i("sssssssssss", deviceInfo.toString());
        } else {
            // 如果没有设备，提示未检测到USB设备
            Log.i("sssssssssss", "未检测到USB设备");
        }
    }

    /**
     * Collects digits from key events until Enter and is emptied after each submit.
     */
    protected StringBuilder mReceivedData = new StringBuilder();

    /**
     * Digits are buffered; letters, minus and equals are consumed without buffering; Enter
     * submits; other keys return false. Keys 1, 2, A, 3, Enter produce scanResult("123").
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // 处理数字输入
            mReceivedData.append((char) (keyCode - KeyEvent.KEYCODE_0 + '0'));
            Log.i("onKeyDown", event.getAction() + "  " + ((char) (keyCode - KeyEvent.KEYCODE_0 + '0')));
            return true;
        } else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // 字母输入直接吞掉
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MINUS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_EQUALS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // 回车：提交扫描结果
            String scannedUid = mReceivedData.toString();
            Log.d(TAG, "扫描到数据: " + scannedUid);

            scanResult(new String(scannedUid));

            // Cleared only after scanResult returns, so the next scan starts empty; an Enter with
            // no digits submits an empty string.
            mReceivedData.setLength(0);  // 清空缓存

            return true;
        }
        return false;
    }

    /**
     * 处理扫描结果（子类重写实现业务逻辑）
     */
    protected void scanResult(String scannedString) {
        // The default only logs; subclasses override it to act on the code.
        Log.d(TAG, "scanResult: " + scannedString);
    }

    /**
     * 提交成功后：若需人工审核，弹出统一提示（文案优先使用服务端 dataMessage）
     *
     * @param resp              已解析的响应
     * @param preferredMessage  优先显示的提示
     * @param fallbackResId     服务端无文案时的默认提示
     */
    protected void showPendingAuditDialogIfNeeded(ImageSaveResp resp, String preferredMessage, String fallbackResId) {
        // Shown only when pendingAudit is exactly TRUE; a null value counts as false.
        if (resp == null || !Boolean.TRUE.equals(resp.getPendingAudit())) {
            return;
        }
        // Text priority is preferredMessage, then the server's dataMessage, then fallbackResId,
        // which is displayed directly as text.
        String text = preferredMessage;
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(resp.getDataMessage())) {
            text = resp.getDataMessage();
        }
        if (TextUtils.isEmpty(text)) {
            text = fallbackResId;
        }
        final String toShow = text;
        runUiThread(() -> {
            // Skipped if the activity is gone or finishing, since the builder needs a live
            // activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Not cancelable, so only the confirm button closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage(toShow)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    /** 兼容入库/出库接口公共响应类型 */
    protected void showPendingAuditDialogIfNeeded(PhotoWorkflowInboundOutboundResp resp, String preferredMessage, String fallbackStr) {
        // Same text priority and display rules as the ImageSaveResp overload, applied to the
        // inbound/outbound response type.
        if (resp == null || !Boolean.TRUE.equals(resp.getPendingAudit())) {
            return;
        }
        String text = preferredMessage;
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(resp.getDataMessage())) {
            text = resp.getDataMessage();
        }
        if (TextUtils.isEmpty(text)) {
            text = fallbackStr;
        }
        final String toShow = text;
        runUiThread(() -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage(toShow)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }
}
