/*
 * Runs a login screen that signs a member in either by face search or by account and password.
 * Face mode picks a camera and shows a mirrored preview in a circular TextureView. On early timer
 * ticks from onTimeout it issues a still capture whose JPEG is rotated, center-cropped to 480x480
 * and passed to FaceSearchEngine, and a match at the threshold calls faceLogin, which sends the
 * member number to the server. The faceTime counter, shared by onTimeout, faceLogin, the dialogs
 * and the mode switch, decides when to capture, when to release the camera and when to show the
 * failure dialog. The camera comes up in order: startBackgroundThread, setupCamera, the surface
 * listener's openCamera, then createPreviewSession; colse releases session, device, reader and
 * thread again.
 */
package com.garnetec.digitalscale.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ai.face.FaceAIConfig;
import com.ai.face.faceSearch.search.FaceSearchEngine;
import com.ai.face.faceSearch.search.SearchProcessBuilder;
import com.ai.face.faceSearch.search.SearchProcessCallBack;
import com.ai.face.faceSearch.utils.FaceSearchResult;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.AppConfiguration;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.http.HeartbeatRequest;
import com.garnetec.digitalscale.http.RequestCallback;
import com.garnetec.digitalscale.http.RequestManager;
import com.garnetec.digitalscale.http.req.LoginAccountReq;
import com.garnetec.digitalscale.http.req.LoginFaceReq;
import com.garnetec.digitalscale.utils.SPUtils;
import com.garnetec.digitalscale.view.dialog.SimpleListPopupwindow;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

/**
 * Extends TimerActivity, whose onTimeout callback drives the capture loop; clicks on the exit,
 * mode switch, login and history views all arrive in onClick.
 */
public class CameraActivity extends TimerActivity implements View.OnClickListener {
    private TextureView textureView;
    private TextView tv_back,tv_logintype,tv_face_tip,tv_getcode;
    private EditText et_account,et_password;
    private RelativeLayout rl_login_face;
    private LinearLayout ll_login_phone;
    private Button bt_login;
    /**
     * True while the face page is shown; the login dialogs and the mode switch set it.
     */
    private boolean faceLoginMode=true;
    private Size previewSize;
    private CameraManager mCameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private String cameraId;
    /**
     * Handler on backgroundThread; camera callbacks, captures and JPEG decoding run there. It is
     * null after colse, so startBackgroundThread must run again before openCamera.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Set true only once the preview session is running; until then onTimeout does not capture,
     * since capturePhoto needs captureSession and imageReader.
     */
    private boolean istake=false;
    boolean captureToggle=false;
    /**
     * Ticks counted since face mode started: ticks 1 to 19 capture, 20 releases the camera, 21
     * shows the failure dialog, and 22 or more do nothing.
     */
    private int faceTime = 0;

    /**
     * Single worker so that checkFace runs off the UI thread.
     */
    ExecutorService threadPool = Executors.newFixedThreadPool(1);

    /**定时回调*/
    @Override
    protected void onTimeout() {
        // Lets TimerActivity do its own tick handling first.
        super.onTimeout();
        if(!faceLoginMode) {
            return;
        }
        // 识别超时计数
        faceTime++;
        // The branches are ordered so that 20 and 21 act once each; after faceLogin sets 19, the
        // next tick gives 20 and closes the camera, and the one after gives 21 and opens the
        // dialog.
        if(faceTime==20) {
            colse();
        }else if(faceTime == 21) {
            new AlertDialog(context, "人脸识别失败", "", "账号密码登录", "重新尝试", 0, (requestCode, isPositive) -> {
                // The positive button moves to the account page with the camera left closed; the
                // other button rebuilds thread and camera and resets the counter so ticks 1 to 19
                // capture again.
                if(isPositive) {
                    // 切换到账号登录
                    faceLoginMode = false;
                    tv_logintype.setText("人脸识别登录");
                    rl_login_face.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                }else{
                    faceLoginMode = true;
                    startBackgroundThread();
                    openCamera();
                    faceTime = 0;
                    istake = false;
                    tv_face_tip.setText("");
                }
            }).show();
        } else if(faceTime >= 22) {
            return;
        }else if(istake) {
            captureToggle =!captureToggle;
            capturePhoto();
        }
    }

