/*
 * Login screen offering two modes, face search and account/password, with face mode shown first.
 * initView requests the camera permission, mounts a CameraXFragment and calls initFaceSearchParam,
 * which feeds each analyzer frame to the shared FaceSearchEngine. A match scoring at least 0.85
 * goes to faceLogin, while the account button goes to accountLogin. Both send a request built from
 * AppConfiguration and, on success, save the member fields, route to MainActivity and finish.
 * onTimeout counts ticks in face mode and offers a retry or a mode switch after 20 ticks, and
 * colse releases the camera resources and background thread on pause, timeout or mode switch.
 */
package com.garnetec.digitalscale.view.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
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
import com.ai.face.base.view.CameraXFragment;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Log;

/**
 * 登陆
 */
public class LoginActivity extends TimerActivity implements View.OnClickListener {

    private Button bt_login;
    private TextView tv_back;
    private TextView tv_logintype;
    private RelativeLayout rl_login_face;//人脸登陆
    private LinearLayout ll_login_phone;//账号登陆
    /**
     * Chooses which panel is visible and gates the tick counting in onTimeout; the tv_logintype
     * click and the timeout dialog both flip it.
     */
    private boolean faceLoginMode= true;//默认人脸登录
    /**
     * When true, each tick before the 20th flips takeToggle; it is reset to false whenever face
     * mode is (re)entered.
     */
    private boolean istake = false;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_getcode;
    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private android.util.Size previewSize;
    private ImageReader imageReader;
    boolean takeToggle = false;
    private Handler backgroundHandler;
    private CameraXFragment cameraXFragment;
    private TextView tv_face_tip;
    private HandlerThread backgroundThread;
    /**
     * Count of onTimeout calls since face mode was last (re)entered; 20 releases resources and 21
     * shows the failure dialog.
     */
    private int faceTime = 0;
    ExecutorService threadPool = Executors.newFixedThreadPool(1);

    /**
     * Creates a fresh HandlerThread on each call, so colse must run first or the previous thread
     * is left running; colse nulls both fields so a later call starts clean.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    protected void onTimeout() {
        super.onTimeout();

        // In account mode ticks are ignored, so faceTime stays where it was until face mode resets
        // it to 0.
        if(!faceLoginMode) return;
        faceTime++;
        // Example: ticks 1–19 only toggle takeToggle, tick 20 closes the camera resources, tick 21
        // opens the dialog once, and ticks from 22 on fall into the empty branch until a retry
        // resets the counter.
        if (faceTime == 20) {
            colse();
        } else if(faceTime == 21){
            new AlertDialog(context, "人脸识别失败", "", "账号密码登录", "重新尝试",
                    0, (which, btnNameEnum) -> {
                // A true flag switches to account entry; any other choice restarts the background
                // thread and zeroes the counter and flags so the 20-tick window starts again.
                if (btnNameEnum) {
                    faceLoginMode = false;
                    tv_logintype.setText("人脸识别登录");
                    rl_login_face.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                } else {
                    faceLoginMode = true;
                    startBackgroundThread();
                    faceTime = 0;
                    istake = false;
                    tv_face_tip.setText("");
                }
            }).show();
        } else if(faceTime >= 22){
            // the dialog has already been shown; nothing more to do
        } else {
            if (istake) {
                takeToggle = takeToggle?false:true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the engine's running search so it no longer processes frames once the screen is
        // gone.
        FaceSearchEngine.Companion.getInstance().stopSearchProcess();
    }

    @Override
    protected void onPause() {
        // Resources are released before the superclass pause so the camera is closed whenever the
        // screen leaves the foreground.
        colse();
        super.onPause();
    }

    /**
     * 释放相机相关资源和后台线程
     */
    public void colse() {
        // Each resource is closed and then nulled, so colse can be called repeatedly (timeout,
        // pause, mode switch) without closing anything twice.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            // quitSafely lets queued messages finish before the looper stops; the handler is
            // dropped with it because it would post to a dead looper.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    @Override
    public void initView() {
        tv_back = findView(R.id.tv_exit,this);
        tv_logintype = findView(R.id.tv_logintype, this);
        rl_login_face = findView(R.id.rl_login_face);
        ll_login_phone = findView(R.id.ll_login_phone);
        et_account = (EditText) findView(R.id.et_account);
        et_password = (EditText) findView(R.id.et_password);
        bt_login = (Button) findView(R.id.bt_login, this);
        tv_face_tip = findView(R.id.tv_face_tip);

        // Without the permission the request is made with code 1 and the background thread is not
        // started here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
        } else {
            startBackgroundThread();
        }

        threadPool.submit(() -> {
        });
        // The fragment must exist before initFaceSearchParam, which reads its lens facing and
        // attaches the frame analyzer to it.
        cameraXFragment = CameraXFragment.newInstance(1, 0.001f, 3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_camerax, cameraXFragment).commit();
        initFaceSearchParam();
    }


