/*
 * Runs a screen that sends setup and control commands to a serial-connected scale and shows its
 * weight readings. Each tap reaches onClick. It then sends a fixed command through
 * SerialportManager.trySend, sends a value read from an input field, or opens a
 * SimpleListPopupwindow to pick a value. The division interval is sent and saved as soon as it is
 * picked. The baud rate is only held in a field until its own button is pressed. Meanwhile each
 * onTimeout call requests the weight and shows the parsed reply with a running count.
 */
package com.garnetec.digitalscale.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants.CameraBaudrate;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.hardware.scale.ScaleParamContants;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.f1reking.serialportlib.SerialPortHelper;

import static com.garnetec.digitalscale.hardware.CmdParamType.*;

public class ScaleSettingActivity extends TimerActivity implements View.OnClickListener {
    /**
     * Counts weight replies received, not requests sent, so a request with no reply does not
     * advance it; nothing here resets it.
     */
    private int times=0;
    private TextView tc_get_ad;
    private TextView tv_close_write_protect;
    private TextView tv_open_write_protect;
    private TextView tv_clear_peel;
    private TextView tv_cancal_peel;
    private TextView tv_calibration;
    private TextView tv_reset_factory;
    private TextView tv_weight;
    private EditText et_weightcalibration;
    private TextView tv_weightcalibration;
    private EditText et_setting_address;
    private TextView tv_et_setting_address;
    private ImageView iv_back;
    private TextView tv_setting_baudRate;
    /**
     * Holds the last baud rate picked in the popup; it stays null until a pick, and the send
     * button checks for that.
     */
    private CameraBaudrate baudrate=null;
    private TextView tv_interval_;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_scale;
    }


    @Override
    public void initView() {
        tv_weight = findView(R.id.tv_weight);
        tc_get_ad = findView(R.id.tc_get_ad,this);
        tv_close_write_protect = findView(R.id.tv_close_write_protect,this);
        tv_open_write_protect = findView(R.id.tv_open_write_protect,this);
        tv_clear_peel = findView(R.id.tv_clear_peel,this);
        tv_cancal_peel = findView(R.id.tv_cancal_peel,this);
        tv_calibration = findView(R.id.tv_calibration,this);
        tv_reset_factory = findView(R.id.tv_reset_factory,this);
        et_weightcalibration = findView(R.id.et_weightcalibration);
        tv_weightcalibration = findView(R.id.tv_weightcalibration,this);
        et_setting_address = findView(R.id.et_setting_address);
        tv_et_setting_address = findView(R.id.tv_et_setting_address,this);
        iv_back = findView(R.id.iv_back,this);
        tv_setting_baudRate = findView(R.id.tv_setting_baudrate,this);
        findView(R.id.bt_setting_baudrate,this);

        tv_interval_=findView(R.id.tv_interval_,this);
        findView(R.id.tv_interval,this);
        // Shows the interval last saved by sendScaleIntervalToScale, so the label keeps its value
        // across leaving and reopening the screen.
        int interval = new SPUtils().getScaleDivisionInterval(getBaseContext());
        if (null != tv_interval_) {
            tv_interval_.setText(String.valueOf(interval));
        }
    }

    @Override
    public void initEvent() {
        // Sent once during setup, before any button can be pressed, so a write-protect-close
        // request always precedes this screen's commands.
        SerialportManager.trySend(SCALE_getWrirteProtectClose);
    }

    @Override
    public void initData() {

    }
    @Override
    protected void onTimeout() {
        super.onTimeout();
        // Polls the weight on each timeout; ScaleParamContants.parseCmd turns the reply bytes into
        // the number shown.
        SerialportManager.trySend(SCALE_getWeight, null, new SerialportDataListen() {
            @Override
            public void received(CmdReceivedData cmdReceivedData) {
                // Views may only be changed on the UI thread, so the counter and the label update
                // are posted there together instead of running in the listener directly.
                runOnUiThread(()->{
                   times++;
                    tv_weight.setText("重量(克)： "+ ScaleParamContants.parseCmd(cmdReceivedData.getBytesData())+"    第"+times+"次获取");
                });
            }
        });
    }
    private SerialPortHelper serialPortHelper2;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_interval:
                try {
                    // Reads the value from the label, which is filled either by the popup or by
                    // initView, and trims it before parsing.
                    String interval = tv_interval_.getText().toString().trim();
                    if (TextUtils.isEmpty(interval)) {
                        getMyApplication().toast("请先选择分度值");
                        // This break leaves the whole switch, so nothing is sent when no interval
                        // is shown.
                        break;
                    }
                    sendScaleIntervalToScale(Integer.parseInt(interval));
                } catch (NumberFormatException e) {
                    getMyApplication().toast("分度值无效");
                }
                break;
            case R.id.tv_interval_:
                // Choices are kept as strings so one list feeds both the popup and, through
                // parseInt, the value sent; picking "20" shows 20 and sends 20.
                final ArrayList<String> sorts = new ArrayList<>();
                sorts.add("1");
                sorts.add("2");
                sorts.add("5");
                sorts.add("10");
                sorts.add("20");
                sorts.add("50");
                sorts.add("100");
                final SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), sorts);
                popupwindow.setPopupTitle("请选择分度值");
                popupwindow.setPopupSubtitle("选择后自动下发到电子秤，也可再点「设置分度值」重复下发");
                // A pick both updates the label and sends at once, so the interval button only
                // resends whatever value is shown.
                popupwindow.setItemClick(position -> {
                    String select = sorts.get(position);
                    tv_interval_.setText(select);
                    popupwindow.dismiss();
                    try {
                        sendScaleIntervalToScale(Integer.parseInt(select));
                    } catch (NumberFormatException e) {
                        getMyApplication().toast("分度值无效");
                    }
                });
                popupwindow.showAsDropDown(view);
                break;
            case R.id.tc_get_ad:
                SerialportManager.trySend(SCALE_getAD);
                break;
            case R.id.tv_close_write_protect:
                SerialportManager.trySend(SCALE_getWrirteProtectClose);
                break;
            case R.id.tv_open_write_protect:
                SerialportManager.trySend(SCALE_getWrirteProtectOpen);
                break;
            case R.id.tv_clear_peel:
                SerialportManager.trySend(SCALE_getClearpeel);
                break;
            case R.id.tv_cancal_peel:
                SerialportManager.trySend(SCALE_getCancalpeel);
                break;
            case R.id.tv_calibration:
                SerialportManager.trySend(SCALE_getCalibration);
                break;
            case R.id.tv_reset_factory:
                SerialportManager.trySend(SCALE_getResetFactory);
                break;
            case R.id.tv_weightcalibration:
                String weightText = et_weightcalibration.getText().toString();
                try {
                    // The text is parsed without trimming, so "500" sends 500, while "", "abc" or
                    // " 500" end in the error toast and nothing is sent.
                    SerialportManager.trySend(SCALE_weightCalibration,Integer.parseInt(weightText));
                } catch (NumberFormatException e) {
                    getMyApplication().toast("请输入正确的重量");
                }
                break;
            case R.id.tv_et_setting_address:
                String addressText = et_setting_address.getText().toString();
                // The address goes out as the raw entered string, with no parsing or trimming
                // here, unlike the weight field.
                SerialportManager.trySend(SCALE_resetAddess,addressText);
                break;
            case R.id.tv_setting_baudrate:
                // Popup positions index this list directly, so its order must match
                // baudrateNames built from it below.
                List<Object> baudrates = Arrays.asList(new Object[]{
                        CameraBaudrate.Baudrate_9600,
                        CameraBaudrate.Baudrate_19200,
                        CameraBaudrate.Baudrate_38400,
                        CameraBaudrate.Baudrate_57600,
                        CameraBaudrate.Baudrate_115200,
                });
                // Names are built in the same order as baudrates, so popup position 2 maps to
                // Baudrate_38400 both in the label and in the stored field.
                ArrayList<String> baudrateNames=new ArrayList<>();
                for (Object o : baudrates) {
                    baudrateNames.add(((CameraBaudrate)o).getName());
                }
                SimpleListPopupwindow baudPopup = new SimpleListPopupwindow(getActivity(), baudrateNames);
                baudPopup.setPopupTitle("请选择波特率");
                baudPopup.setPopupSubtitle("");
                baudPopup.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        tv_setting_baudRate.setText(((CameraBaudrate)baudrates.get(position)).getName());
                        baudPopup.dismiss();
                        // Only stores the pick; nothing reaches the scale until
                        // bt_setting_baudrate is pressed.
                        baudrate= (CameraBaudrate)baudrates.get(position);
                    }
                });
                baudPopup.showAsDropDown(view);
                break;
            case R.id.bt_setting_baudrate:
                // Using return rather than break ends onClick at once; either way the send below
                // is skipped when no rate has been picked.
                if(baudrate==null){
                    getMyApplication().toast("请先选择波特率");
                    return;
                }
                // Checking the manager first means the confirmation toast below only appears when
                // a manager instance exists.
                if (SerialportManager.getInstance() == null) {
                    getMyApplication().toast("电子秤串口未就绪");
                    return;
                }
                SerialportManager.trySend(SCALE_setScaleBaudtate,baudrate);
                getMyApplication().toast("已下发波特率设置");
                break;
        }
    }

    /**
     * 下发分度值到电子秤，并写入本地
     */
    private void sendScaleIntervalToScale(int interval) {
        // This path calls send on the instance directly rather than through trySend, so it stops
        // with a toast when getInstance returns null.
        SerialportManager manager = SerialportManager.getInstance();
        if (manager == null) {
            getMyApplication().toast("电子秤串口未就绪，请从主页进入后再试");
            return;
        }
        manager.send(SCALE_setScaleInterval, interval);
        // Saving after the send means initView later shows the last value sent, including repeats
        // from the interval button.
        new SPUtils().setScaleDivisionInterval(getBaseContext(), interval);
        getMyApplication().toast("已下发分度值 " + interval);
    }
}