    @Override
    public void initView() {
        textureView = findViewById(R.id.textureView);
        tv_back = findView(R.id.tv_exit,this);
        tv_logintype = findView(R.id.tv_logintype,this);
        rl_login_face = findView(R.id.rl_login_face);
        ll_login_phone = findView(R.id.ll_login_phone);
        et_account = findView(R.id.et_account);
        et_password = findView(R.id.et_password);
        bt_login = findView(R.id.bt_login,this);
        tv_face_tip = findView(R.id.tv_face_tip);

        // 设置圆形的剪切轮廓
        textureView.setOutlineProvider(new CircleOutlineProvider());
        // Clipping follows the outline provider, so the preview shows as a circle.
        textureView.setClipToOutline(true);

        // Registers the click listener for the history arrow, handled in onClick under iv_more.
        findView(R.id.iv_more,this);

        // 检查权限并打开相机
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, only the request is made; the camera is set up once
            // it is granted (onRequestPermissionsResult).
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // The thread must exist first, because the surface listener set in setupCamera calls
            // openCamera, which passes backgroundHandler.
            startBackgroundThread();
            setupCamera();
        }

        // checkFace only configures the search engine; frames reach it later through runSearch in
        // capturePhoto.
        threadPool.submit(() -> {
            checkFace();
        });
    }

    /**
     * Reports a usable connection only when the active network both offers internet and has been
     * validated by the system; no manager, no active network or no capabilities give false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        if (network != null) {
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(network);
            return capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }

    @Override
    public void initEvent() {
        // 填充历史记录
        SPUtils spUtils = new SPUtils();
        // Only the first stored account is filled in; the rest are offered through iv_more.
        ArrayList<String> historyAccounts = spUtils.getHistoryAccount(getBaseContext());
        if(historyAccounts!=null && !historyAccounts.isEmpty())
            et_account.setText(historyAccounts.get(0));
    }

    /**
     * Creates a new thread and handler on every call, replacing the fields.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Chooses the camera and the preview size, then waits for the TextureView surface before
     * opening the camera.
     */
    private void setupCamera() {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // Default used when no camera passes the size test below.
            cameraId = ids[0];
            // Every camera is checked and each match overwrites cameraId, so the last camera
            // offering a 320x480 or 480x320 texture output wins; break leaves only the inner size
            // loop.
            for (int i = 0; i < ids.length; i++) {// 遍历所有摄像头
                CameraCharacteristics cc = manager.getCameraCharacteristics(ids[i]);
                StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                for (Size size : sizes) {
                    if (size.getWidth() == 320 && size.getHeight() == 480) {
                        cameraId = ids[i];
                        break;
                    }else if(size.getWidth()==480 && size.getHeight()==320) {
                        cameraId = ids[i];
                        break;
                    }
                }
            }
            // 获取预览尺寸
            CameraCharacteristics info = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap configMap = info.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] previewSizes = configMap.getOutputSizes(SurfaceTexture.class);
            // Takes the first size with a 640 side. If none has one, the first size is used.
            for (int i = 0; i < previewSizes.length; i++) {
                if (previewSizes[i].getHeight() == 640 || previewSizes[i].getWidth() == 640) {
                    previewSize = previewSizes[i];
                    break;
                }
            }
            if (previewSize == null) {
                previewSize = previewSizes[0];
            }
            // The camera is opened only from this callback, once a surface exists to draw into.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return false; }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
            });
        } catch (CameraAccessException e) { e.printStackTrace(); }catch (NullPointerException | ArrayIndexOutOfBoundsException n) {
            // An empty id list makes ids[0] throw ArrayIndexOutOfBoundsException and a missing
            // configuration map gives a NullPointerException; both end here with a toast and no
            // camera.
            MyApplication.getInstance().toast("未检测到摄像头");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the engine set up by checkFace so it stops processing when the screen is
        // destroyed.
        FaceSearchEngine.Companion.getInstance().stopSearchProcess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used in initView; a denial leaves the camera unopened.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBackgroundThread();
            setupCamera();
        }
    }

    private void openCamera() {
        mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Checked again here because openCamera is also reached from the retry and mode-switch
            // paths.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Uses the view size at this moment; if the view is not laid out yet the transform is
            // skipped.
            configureTransform(textureView.getWidth(), textureView.getHeight());
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice dev) {
                    cameraDevice=dev;
                    // The preview session needs the opened device, so it is built only from here.
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(CameraDevice dev) { dev.close(); }

                @Override
                public void onError(CameraDevice dev, int err) {}
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }catch (Exception e) {
            MyApplication.getInstance().toast("摄像头异常");
        }
    }

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The buffer takes previewSize so the frames match the mapping computed in
            // configureTransform.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);

            // JPEG reader at the preview size holding at most two images; capturePhoto closes each
            // image after copying it.
            imageReader = ImageReader.newInstance(previewSize.getWidth(),         previewSize.getHeight(), ImageFormat.JPEG, 2);

            // Both surfaces are given at session creation because a capture request may only
            // target surfaces the session was configured with; capturePhoto later targets the
            // reader surface.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(previewSurface);
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                        builder.set(CaptureRequest.JPEG_ORIENTATION, 180);
                        // The repeating request targets only the preview surface, so the reader
                        // gets frames only from capturePhoto's single captures.
                        captureSession.setRepeatingRequest(builder.build(), null, backgroundHandler);
                        // Opens the gate for onTimeout to start capturing.
                        istake = true;
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {}
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void checkFace(){
        // The 0.85 threshold given to the engine matches the score check in onFaceMatched.
        SearchProcessBuilder builder = new SearchProcessBuilder.Builder(this)
                .setLifecycleOwner(CameraActivity.this)
                .setThreshold(0.85f) // 相似度标准,最大为1.0
                .setFaceLibFolder(FaceAIConfig.CACHE_SEARCH_FACE_DIR)
                .setImageFlipped(true) // 图像翻转
                .setProcessCallBack(new SearchProcessCallBack() {
                    @Override
                    public void onMostSimilar(String s, float v, Bitmap bitmap) {}

                    @Override
                    public void onFaceMatched(List<FaceSearchResult> list, Bitmap bitmap) {
                        // Scans results in order and logs in with the first whose score reaches
                        // 0.85; later results are ignored.
                        for(int i=0;i<list.size();i++) {
                            Log.i("ssssssssss",""+list.get(i).getFaceScore());
                            if(list.get(i).getFaceScore()>= 0.85) {
                                // Any value of 22 or more makes onTimeout stop capturing and skip
                                // the failure dialog while the login request runs. faceLogin
                                // lowers it again when it cannot send the request.
                                faceTime = 30;// 停止超时处理
                                faceLogin(list.get(i).getFaceName());
                                break;
                            }
                        }
                    }

                    @Override
                    public void onLog(String s) { }

                    @Override
                    public void onProcessTips(int i) {
                        // Each progress code replaces the tip text.
                        showFaceSearchPrecessTips(i); // 提示蒙版
                    }
                })
                .create();
        // Hands the configuration to the engine; searching happens as runSearch receives bitmaps.
        FaceSearchEngine.Companion.getInstance().initSearchParams(builder);
    }

    private void capturePhoto() {
        // After colse the device is null, so a tick arriving then does nothing.
        if (cameraDevice == null) return;
        // The listener is replaced on every call, so only the latest one handles the arriving
        // image.
        imageReader.setOnImageAvailableListener(reader -> {
            // Runs on the background thread when the still capture's JPEG arrives.
            Image image = reader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The image is closed right after its bytes are copied so the reader's two-image limit
            // is not reached.
            image.close();
            Matrix matrix = new Matrix();
            // The configured rotation is applied by createBitmap below, together with the crop.
            matrix.postRotate(MyApplication.getInstance().getAppConfiguration().getFaceCaptureDegrees());
            // 从中心裁剪480x480
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int w = 480;
            int h = 480;
            // Example: a 640x480 frame gives x = 80 and y = 0, so columns 80 to 559 of all rows
            // are kept.
            int x = (width-w)/2;
            // A frame narrower or shorter than 480 pixels is dropped without a search.
            if(x<0)
                return;
            int y = (height-h)/2;
            if(y<0)
                return;

            // createBitmap rotates the cropped square with filtering; for multiples of 90 degrees
            // the result stays 480x480.
            Bitmap b = Bitmap.createBitmap(bitmap,x,y, w, h, matrix, true);
            // The search result comes back through the callbacks set in checkFace.
            FaceSearchEngine.Companion.getInstance().runSearch(b);

        }, backgroundHandler);

        try {
            // A single still request aimed only at the reader; the preview keeps running through
            // the repeating request.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.JPEG_ORIENTATION, 0);
            // If the session has been closed in the meantime, capture throws
            // IllegalStateException, which is caught below and the tick is skipped.
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }catch (IllegalStateException i) {

        }
    }

    /**
     * Builds the TextureView matrix in three steps: fit the view into the buffer, rotate, then
     * mirror.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        // Skipped before layout gives the view a size or before setupCamera chose previewSize.
        if (previewSize == null || viewWidth == 0 || viewHeight == 0) return;
        Matrix matrix = new Matrix();

        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getWidth(), previewSize.getHeight());

        // Centers the buffer rectangle over the view. Example: a 480x480 view with a 640x480
        // preview gives bufferRect from (-80, 0) to (560, 480).
        bufferRect.offset((viewWidth - previewSize.getWidth()) / 2f,
                (viewHeight - previewSize.getHeight()) / 2f);

        try {
            // With CENTER the 480x480 view fits that rectangle at scale 1 and is moved right by
            // 80, cancelling the -80 offset, so the example ends with no scale or shift before
            // rotation.
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.CENTER);

            float rotate = MyApplication.getInstance().getAppConfiguration().getFacePreviewDegress();
            // Rotates about the view centre by the configured preview degrees.
            matrix.postRotate(rotate, viewWidth/2f,viewHeight/2f);

            // Flips left and right about the view centre, after the rotation.
            matrix.postScale(-1, 1, viewWidth / 2f, viewHeight / 2f);
            textureView.setTransform(matrix);
        } catch (Exception e) {
            Log.e("ssssssssss", "Camera access error: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() { colse(); super.onPause(); }

    /**
     * Releases in reverse order of creation and nulls each field, so repeated calls do nothing and
     * capturePhoto's null check stops captures.
     */
    public void colse() {
        if (captureSession != null) { captureSession.close(); captureSession = null; }
        if (cameraDevice != null) { cameraDevice.close(); cameraDevice = null; }
        if (imageReader != null) { imageReader.close(); imageReader = null; }
        if (backgroundThread != null) {
            // quitSafely lets messages already due run before the looper stops.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // Trimmed, so input of only spaces counts as empty.
                String account = et_account.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    if (isNetworkAvailable()) {
                        accountLogin(account, password);
                    } else {
                        MyApplication.getInstance().toast("网络连接失败，请先检查网络");
                    }
                }else {
                    MyApplication.getInstance().toast("账号和密码不能为空!");
                }
                break;
            case R.id.iv_more:
                SPUtils spUtils = new SPUtils();
                ArrayList<String> historyAccounts = spUtils.getHistoryAccount(getBaseContext());
                if(historyAccounts!=null && !historyAccounts.isEmpty()) {
                    // Appends one extra entry to clear the history; it sits at position size - 1
                    // of this list.
                    historyAccounts.add("清空历史记录");
                    SimpleListPopupwindow popupwindow = new SimpleListPopupwindow(getActivity(), historyAccounts);
                    popupwindow.setItemClick(position -> {
                        // Choosing the last entry stores an empty list and clears the field; any
                        // other entry fills in that account.
                        if(position==historyAccounts.size()-1) {
                            new SPUtils().setHistoryAccount(getBaseContext(), new ArrayList<>());
                            et_account.setText("");
                        }else {
                            et_account.setText(historyAccounts.get(position));
                        }
                        popupwindow.dismiss();
                    });
                    popupwindow.showAsDropDown(et_account);
                }else {
                    MyApplication.getInstance().toast("历史记录为空");
                }
                break;
            case R.id.tv_exit:
                // 退出程序
                System.exit(0);
                break;
            case R.id.tv_logintype:
                faceLoginMode =!faceLoginMode;
                if(faceLoginMode) {
                    tv_logintype.setText("账户密码登录");
                    ll_login_phone.setVisibility(View.GONE);
                    rl_login_face.setVisibility(View.VISIBLE);
                    // Entering face mode rebuilds thread and camera because leaving it closed
                    // them; istake stays false until the new preview session is configured.
                    startBackgroundThread();
                    openCamera();
                    // Resets the counter so capturing resumes from tick 1.
                    faceTime = 0;
                    istake =false;
                    tv_face_tip.setText("");
                    faceLoginMode = true;
                }else {
                    faceLoginMode = false;
                    // Leaving face mode releases the camera, and onTimeout ignores ticks while
                    // faceLoginMode is false.
                    colse();
                    tv_logintype.setText("人脸识别登陆");
                    rl_login_face.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**人脸登录**/
    private void faceLogin(String faceName) {
        // Reached from the search callback; without a network no request is sent.
        if (!isNetworkAvailable()) {
            MyApplication.getInstance().toast("网络连接失败，请先检查网络");
            faceTime = 19;// 下一次计时释放相机，再下一次弹出失败对话框（可重新尝试）
            return;
        }
        // The loading dialog is posted to the UI thread because this method runs from the engine
        // callback.
        runUiThread(() -> showLoadingDialog("识别成功,正在登录"));
        // 请求服务
        HeartbeatRequest req = RequestManager.getRequestInstance(HeartbeatRequest.class);
        // The token map supplies the "token" and "time" values sent with both login calls.
        Map<String,String> token = RequestManager.buildToken(); // 获取token
        LoginFaceReq loginFaceReq = new LoginFaceReq(); // 请求数据
        final AppConfiguration appConf = MyApplication.getInstance().getAppConfiguration();
        String company = appConf.getCompanyId();
        // Without a company id the dialog is dismissed on the UI thread and the counter is set to
        // 19, as for a network failure.
        if(TextUtils.isEmpty(company)) {
            runUiThread(()->{
                dismissLoadingDialog();
                MyApplication.getInstance().toast("设备未初始化，请重启完成初始化后再登录");
            });
            faceTime = 19;
            return;
        }
        loginFaceReq.setCompanyId(Integer.parseInt(company));
        // Face library names ending in ".jpg" give the member number by dropping the last four
        // characters: "1001.jpg" gives "1001"; other names send no member number.
        if(faceName!=null && faceName.endsWith(".jpg")){
            String memberNo = faceName.substring(0,faceName.length()-4);
            loginFaceReq.setMember_no(memberNo);
        }

        loginFaceReq.setEquipmentNo(appConf.getEquipmentNo());
        RequestManager.doRequest_(req.loginFace(token.get("token"), token.get("time"), loginFaceReq), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String msg) {
                // Response fields are read by key; memberType is read as a Double.
                String member = (String) data.get("member");
                String memberName = (String) data.get("memberName");
                Double memberType = (Double) data.get("memberType");
                String memberFace = (String) data.get("memberFace");
                appConf.setMember_no(member);
                appConf.setMember(member);
                appConf.setMemberType(memberType);
                appConf.setUserLogin(true);
                appConf.setMemberName(memberName);
                appConf.setMemberFace(memberFace);
                // Saved before routing so the next screen sees the logged-in member.
                appConf.save();
                // 登录成功跳转到主页
                getMyApplication().route(MainActivity.class);
                // Closes this screen after routing, then removes the loading dialog.
                finish();
                dismissLoadingDialog();
            }

            @Override
            public void error(int code, String msg) {
                runUiThread(()->{
                    dismissLoadingDialog();
                    // Same two choices as the timeout dialog in onTimeout.
                    new AlertDialog(context, "登录失败", "", "账号密码登录", "重新尝试", 0, (requestCode, isPositive) -> {
                        if(isPositive) {
                            // 切换到账号登录
                            faceLoginMode = false;
                            tv_logintype.setText("人脸识别登录");
                            rl_login_face.setVisibility(View.GONE);
                            ll_login_phone.setVisibility(View.VISIBLE);
                        }else{
                            faceLoginMode = true;
                            startBackgroundThread();
                            openCamera();
                            faceTime = 0;
                            istake = false;
                            tv_face_tip.setText("");
                        }
                    }).show();
                });
            }
        });
    }

    /**账号登录**/
    private void accountLogin(String account,String psw) {
        // Same request flow as faceLogin, but sends account and password; a missing company id
        // only shows a toast.
        HeartbeatRequest req = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String,String> token = RequestManager.buildToken(); // 获取token
        LoginAccountReq loginAccountReq = new LoginAccountReq(); // 请求数据
        final AppConfiguration appConf = MyApplication.getInstance().getAppConfiguration();
        String company = appConf.getCompanyId();
        if(TextUtils.isEmpty(company)) {
            MyApplication.getInstance().toast("设备未初始化，请重启完成初始化后再登录");
            return;
        }
        loginAccountReq.setCompanyId(Integer.parseInt(company));
        loginAccountReq.setEquipmentNo(appConf.getEquipmentNo());
        loginAccountReq.setAccount(account);
        loginAccountReq.setPassword(psw);
        RequestManager.doRequest_(req.loginAccount(token.get("token"), token.get("time"), loginAccountReq), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String msg) {
                String member = (String) data.get("member");
                String memberName = (String) data.get("memberName");
                Double memberType = (Double) data.get("memberType");
                String memberFace = (String) data.get("memberFace");
                appConf.setMember(member);
                appConf.setMember_no(member);
                appConf.setMemberType(memberType);
                appConf.setUserLogin(true);
                appConf.setMemberName(memberName);
                appConf.setMemberFace(memberFace);
                appConf.save();

                // 保存帐号记录
                SPUtils spUtils = new SPUtils();
                // Stores the account so initEvent and the iv_more list can offer it later.
                spUtils.addHistoryAccount(getBaseContext(),account);

                // 登录成功跳转到主页
                getMyApplication().route(MainActivity.class);
                finish();
            }

            @Override
            public void error(int code, String msg) {
                runUiThread(()->{
                    dismissLoadingDialog();
                    // Shows the server's message in a toast.
                    MyApplication.getInstance().toast(" "+msg+" ");
                });
            }
        });
    }

    private void showFaceSearchPrecessTips(int code) {
        // The tip is cleared first, so each code shows only its own text.
        tv_face_tip.setText("");
        switch (code ) {
            case -2: // 人脸库下未搜索到相似人脸
                tv_face_tip.setText(R.string.no_matched_face);
                break;
            case -1: // 人脸库为空
                tv_face_tip.setText(R.string.face_dir_empty);
                break;
            case 0:  // SDK 初始化中
                tv_face_tip.setText(R.string.sdk_init);
                break;
            case 3: // 当前帧无人脸
                tv_face_tip.setText(R.string.no_face_detected_tips);
                break;
            case 4: // 人脸戴口罩
                tv_face_tip.setText(R.string.no_mask_please);
                break;
            case 5: // 搜索阈值不在有效范围内
                tv_face_tip.setText(R.string.search_threshold_scope_tips);
                break;
            case 6:// 靠近
                tv_face_tip.setText(R.string.come_closer_tips);
                break;
            case 7: // 检测到多张人脸
                // Several faces give a toast instead, leaving the tip empty.
                Toast.makeText(this,R.string.multiple_faces_tips, Toast.LENGTH_SHORT).show();
                break;
            case 9:
                tv_face_tip.setText(R.string.far_away_tips);
                break;
            case 10:
                tv_face_tip.setText("");
                break;
            default:
                // Unlisted codes show their raw number.
                tv_face_tip.setText("Tips Code："+code);
                break;
        }
    }
}