    private void initFaceSearchParam() {
        // Builds the engine configuration: search the cached face folder, match at 0.85, tie to
        // this activity's lifecycle, and flip images according to the fragment's lens facing.
        SearchProcessBuilder processBuilder = new SearchProcessBuilder.Builder(this)
                .setLifecycleOwner(this)
                .setThreshold(0.85f)
                .setFaceLibFolder(FaceAIConfig.CACHE_SEARCH_FACE_DIR)
                .setImageFlipped(cameraXFragment.getCameraLensFacing() == 0)
                .setProcessCallBack(new SearchProcessCallBack() {
                    @Override
                    public void onMostSimilar(String faceImagePath, float score, Bitmap faceImage) {
                        //获取最相似的人脸，最相似不代表就一定是同一个人
                    }

                    @Override
                    public void onProcessTips(int code) {
                        showFaceSearchPrecessTips(code);
                    }

                    @Override
                    public void onLog(String log) {
                    }

                    @Override
                    public void onFaceMatched(List<FaceSearchResult> searchResultList, Bitmap faceImage) {
                        // Walks the results in order and logs in with the first one scoring at
                        // least 0.85, then stops searching so a single match triggers only one
                        // login request.
                        for(int i=0;i<searchResultList.size();i++){
                            Log.i("ssssssssss",""+searchResultList.get(i).getFaceScore());
                            if(searchResultList.get(i).getFaceScore()>=0.85){
                                faceLogin(searchResultList.get(i).getFaceName());

                                FaceSearchEngine.Companion.getInstance().stopSearchProcess();
                                break;
                            }
                        }
                    }
                })
                .create();
        FaceSearchEngine.Companion.getInstance().initSearchParams(processBuilder);

        cameraXFragment.setOnAnalyzerListener(imageProxy -> {
            // Frames that arrive while the activity is finishing or destroyed are dropped instead
            // of being searched.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            //人脸搜索,如果人脸搜索不到，可以适当降低阈值
            FaceSearchEngine.Companion.getInstance().runSearch(imageProxy, 0);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_exit:
                // Ends the whole process, not only this screen.
                System.exit(0);
                break;
            case R.id.bt_login:
                String account = et_account.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    MyApplication.getInstance().toast("账号和密码不能为空!");
                    return;
                }
                accountLogin(account,password);
                break;
            case R.id.tv_logintype:
                // Entering face mode resets the tick counter, flags and tip and restarts the
                // background thread; leaving it releases the camera resources through colse.
                faceLoginMode = !faceLoginMode;
                if (faceLoginMode) {
                    tv_logintype.setText("账户密码登录");
                    ll_login_phone.setVisibility(View.GONE);
                    rl_login_face.setVisibility(View.VISIBLE);
                    startBackgroundThread();
                    faceTime = 0;
                    istake = false;
                    tv_face_tip.setText("");
                    faceLoginMode = true;
                } else {
                    faceLoginMode = false;
                    this.colse();
                    tv_logintype.setText("人脸识别登陆");
                    rl_login_face.setVisibility(View.GONE);
                    ll_login_phone.setVisibility(View.VISIBLE);
                }
                break;
            default:

                break;
        }
    }

    /**
     * The library face file name is the member number plus ".jpg"; for example "1001.jpg" sends
     * member_no "1001".
     */
    private void faceLogin(String facename) {
        // The loading dialog is posted to the UI thread because this is reached from the face
        // search callback.
        runUiThread(() -> {
            showLoadingDialog("识别成功,正在登录");
        });
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);
        Map<String, String> tokenData = RequestManager.buildToken();
        LoginFaceReq loginFaceReq = new LoginFaceReq();
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        // Integer.parseInt throws NumberFormatException if the stored company id is not a decimal
        // integer.
        loginFaceReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        // A name that is empty or lacks the ".jpg" suffix leaves member_no unset in the request.
        if (!TextUtils.isEmpty(facename) && facename.endsWith(".jpg")) {
            String memberNo = facename.substring(0,facename.length()-4);
            loginFaceReq.setMember_no(memberNo);
        }
        loginFaceReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        RequestManager.doRequest(heartbeatRequest.loginFace(tokenData.get("token"), tokenData.get("time"), loginFaceReq), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String message) {
                // The response fields are cast directly, so memberType must arrive as a Double and
                // member and memberName as strings.
                String userNo = (String) data.get("member");
                String userName = (String) data.get("memberName");
                Double memberType = (Double) data.get("memberType");
                appConfiguration.setMember_no(userNo);
                appConfiguration.setMember(userNo);
                appConfiguration.setMemberType(memberType);
                appConfiguration.setUserLogin(true);
                //用户名
                appConfiguration.setMemberName(userName);
                // Configuration is saved before routing so that MainActivity reads the logged-in
                // member.
                appConfiguration.save();
                getMyApplication().route(MainActivity.class);
                LoginActivity.this.finish();
            }

