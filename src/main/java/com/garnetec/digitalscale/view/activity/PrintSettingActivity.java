/*
 * Printer settings screen that lists USB devices, prints a test page and sets the printer's baud
 * rate. Baud input is validated, saved to SPUtils and applied by reopening the port through
 * PrintUSBManager on a worker thread. The result is posted back to the UI thread, where
 * finishBaudSetting clears the busy state. While a setting is in progress, baudSettingInProgress
 * blocks repeat presses of the set button and the status line and toasts report progress.
 */
package com.garnetec.digitalscale.view.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.hardware.print.PrintUSBManager;
import com.garnetec.digitalscale.utils.SPUtils;

public class PrintSettingActivity extends TimerActivity implements View.OnClickListener {

    private static final int TOAST_DURATION_MS = 2500;
    private static final String BTN_SET_BAUD = "设置波特率";
    private static final String BTN_SETTING = "设置中…";

    private final SPUtils spUtils = new SPUtils();

    private TextView tvSetBaudrate;
    private TextView tv_dev_msg;
    private EditText etPrintBaudrate;
    private TextView tvPrintBaudStatus;

    /**
     * True from the start of a baud change until finishBaudSetting runs on the UI thread; it
     * blocks only the set-baud button, so other buttons stay usable.
     */
    private boolean baudSettingInProgress;

    @Override
    protected void onTimeout() {
        super.onTimeout();
    }

    @Override
    public void initView() {
        findView(R.id.tv_serach_dev, this);
        findView(R.id.tv_print_test, this);
        tvSetBaudrate = findView(R.id.tv_et_setting_address, this);
        tv_dev_msg = (TextView) findView(R.id.tv_dev_msg);
        etPrintBaudrate = (EditText) findView(R.id.et_print_baudrate);
        tvPrintBaudStatus = (TextView) findView(R.id.tv_print_baud_status);
        findView(R.id.iv_back, this);
    }

