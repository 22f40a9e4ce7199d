/*
 * Settings screen that loads values from the shared AppConfiguration and SPUtils into its widgets
 * and writes them back when the user saves or toggles them. TimerActivity.onCreate calls initView,
 * initData and initEvent in that order, so every field is bound before it is filled or given a
 * listener. onClick dispatches on the clicked view id to navigation, input checks and saving. The
 * baud-rate row keeps its popup choice in the baudrate field until the apply button stores it,
 * while the photo-camera row saves its choice at once. The start-image row sends a request and
 * writes the returned image from the request callback.
 */
package com.garnetec.digitalscale.view.activity;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.camera.PhotoWorkflowCameraConfig;
import com.garnetec.digitalscale.file.ApplicationFileManager;
import com.garnetec.digitalscale.file.ApplicationFolderEnum;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.FactorySettingRequestModel;
import com.garnetec.digitalscale.utils.AppUpdateHelper;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingActivity extends TimerActivity implements View.OnClickListener {

    /**
     * Adds nothing of its own, so this screen gets TimerActivity's lock-screen and network checks
     * on every timer tick.
     */
    @Override
    protected void onTimeout() {
        super.onTimeout();
    }

    private Switch sw_atuoscreen;
    private EditText et_atuoscreen_time;

    private ImageView iv_back;
    private TextView tv_setting_scale;
    private TextView tv_setting_camera;
    private Button bt_baudrate;
    private TextView tv_baudrate;
    private TextView tv_atuoscreen_switch;
    /**
     * Baud rate last picked from the popup. It stays null until the user picks one, and
     * bt_baudrate writes it to the configuration only when it is non-null.
     */
    private CameraCmdContants.CameraBaudrate baudrate;
    private EditText et_print_com;
    private EditText et_scale_com;
    private TextView tv_atuoscreen_time;
    private TextView tv_photo_workflow_camera;

    /**
     * Views bound with this as the second argument get this activity as their click listener, so
     * their ids are handled in onClick. The switch, the edit texts and the auto-lock label are
     * bound without a listener. Several ids are bound only to register the click and are not kept
     * in fields.
     */
    @Override
    public void initView() {
        tv_setting_scale = (TextView) findView(R.id.tv_setting_scale, this);
        iv_back = (ImageView) findView(R.id.iv_back, this);
        tv_setting_camera = (TextView) findView(R.id.tv_setting_camera, this);
        bt_baudrate = (Button) findView(R.id.bt_baudrate, this);
        tv_baudrate = (TextView) findView(R.id.tv_baudrate, this);
        tv_atuoscreen_switch = (TextView) findView(R.id.tv_atuoscreen_switch);
        sw_atuoscreen = (Switch) findView(R.id.sw_atuoscreen);
        et_atuoscreen_time = (EditText) findView(R.id.et_atuoscreen_time);
        tv_atuoscreen_time = (TextView) findView(R.id.tv_atuoscreen_time,this);
        findView(R.id.tv_setting_print,this);
        findView(R.id.tv_setting_update,this);
        findView(R.id.tv_setting_bg,this);
        findView(R.id.tv_face_setting,this);
        findView(R.id.tv_setting_update_,this);
        et_scale_com = (EditText) findView(R.id.et_scale_com);
        et_print_com = (EditText) findView(R.id.et_print_com);
        findView(R.id.tv_print_save,this);
        findView(R.id.tv_scale_save,this);
        tv_photo_workflow_camera = (TextView) findView(R.id.tv_photo_workflow_camera,this);
    }

    /**
     * Requires both the equipment number and the login password from the configuration. If either
     * is empty it shows a toast and sends nothing. Otherwise it sends them in a
     * FactorySettingRequestModel, together with the token and time pair from
     * RequestManager.buildToken.
     */
    private void updateBackground(){
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        String equipmentNo = appConfiguration.getEquipmentNo();
        String loginPassWord = appConfiguration.getLoginPassWord();
        if (TextUtils.isEmpty(equipmentNo) || TextUtils.isEmpty(loginPassWord)) {
            MyApplication.getInstance().toast("设备未配置，无法更新启动图");
            return;
        }
        MyApplication.getInstance().toast("正在更新启动图...");
        HeartbeatRequest requestInstance = RequestManager.getRequestInstance(HeartbeatRequest.class);
        FactorySettingRequestModel model = new FactorySettingRequestModel();
        model.setEquipmentNo(equipmentNo);
        model.setPassword(loginPassWord);
        Map<String, String> stringMap = RequestManager.buildToken();
        RequestManager.doRequest(requestInstance.getFactorySettingUpdate(stringMap.get("token"),stringMap.get("time"),model), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String msg) {
                // Null data counts as a failure. Every toast in this callback goes through
                // runUiThread, so it is shown on the UI thread whatever thread delivers the
                // callback.
                if (data == null) {
                    runUiThread(() -> MyApplication.getInstance().toast("更新启动图失败"));
                    return;
                }
                String logo = (String) data.get("equipmentLogo");
                if (TextUtils.isEmpty(logo)) {
                    runUiThread(() -> MyApplication.getInstance().toast("服务端未返回启动图"));
                    return;
                }
                try {
                    String base64 = logo;
                    // For a value shaped like "<prefix>,<data>", only the text after the first
                    // comma is decoded. A plain Base64 string without a comma is decoded as it is.
                    if (base64.contains(",")) {
                        base64 = base64.split(",")[1];
                    }
                    // A decode error or a failed write is caught below and shown as a save
                    // failure, and no success toast appears.
                    byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
                    // Overwrites loading.jpg in the SETTING folder. The success message tells the
                    // user the new image takes effect after a restart.
                    ApplicationFileManager.write(ApplicationFolderEnum.SETTING, "loading.jpg", imgBytes);
                    runUiThread(() -> MyApplication.getInstance().toast("启动图已更新，重启后生效"));
                } catch (Exception e) {
                    runUiThread(() -> MyApplication.getInstance().toast("启动图保存失败"));
                }
            }

            @Override
            public void error(int code, String msg) {
                // Shows the server message, or the numeric code when the message is empty.
                runUiThread(() -> MyApplication.getInstance().toast("更新启动图失败：" + (TextUtils.isEmpty(msg) ? code : msg)));
            }
        });
    }

    /**
     * A stored lockScreen of 0 means auto-lock is on, and any other value means off. The switch
     * and its label follow that rule.
     */
    @Override
    public void initData() {
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();

        if(appConfiguration.getLockScreen() ==0){
            sw_atuoscreen.setChecked(true);

            tv_atuoscreen_switch.setText("自动锁屏开关(已开)");
        }else{
            sw_atuoscreen.setChecked(false);
            tv_atuoscreen_switch.setText("自动锁屏开关(已关)");
        }

        // The int is turned into a String first, because setText(int) would treat the number as a
        // resource id.
        et_atuoscreen_time.setText("" + appConfiguration.getLockScreenTime());

        et_print_com.setText(new SPUtils().getPrintCOMName(getBaseContext()));
        et_scale_com.setText(new SPUtils().getScaleCOMName(getBaseContext()));
        refreshPhotoWorkflowCameraLabel();
    }

    /**
     * Returns early if the layout has no such view. The stored type is normalized before its label
     * is looked up.
     */
    private void refreshPhotoWorkflowCameraLabel() {
        if (tv_photo_workflow_camera == null) {
            return;
        }
        int type = PhotoWorkflowCameraConfig.normalizeType(
                MyApplication.getInstance().getAppConfiguration().getPhotoWorkflowCameraType());
        tv_photo_workflow_camera.setText(PhotoWorkflowCameraConfig.getTypeLabel(type));
    }

    @Override
    public void initEvent() {
        // Shows the configured camera baud rate. The "" + prefix is there for the same resource-id
        // reason as the lock time.
        tv_baudrate.setText("" + getMyApplication().getAppConfiguration().getBaudrate());
        // Each toggle saves at once: on stores 0 and off stores 1. The listener is attached only
        // after initData has set the checked state, so loading the screen does not trigger a save.
        sw_atuoscreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
                appConfiguration.setLockScreen(0);
                appConfiguration.save();

                tv_atuoscreen_switch.setText("自动锁屏开关(已开)");
            } else {
                AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
                appConfiguration.setLockScreen(1);
                appConfiguration.save();

                tv_atuoscreen_switch.setText("自动锁屏开关(已关)");
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_setting_scale: {
                getMyApplication().route(ScaleSettingActivity.class);
                break;
            }
            case R.id.tv_setting_camera:
                getMyApplication().route(CameraSettingActivity.class);
                break;
            // Closes the shared serial port on the UI thread, then again on a worker thread
            // followed by a 200 ms sleep. The configuration is saved straight after the worker is
            // queued, not after the sleep. An interrupt during the sleep is rethrown as a
            // RuntimeException on the worker thread.
            case R.id.bt_baudrate:
            {
                SerialportManager serialportInstance = SerialportManager.getInstance();
                if(serialportInstance!=null){
                    serialportInstance.colse();
                }
                getMyApplication().runThread(new Runnable() {
                    @Override
                    public void run() {
                        SerialportManager serialportInstance = SerialportManager.getInstance();
                        if(serialportInstance!=null){
                            serialportInstance.colse();
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                // 未从下拉列表选择波特率时不修改配置
                if (baudrate != null) {
                    getMyApplication().getAppConfiguration().setBaudrate(Integer.parseInt(baudrate.getName()));
                    getMyApplication().getAppConfiguration().save();
                }
                break;
            }
            // Offers eight fixed rates. Picking one only updates the label and the baudrate field,
            // and nothing is saved until bt_baudrate is pressed. The loop variable below hides the
            // field only inside the loop.
            case R.id.tv_baudrate:
            {
                // 镜头波特率：9600、19200、38400、57600、115200、230400、460800、921600
                List<CameraCmdContants.CameraBaudrate> list_baudrate = Arrays.asList(CameraCmdContants.CameraBaudrate.Baudrate_9600
                        , CameraCmdContants.CameraBaudrate.Baudrate_19200
                        , CameraCmdContants.CameraBaudrate.Baudrate_38400
                        , CameraCmdContants.CameraBaudrate.Baudrate_57600
                        , CameraCmdContants.CameraBaudrate.Baudrate_115200
                        , CameraCmdContants.CameraBaudrate.Baudrate_230400
                        , CameraCmdContants.CameraBaudrate.Baudrate_460800
                        , CameraCmdContants.CameraBaudrate.Baudrate_921600);
                ArrayList<String> list = new ArrayList<>();
                for (CameraCmdContants.CameraBaudrate baudrate : list_baudrate){
                    list.add(baudrate.getName());
                }
                SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(),list);
                popupwindow.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        // position indexes list_baudrate, the same list the popup names were built
                        // from, so both lists must keep the same order.
                        tv_baudrate.setText(list_baudrate.get(position).getName());
                        popupwindow.dismiss();
                        baudrate = list_baudrate.get(position);
                    }
                });
                popupwindow.showAsDropDown(view);
                break;
            }
            // The input is trimmed, then checked three ways: empty, not an integer, and outside 15
            // to 43200 seconds inclusive. For example, "60" is saved, while "10" and "50000" each
            // show a toast and return without saving.
            case R.id.tv_atuoscreen_time: {
                String lockTimeText = et_atuoscreen_time.getText().toString().trim();
                if (TextUtils.isEmpty(lockTimeText)) {
                    MyApplication.getInstance().toast("时间不能为空");
                    return;
                }
                int lockTime;
                try {
                    lockTime = Integer.parseInt(lockTimeText);
                } catch (Exception e) {
                    MyApplication.getInstance().toast("输入错误");
                    return;
                }
                if (lockTime < 15) {
                    MyApplication.getInstance().toast("时间设置最低15秒");
                    return;
                } else if (lockTime > 12 * 3600) {
                    MyApplication.getInstance().toast("时间设置最多为12小时");
                    return;
                }

                AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
                appConfiguration.setLockScreenTime(lockTime);
                appConfiguration.save();

                MyApplication.getInstance().toast("设置成功！");
                break;
            }
            // Offers types 0 and 1. Position 1 stores 1 and any other position stores 0. The
            // choice is saved at once and the label is refreshed from the stored value.
            case R.id.tv_photo_workflow_camera: {
                ArrayList<String> cameraList = new ArrayList<>();
                cameraList.add(PhotoWorkflowCameraConfig.getTypeLabel(0));
                cameraList.add(PhotoWorkflowCameraConfig.getTypeLabel(1));
                SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), cameraList);
                popupwindow.setItemClick(position -> {
                    AppConfiguration cfg = MyApplication.getInstance().getAppConfiguration();
                    cfg.setPhotoWorkflowCameraType(position == 1 ? 1 : 0);
                    cfg.save();
                    refreshPhotoWorkflowCameraLabel();
                    popupwindow.dismiss();
                    MyApplication.getInstance().toast("已保存，下次进入拍照页生效");
                });
                popupwindow.showAsDropDown(tv_photo_workflow_camera);
                break;
            }
            // Empty text is ignored without a message. The text is not trimmed here, unlike the
            // lock time.
            case R.id.tv_print_save:{
                String comNameString = et_print_com.getText().toString();
                if(!TextUtils.isEmpty(comNameString)){
                    new SPUtils().setPrintCOMName(getBaseContext(),comNameString);
                    MyApplication.getInstance().toast("设置成功");
                }
                break;
            }
            // Same rule as the print port: a non-empty name is stored exactly as typed.
            case R.id.tv_scale_save:{
                String comNameString = et_scale_com.getText().toString();
                if(!TextUtils.isEmpty(comNameString)){
                    new SPUtils().setScaleCOMName(getBaseContext(),comNameString);
                    MyApplication.getInstance().toast("设置成功");
                }
                break;
            }
            case R.id.tv_setting_print:{
                getMyApplication().route(PrintSettingActivity.class);
                break;
            }
            case R.id.tv_setting_update: {
                AppUpdateHelper.checkFromSettings(this);
                break;
            }
            case R.id.tv_face_setting: {
                getMyApplication().route(FaceImageActivity.class);
                break;
            }
            case R.id.tv_setting_bg: {
                updateBackground();
                break;
            }
        }
    }

    /**
     * Supplies the layout that TimerActivity.onCreate sets before it calls initView.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }


}