            @Override
            public void error(int errorType, String message) {
                runUiThread(() -> {
                    // On failure the loading dialog closes after 2000 ms, with a hint to switch
                    // login mode; the search was already stopped on match, so face search does not
                    // resume on its own.
                    dismissLoadingDialogWait(2000,"登录失败,请切换登录方式");
                });
            }
        });

    }

    /**
     * Unlike faceLogin, there is no loading dialog, and this request goes through doRequest_.
     */
    private void accountLogin(String account,String passseord){
        HeartbeatRequest heartbeatRequest = RequestManager.getRequestInstance(HeartbeatRequest.class);

        Map<String, String> tokenData = RequestManager.buildToken();
        LoginAccountReq loginAccountReq = new LoginAccountReq();
        AppConfiguration appConfiguration = MyApplication.getInstance().getAppConfiguration();
        loginAccountReq.setCompanyId(Integer.parseInt(appConfiguration.getCompanyId()));
        loginAccountReq.setEquipmentNo(appConfiguration.getEquipmentNo());
        loginAccountReq.setAccount(account);
        loginAccountReq.setPassword(passseord);
        RequestManager.doRequest_(heartbeatRequest.loginAccount(tokenData.get("token"), tokenData.get("time"), loginAccountReq), new RequestCallback<Map<String, Object>>() {
            @Override
            public void callback(Map<String, Object> data, String message) {
                String userNo = (String) data.get("member");
                String userName = (String) data.get("memberName");
                Double memberType = (Double) data.get("memberType");
                // Also stores memberFace, which the face-login path does not receive or save.
                String memberFace = (String) data.get("memberFace");
                appConfiguration.setMember(userNo);
                appConfiguration.setMember_no(userNo);
                appConfiguration.setMemberType(memberType);
                appConfiguration.setUserLogin(true);

                //用户名
                appConfiguration.setMemberName(userName);
                //人脸信息
                appConfiguration.setMemberFace(memberFace);
                appConfiguration.save();
                getMyApplication().route(MainActivity.class);
                LoginActivity.this.finish();
            }
            @Override
            public void error(int errorType, String message) {
                runUiThread(() -> {
                    // The server message is shown in a toast, padded with a space on each side.
                    MyApplication.getInstance().toast(" "+message+" ");
                });
            }
        });

    }

    /**
     * 展示搜索人脸的Tips
     */
    private void showFaceSearchPrecessTips(int tipsCode) {
        // Each engine code shows its matching string resource; code 10 clears the tip, code 7
        // shows a toast instead and leaves the tip empty, and any unlisted code shows "Tips Code："
        // followed by the number, e.g. "Tips Code：8".
        tv_face_tip.setText("");
        switch (tipsCode) {
            case 0:
                tv_face_tip.setText(R.string.sdk_init);
                break;
            case -1:
                tv_face_tip.setText(R.string.face_dir_empty);
                break;
            case -2:
                tv_face_tip.setText(R.string.no_matched_face);
                break;
            case 5:
                tv_face_tip.setText(R.string.search_threshold_scope_tips);
                break;
            case 10:
                tv_face_tip.setText("");
                break;
            case 4:
                tv_face_tip.setText(R.string.no_mask_please);
                break;
            case 3:
                tv_face_tip.setText(R.string.no_face_detected_tips);
                break;
            case 6:
                tv_face_tip.setText(R.string.come_closer_tips);
                break;
            case 9:
                tv_face_tip.setText(R.string.far_away_tips);
                break;
            case 7:
                Toast.makeText(this,R.string.multiple_faces_tips,Toast.LENGTH_SHORT).show();
                break;
            default:
                tv_face_tip.setText("Tips Code：" + tipsCode);
        }
    }
}
