/*
 * Screen for configuring and testing a serial-port camera. Each action view routes to onClick,
 * which either opens a picker or sends one camera command through SerialportManager.trySend and
 * reports the reply as a toast. Pickers only store a chosen baud rate, photo size or compression
 * level in a field, and the matching set button later sends that stored value, so a choice must be
 * made before its button works. Fetching a photo takes two steps: reading the photo size saves the
 * reply in readsize, and the fetch sends it and decodes the returned hex into a bitmap shown in
 * iv.
 */
package com.garnetec.digitalscale.view.activity;

import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_cleanCache;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_getPhoto;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_getPhotoSize;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_getReset;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_getVersion;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_setCameraBaudrate;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_setCompress;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_setTakePhotoSize;
import static com.garnetec.digitalscale.hardware.CmdParamType.CAMERA_takePhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.hardware.SerialportDataListen;
import com.garnetec.digitalscale.hardware.SerialportManager;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants.CameraBaudrate;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants.Compress;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants.PhotoSize;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.utils.HexUtils;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraSettingActivity extends TimerActivity implements View.OnClickListener {

    private TextView tv_setting_baudRate;
    private TextView tv_setting_picture_size;
    private TextView tv_setting_picture_compress;
    private ImageView iv_back;
    /**
     * These three hold the last item picked from each popup. They stay null until the first pick,
     * and until then the matching set button toasts and sends nothing. A pick persists, so its set
     * button can resend it any number of times.
     */
    private CameraBaudrate baudrate = null;
    private Compress compress = null;
    private PhotoSize photoSize = null;
    /**
     * Photo length from the last successful size read, passed as the parameter of the photo fetch.
     * It is cleared right after each fetch is sent.
     */
    private String readsize;
    /**
     * Only displays the fetched photo; onClick has no case for it.
     */
    private ImageView iv;

    @Override
    protected void onTimeout() {
        super.onTimeout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_camera;
    }

    @Override
    public void initView() {
        // Views looked up with this activity as the second argument are the ones onClick switches
        // on. The bt_ ids send stored picks, while the tv_ ids open pickers or send commands
        // directly.
        tv_setting_baudRate = (TextView) findView(R.id.tv_setting_baudrate, this);
        findView(R.id.bt_setting_baudrate, this);
        tv_setting_picture_size = (TextView) findView(R.id.tv_setting_picture_size, this);
        findView(R.id.bt_setting_picture_size, this);
        tv_setting_picture_compress = (TextView) findView(R.id.tv_setting_picture_compress, this);
        findView(R.id.bt_setting_picture_compress, this);
        findView(R.id.tv_get_picture_version, this);
        findView(R.id.tv_get_picture_reset, this);
        findView(R.id.tv_get_picture_take, this);
        findView(R.id.tv_get_picture_, this);
        iv_back = (ImageView) findView(R.id.iv_back, this);
        findView(R.id.tv_get_picture_size, this);
        findView(R.id.tv_clear_cache, this);
        iv = (ImageView) findView(R.id.iv);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {

    }

    /**
     * Dispatches on the clicked view id. Set and fetch cases return early with a toast when their
     * required field is null. Every command reply goes to an anonymous SerialportDataListen that
     * reports success or failure; the size read and the photo fetch also keep or show the returned
     * data.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_setting_baudrate://选择波特率
                // baudrateNames is built from this list in the same order, so the popup position indexes
                // straight back into it.
                List<CameraBaudrate> list_baudrate = Arrays.asList(CameraBaudrate.Baudrate_9600,
                        CameraBaudrate.Baudrate_19200,
                        CameraBaudrate.Baudrate_38400,
                        CameraBaudrate.Baudrate_57600,
                        CameraBaudrate.Baudrate_115200,
                        CameraBaudrate.Baudrate_230400,
                        CameraBaudrate.Baudrate_460800,
                        CameraBaudrate.Baudrate_921600);
                ArrayList<String> baudrateNames = new ArrayList<>();
                // The loop variable shadows the baudrate field only inside this loop; the
                // assignment in the click callback below targets the field.
                for (CameraBaudrate baudrate : list_baudrate) {
                    baudrateNames.add(baudrate.getName());
                }
                SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), baudrateNames);
                popupwindow.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        tv_setting_baudRate.setText(list_baudrate.get(position).getName());
                        popupwindow.dismiss();
                        // Storing the enum item, not its name, lets bt_setting_baudrate pass it
                        // straight to trySend.
                        baudrate = list_baudrate.get(position);
                    }
                });
                popupwindow.showAsDropDown(view);
                break;
            case R.id.bt_setting_baudrate:
                if (baudrate == null) {
                    getMyApplication().toast("请先选择波特率");
                    return;
                }
                // The toast reports only isSuccessed and reads none of the returned data.
                SerialportManager.trySend(CAMERA_setCameraBaudrate, baudrate, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("波特率设置成功");
                        } else {
                            getMyApplication().toast("波特率设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_setting_picture_size:
                // photoSizeNames follows this order, so the clicked position picks the matching size.
                List<PhotoSize> list_photoSize = Arrays.asList(PhotoSize.Size_160_120,
                        PhotoSize.Size_320_240,
                        PhotoSize.Size_640_480,
                        PhotoSize.Size_1024_768,
                        PhotoSize.Size_1280_720,
                        PhotoSize.Size_1280_960,
                        PhotoSize.Size_1920_1080);
                ArrayList<String> photoSizeNames = new ArrayList<>();
                for (PhotoSize size : list_photoSize) {
                    photoSizeNames.add(size.getName());
                }
                SimpleListPopupwindow photoSizePopupwindow = new SimpleListPopupwindow(getActivity(), photoSizeNames);
                // Same pick-and-store pattern as the baud-rate popup, written as a lambda.
                photoSizePopupwindow.setItemClick(position -> {
                    tv_setting_picture_size.setText(list_photoSize.get(position).getName());
                    photoSizePopupwindow.dismiss();
                    photoSize = list_photoSize.get(position);
                });
                photoSizePopupwindow.showAsDropDown(view);
                break;
            case R.id.bt_setting_picture_size:
                if (photoSize == null) {
                    getMyApplication().toast("请先选择图片大小");
                    return;
                }
                SerialportManager.trySend(CAMERA_setTakePhotoSize, photoSize, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("设置成功");
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_setting_picture_compress:
                // The popup shows names in this list's order, so the clicked position indexes
                // straight back into it.
                List<Compress> list_compress = Arrays.asList(Compress.Compress_L,
                        Compress.Compress_M,
                        Compress.Compress_H);
                ArrayList<String> compressNames = new ArrayList<>();
                // As in the baud-rate loop, this loop variable shadows the compress field only
                // inside the loop.
                for (Compress compress : list_compress) {
                    compressNames.add(compress.getName());
                }
                SimpleListPopupwindow compressPopupwindow = new SimpleListPopupwindow(getActivity(), compressNames);
                compressPopupwindow.setItemClick(new SimpleItemAdapter.ItemClick() {
                    @Override
                    public void click(int position) {
                        tv_setting_picture_compress.setText(list_compress.get(position).getName());
                        compressPopupwindow.dismiss();
                        compress = list_compress.get(position);
                    }
                });
                compressPopupwindow.showAsDropDown(view);
                break;
            case R.id.bt_setting_picture_compress:
                if (compress == null) {
                    getMyApplication().toast("请先选择压缩率");
                    return;
                }
                SerialportManager.trySend(CAMERA_setCompress, compress, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("设置成功");
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_get_picture_version:
                // Version, reset, cache clear and take-photo commands take no parameter, so null
                // is passed. Only the version reply has its data shown.
                SerialportManager.trySend(CAMERA_getVersion, null, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("获取成功 " + o.getData());
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_get_picture_reset:
                SerialportManager.trySend(CAMERA_getReset, null, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("恢复出厂设置成功");
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_clear_cache:
                SerialportManager.trySend(CAMERA_cleanCache, null, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("清除缓存成功");
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_get_picture_take:
                SerialportManager.trySend(CAMERA_takePhoto, null, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            getMyApplication().toast("拍照成功");
                        } else {
                            getMyApplication().toast("设置失败");
                        }
                    }
                });
                break;
            case R.id.tv_get_picture_size:
                SerialportManager.trySend(CAMERA_getPhotoSize, null, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData o) {
                        if (o.isSuccessed()) {
                            // The reply data is cast to String and kept. A failed read leaves the
                            // previous readsize in place.
                            readsize = (String) o.getData();
                            getMyApplication().toast("获取成功 " + readsize);
                        } else {
                            getMyApplication().toast("获取失败");
                        }
                    }
                });
                break;
            case R.id.tv_get_picture_: {
                // Requires a size read since the last fetch, because readsize is cleared after
                // every fetch request.
                if (readsize == null) {
                    MyApplication.getInstance().toast("请先获取图片长度");
                    return;
                }
                SerialportManager.trySend(CAMERA_getPhoto, readsize, new SerialportDataListen() {
                    @Override
                    public void received(CmdReceivedData cmdReceivedData) {
                        // Decoding and setImageBitmap update the view, so the work is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed reply or null data stops here with a toast, leaving the
                                // previous image in iv.
                                if (!cmdReceivedData.isSuccessed() || cmdReceivedData.getData() == null) {
                                    getMyApplication().toast("获取失败");
                                    return;
                                }
                                // For this command the data is a StringBuilder of hex text.
                                // HexUtils turns it into raw bytes, which BitmapFactory decodes as
                                // an encoded image. For bytes it cannot decode, BitmapFactory
                                // returns null, and setImageBitmap(null) then clears iv.
                                byte[] hexToBytes = HexUtils.hexToBytes((StringBuilder) cmdReceivedData.getData());
                                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(hexToBytes, 0, hexToBytes.length);
                                iv.setImageBitmap(decodeByteArray);
                            }
                        });

                    }
                });
                // Cleared as soon as the request is sent, not when the reply arrives, so each
                // fetch needs a new size read even if this one fails.
                readsize = null;
                break;
            }
            default:
                break;
        }
    }
}