    @Override
    public void initData() {
        PrintUSBManager.getInstance(getApplicationContext());
        // Fills the field with the stored rate and puts the cursor at its end so the user can edit
        // it directly.
        int savedBaud = spUtils.getPrintBaudrate(getBaseContext());
        etPrintBaudrate.setText(String.valueOf(savedBaud));
        etPrintBaudrate.setSelection(etPrintBaudrate.getText().length());
        showBaudStatus("当前波特率：" + savedBaud,
                Color.parseColor("#666666"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_print;
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        if (baudSettingInProgress && v.getId() == R.id.tv_et_setting_address) {
            getMyApplication().toast("正在设置，请稍候", TOAST_DURATION_MS);
            return;
        }

        // The manager is fetched on every click and null-checked per action, because a null
        // manager means no printer.
        PrintUSBManager printUSBManager = PrintUSBManager.getInstance(getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_serach_dev:
                if (printUSBManager != null) {
                    tv_dev_msg.setText(printUSBManager.enumUsb());
                }
                break;
            case R.id.tv_print_test:
                if (printUSBManager == null) {
                    notifyUser("打印机未连接");
                    return;
                }
                showLoadingDialog("正在打印测试页…");
                // printTest runs on a worker thread, and its result is posted back with
                // runOnUiThread before the dialog or toast is touched.
                getMyApplication().runThread(() -> {
                    boolean ok = printUSBManager.printTest();
                    runOnUiThread(() -> {
                        dismissLoadingDialog();
                        notifyUser(ok ? "打印成功"
                                : "打印失败");
                    });
                });
                break;
            case R.id.tv_et_setting_address:
                applyPrintBaudrate();
                break;
            default:
                break;
        }
    }

    private void applyPrintBaudrate() {
        // Validation order is empty, then not an integer, then out of range. For example, "" and
        // "abc" are rejected, "600" is below 1200, and "115200" passes; both bounds are inclusive.
        String input = etPrintBaudrate.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showBaudStatus("请输入波特率", Color.parseColor("#D32F2F"));
            notifyUser("请输入波特率");
            return;
        }
        int baudrate;
        try {
            baudrate = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            showBaudStatus("波特率格式不正确", Color.parseColor("#D32F2F"));
            notifyUser("波特率格式不正确");
            return;
        }
        if (baudrate < 1200 || baudrate > 921600) {
            showBaudStatus("波特率范围 1200–921600", Color.parseColor("#D32F2F"));
            notifyUser("波特率范围 1200-921600");
            return;
        }

        // The previous rate is read before saving so finishBaudSetting can tell an unchanged value
        // from a new one.
        int previousBaudrate = spUtils.getPrintBaudrate(getBaseContext());
        final int targetBaudrate = baudrate;
        MyApplication.getInstance().hideKeyboard(etPrintBaudrate);

        baudSettingInProgress = true;
        setBaudButtonBusy(true);
        showBaudStatus("正在设置波特率 " + targetBaudrate + "，请稍候…",
                Color.parseColor("#1565C0"));
        showLoadingDialog("正在设置波特率…");
        notifyUser("正在设置波特率…", 1500);

        // The target is written to preferences before the port is reopened, so the stored value
        // holds the target whether or not reopening succeeds.
        spUtils.setPrintBaudrate(getBaseContext(), targetBaudrate);
        getMyApplication().runThread(() -> {
            boolean ok = false;
            PrintUSBManager manager = PrintUSBManager.getInstance(getApplicationContext());
            if (manager != null) {
                ok = manager.reopenCom(getApplicationContext(), targetBaudrate);
            }
            // Copied into a final local so the UI-thread lambda can capture it.
            boolean success = ok;
            runOnUiThread(() -> finishBaudSetting(targetBaudrate, previousBaudrate, success));
        });
    }

    /**
     * Always runs on the UI thread and clears the busy flag, button state and dialog first. For
     * example, previous 9600 and target 115200 shows "波特率已设为 115200", while 9600 to 9600 shows the
     * "已保存并生效" text.
     */
    private void finishBaudSetting(int targetBaudrate, int previousBaudrate, boolean success) {
        baudSettingInProgress = false;
        setBaudButtonBusy(false);
        dismissLoadingDialog();

        if (success) {
            String savedMsg = (targetBaudrate == previousBaudrate)
                    ? "波特率 " + targetBaudrate + " 已保存并生效"
                    : "波特率已设为 " + targetBaudrate;
            showBaudStatus(savedMsg, ContextCompat.getColor(this, R.color.green));
            notifyUser(savedMsg);
        } else {
            showBaudStatus("设置失败：串口打开失败，请检查打印机与串口号", Color.parseColor("#D32F2F"));
            notifyUser("串口打开失败，请检查打印机与串口号");
        }
    }

    private void setBaudButtonBusy(boolean busy) {
        // Views are null-checked because these helpers may run before initView has bound them.
        if (tvSetBaudrate == null) {
            return;
        }
        tvSetBaudrate.setEnabled(!busy);
        tvSetBaudrate.setText(busy ? BTN_SETTING : BTN_SET_BAUD);
        // The button is dimmed to 0.65 opacity while disabled and restored to full opacity
        // afterwards.
        tvSetBaudrate.setAlpha(busy ? 0.65f : 1f);
    }

    private void showBaudStatus(String message, int color) {
        if (tvPrintBaudStatus == null) {
            return;
        }
        tvPrintBaudStatus.setVisibility(View.VISIBLE);
        tvPrintBaudStatus.setText(message);
        tvPrintBaudStatus.setTextColor(color);
    }

    private void notifyUser(String message) {
        // Defaults to TOAST_DURATION_MS (2500 ms); the two-argument form is used for the shorter
        // 1500 ms progress toast.
        notifyUser(message, TOAST_DURATION_MS);
    }

    private void notifyUser(String message, int durationMs) {
        getMyApplication().toast(message, durationMs);
    }

}
