/*
 * Takes one still photo per takePhoto call without showing a preview. It uses either a built-in
 * camera through Camera2 or a USB camera through UsbCameraManager, and hands a 480x480
 * center-cropped Bitmap, or a failure, to a TakePhoteCallBack. takePhoto runs on the main thread,
 * waits up to 4 s on cameraCloseLock until isCameraClosed is true, then sends non-face shots to
 * setupUVCCamera and face shots to setupCamera. The Camera2 path chains openCamera, the capture
 * session, one still request, the ImageReader listener and saveImage, which closes the camera. The
 * UVC path keeps only the first frame, can fall back to Camera2, and frees the manager later
 * through a delayed runnable, while a static weak reference records which fragment holds the USB
 * camera so another page or a tab switch can force it to release first.
 */
package com.garnetec.digitalscale.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ai.face.UVCCamera.camera.UsbCameraManager;
import com.ai.face.base.utils.DataConvertUtils;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.camera.UvcGlobalGate;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses start shots with takePhoto; takePhoteCallBack holds a single pending callback, so
 * calling takePhoto again before a result arrives replaces it and only the latest caller is
 * answered.
 */
public abstract class Camera2NoPreviewFragment extends MyBaseFragment {
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    /** 素材 UVC 预览高 */
    private static final int UVC_MATERIAL_PREVIEW_HEIGHT = 480;
    /**
     * Fragment that last registered as UVC holder, held weakly so a destroyed fragment is not kept
     * alive; it is read and written only while holding GLOBAL_UVC_HOST_LOCK.
     */
    private static WeakReference<Camera2NoPreviewFragment> sGlobalUvcHost;
    private static final Object GLOBAL_UVC_HOST_LOCK = new Object();
    /** UVC 延迟释放时长；RK3588 更久 */
    private static final long UVC_NATIVE_RELEASE_DELAY_MS = resolveUvcNativeReleaseDelayMs();
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Main-looper handler that delivers UVC results and runs delayed releases, so removeCallbacks
     * on it can cancel a release that has not run yet.
     */
    private final Handler uvcMainHandler = new Handler(Looper.getMainLooper());
    private UsbCameraManager uvcCameraManager;
    /**
     * Manager handed off by scheduleUvcRelease and waiting for uvcDelayedReleaseRunnable; at most
     * one waits here, because an older pending one is released by its own delayed post before this
     * is replaced.
     */
    private UsbCameraManager pendingUvcReleaseManager;
    /**
     * Makes closeCamera take the UVC release path instead of touching Camera2 objects; it turns
     * true only after a USB device has been selected.
     */
    private volatile boolean isUsingUVC = false;  // 使用UVC摄像头标志

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private CameraDevice cameraDevice;

    private CameraCaptureSession captureSession;

    private CaptureRequest captureRequest;

    private HandlerThread backgroundThread;

    /**
     * Camera2 callbacks and ImageReader images are delivered on this thread, so saveImage and the
     * Camera2 close after a shot run off the main thread.
     */
    private Handler backgroundHandler;

    private String cameraId;
    private ImageReader imageReader;
    /**
     * Chooses the accepted stream sizes in setupCamera and the decode limit and rotation in
     * saveImage.
     */
    private boolean isFaceCamera = false;
    /**
     * Edge of the square crop, and the JPEG width or height that setupCamera prefers.
     */
    private final int photo_size = 480;
    private long takephototime = 0;

    private TakePhoteCallBack takePhoteCallBack;
    
    // 摄像头关闭完成标志
    private volatile boolean isCameraClosed = true;
    /**
     * Monitor for takePhoto's wait; every place that sets isCameraClosed to true also calls
     * notifyAll on it so the waiting loop checks again.
     */
    private final Object cameraCloseLock = new Object();


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only asks for permission; nothing waits for the answer, so setupCamera checks again
        // before opening.
        checkPermissions();
    }

    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Chooses a Camera2 device, builds a JPEG ImageReader and opens the camera asynchronously; the
     * capture then continues in cameraStateCallback on backgroundHandler.
     */
    private void setupCamera(boolean isFaceCamera) {
        this.isFaceCamera = isFaceCamera;
        startBackgroundThread();
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        //获取可用摄像头列表
        try {
            String[] list = manager.getCameraIdList();
            // Default when no camera offers a matching size; a match replaces it and the outer
            // loop keeps scanning, so the last matching camera in the list wins.
            cameraId = list[0];

            for (int i = 0; i < list.length; i++) {
                // This local shadows the field, which is written through this.cameraId below.
                String cameraId = list[i];
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                String cameraType = null;
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraType = "前置";
                } else {
                    cameraType = "后置";
                }
                Log.d("CameraInfo", "摄像头ID: " + cameraId + ", 类型: " + cameraType);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] outputSizes = map.getOutputSizes(SurfaceTexture.class);
                for (Size size : outputSizes) {
                    // Face shots accept a camera offering 320x480 or 480x320 SurfaceTexture
                    // output, other shots need 960x1280 or 1280x960; break leaves only the inner
                    // size loop.
                    if (size.getWidth() == 320 && size.getHeight() == 480 && isFaceCamera) {
                        this.cameraId = list[i];
                        break;
                    }else if (size.getWidth() == 480 && size.getHeight() == 320 && isFaceCamera) {
                        this.cameraId = list[i];
                        break;
                    }else if (size.getWidth() == 960 && size.getHeight() == 1280 && !isFaceCamera) {
                        this.cameraId = list[i];
                        break;
                    }else if (size.getWidth() == 1280 && size.getHeight() == 960 && !isFaceCamera) {
                        this.cameraId = list[i];
                        break;
                    }
                }
            }
            Log.d("CameraInfo", "摄像头ID: " + this.cameraId);
            // cameraId here is the field again, the camera chosen above, because the loop's local
            // has gone out of scope.
            CameraCharacteristics characteristics
                    = manager.getCameraCharacteristics(cameraId);

            Size largest;
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            //获取该摄像头支持的输出尺寸
            Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);

            // The fallback is the wider of the second and second-to-last JPEG sizes, and the first
            // size with a 480 side replaces it; for sizes 1920x1080, 1280x720, 640x480 and 320x240
            // the fallback is 1280x720 (1280 > 640), then 640x480 is chosen for its height of 480.
            if (sizes[sizes.length-2].getWidth() > sizes[1].getWidth()) {
                largest = sizes[sizes.length-2];
            } else {
                largest = sizes[1];
            }
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i].getHeight() ==  photo_size || sizes[i].getWidth() ==  photo_size) {
                    largest = sizes[i];
                    break;
                }
            }

            //创建ImageReader，监听拍照图像的输出
            imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(),
                    ImageFormat.JPEG, 2);
            // The listener is attached before openCamera so the single still image has somewhere
            // to go, and it runs on the background thread.
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            // If permission is still missing, the method returns without opening a camera or
            // calling the callback.
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            //打开选中的摄像头
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // Setup failures report false to the callback but do not clear it.
            Log.e("Camera2", "Camera access error", e);
            if (takePhoteCallBack != null) {
                takePhoteCallBack.result(false, null);
            }
        } catch (Exception e) {
            if (takePhoteCallBack != null) {
                takePhoteCallBack.result(false, null);
            }
        }
    }


    //摄像头状态回调
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        // Marks the camera open so a following takePhoto waits for it, then builds the capture
        // session at once.
        @Override
        public void onOpened(CameraDevice camera) {
            isCameraClosed = false;
            cameraDevice = camera;
            createCaptureSession();
        }

        // For a normal Camera2 close this is where isCameraClosed turns true, after the framework
        // has finished close(), which ends takePhoto's wait.
        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            // 摄像头完全关闭，硬件资源已释放
            isCameraClosed = true;
            synchronized (cameraCloseLock) {
                cameraCloseLock.notifyAll();
            }
            Log.d("Camera2", "相机已完全关闭，硬件资源已释放");
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // close() here still leads to onClosed, which wakes waiters; the pending callback is
            // called but not cleared.
            Log.w("Camera2", "相机断开连接");
            camera.close();
            cameraDevice = null;
            if (takePhoteCallBack != null) {
                takePhoteCallBack.result(false, null);
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e("Camera2", "相机打开错误，错误码: " + error);
            camera.close();
            cameraDevice = null;
            if (takePhoteCallBack != null) {
                takePhoteCallBack.result(false, null);
            }
        }
    };

    // 拍照图像输出监听：取出 JPEG 数据后交给 saveImage
    private final ImageReader.OnImageAvailableListener imageListener = reader -> {
        // acquireLatestImage skips older buffered images; bytes are copied out before close()
        // because the buffer belongs to the Image.
        Image image = reader.acquireLatestImage();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        image.close();
        saveImage(bytes);
    };

    private void createCaptureSession() {
        try {
            // The only output is the ImageReader surface, so there is no preview stream; once the
            // session is configured the still is requested immediately.
            List<Surface> outputs = Collections.singletonList(imageReader.getSurface());
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    triggerImageCapture();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    if (takePhoteCallBack != null) {
                        takePhoteCallBack.result(false, null);
                    }
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            if (takePhoteCallBack != null) {
                takePhoteCallBack.result(false, null);
            }
        }
    }

    private void triggerImageCapture() {
        try {
            final CaptureRequest.Builder builder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Orientation is left at 0 here; any rotation happens later in saveImage through a
            // Matrix.
            builder.set(CaptureRequest.JPEG_ORIENTATION, 0);
            captureRequest = builder.build();
            capture();
        } catch (CameraAccessException e) {
            takePhoteCallBack.result(false, null);
        }
    }

    private void capture() {
        try {
            final Semaphore captureSemaphore = new Semaphore(1);
            CameraCaptureSession.CaptureCallback captureCallback
                    = new CameraCaptureSession.CaptureCallback() {
        
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    captureSemaphore.release();
                }
            };
            // The request is submitted once; the picture arrives through imageListener, and
            // captureCallback carries no image data.
            captureSession.capture(captureRequest,
                    captureCallback, backgroundHandler);
            captureSemaphore.acquire();
        } catch (CameraAccessException e) {
            Log.e("Camera2", "Capture failed", e);
            takePhoteCallBack.result(false, null);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** 限制解码边长，按 2 的幂降采样 */
    private static Bitmap decodeJpegBytesBounded(byte[] jpegBytes, int maxEdge) {
        // The first decode reads only dimensions; a width or height of zero or less means the
        // bytes cannot be decoded and null is returned.
        if (jpegBytes == null || jpegBytes.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Doubles until both edges fit: 4000x3000 with maxEdge 1920 goes 1, then 2 (2000 is still
        // above 1920), then 4, decoding at about 1000x750.
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > maxEdge || bounds.outHeight / sampleSize > maxEdge) {
            sampleSize *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, opts);
    }

    /**
     * Runs on the background thread: decodes, rotates and crops, calls the callback and clears it
     * so it fires once, then closes the camera whether or not a callback was set.
     */
    private void saveImage(byte[] bytes) {
        Log.e("aaaaaaaaaa","saveImage bytes.length="+bytes.length);
        takephototime = new Date().getTime(); // 记录拍照时间
        if (takePhoteCallBack != null) {
        // Face images are limited to 1280 px per edge and others to 1920 before cropping.
        Bitmap bitmap = decodeJpegBytesBounded(bytes, isFaceCamera ? 1280 : 1920);
        if (bitmap == null) {
            takePhoteCallBack.result(false, null);
            takePhoteCallBack = null;
            closeCamera();
            return;
        }
            Matrix matrix = new Matrix();

            // 前置摄像头旋转特定角度（从设置读取），后置摄像头保持原样
            if (isFaceCamera) {
                matrix.postRotate(MyApplication.getInstance().getAppConfiguration().getFaceCaptureDegrees());
            } else {
                matrix.postRotate(0); // 后置摄像头不旋转
            }
            // 居中裁剪为 photo_size 正方形，同时应用 matrix 旋转
            if (bitmap.getWidth() >= photo_size && bitmap.getHeight() >= photo_size) {
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
                        (bitmap.getWidth() - photo_size) / 2,
                        (bitmap.getHeight() - photo_size) / 2,
                        photo_size,
                        photo_size,
                        matrix,
                        true);
                // createBitmap can return the source itself; recycling only when it differs keeps
                // the returned bitmap usable.
                if (cropBitmap != bitmap) {
                    bitmap.recycle();
                }
                bitmap = cropBitmap;
            }
            // The callback runs here on the Camera2 background thread, not on the main thread.
            takePhoteCallBack.result(true, bitmap);
            takePhoteCallBack = null;
        }

        Log.d("Camera2", "照片保存完成，开始关闭相机");
        closeCamera();
    }

    /**
     * Reuses a running thread; both fields are reset only by stopBackgroundThread, so a shot after
     * onPause starts a new thread.
     */
    private void startBackgroundThread() {
        if(backgroundThread == null){
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
        }
        if(backgroundHandler == null)
            backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already queued finish, and join blocks the caller until the
            // thread ends; if interrupted, the fields stay set.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                Log.e("Camera2", "Background thread stop failed", e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The photo-workflow child keeps its camera across pauses; other fragments release
        // Camera2, the background thread and UVC, drop the holder record and notify UvcGlobalGate,
        // in that order.
        if (shouldSkipCameraTeardownOnPause()) {
            return;
        }
        closeCamera();
        stopBackgroundThread();
        closeUVCCameraImmediate();
        clearGlobalUvcHostIfSelf();
        UvcGlobalGate.notifyReleased();
    }

    /**
     * 作为 PhotoGoodsWorkflowFragment 子 Fragment 的 PhotoUvcCaptureDelegate 不在 onPause 时释放相机。
     */
    private boolean shouldSkipCameraTeardownOnPause() {
        return this instanceof PhotoUvcCaptureDelegate
                && getParentFragment() instanceof PhotoGoodsWorkflowFragment;
    }

    private void closeCamera() {
        // While UVC is active, Camera2 objects are left alone and only a delayed UVC release is
        // scheduled.
        if (isUsingUVC) {
            closeUVCCamera();
            return;
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            // isCameraClosed goes false before close() so a following takePhoto waits until
            // onClosed confirms the hardware is free.
            isCameraClosed = false;
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Returns the first attached device with any interface whose class code is 14; the device map
     * is a HashMap, so with several such devices which one wins is not fixed.
     */
    private UsbDevice findUvcDevice() {
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        if (usbManager == null) return null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface iface = device.getInterface(i);
                if (iface.getInterfaceClass() == 14) {
                    return device;
                }
            }
        }
        return null;
    }

    private boolean isPhotoWorkflowDelegate() {
        return this instanceof PhotoUvcCaptureDelegate;
    }

    /**
     * Used only for the photo-workflow delegate: releases UVC at once, wakes waiters, then takes
     * and clears the callback before posting one failure to the main thread.
     */
    private void completeUvcCaptureFailure(String reason) {
        Log.w("Camera2", reason + " (photoWorkflow=" + isPhotoWorkflowDelegate() + ")");
        closeUVCCameraImmediate();
        isCameraClosed = true;
        synchronized (cameraCloseLock) {
            cameraCloseLock.notifyAll();
        }
        TakePhoteCallBack cb = takePhoteCallBack;
        takePhoteCallBack = null;
        if (cb != null) {
            uvcMainHandler.post(() -> cb.result(false, null));
        }
    }

    /**
     * The photo-workflow delegate never falls back; other subclasses free UVC at once and retry
     * the same shot with Camera2, keeping takePhoteCallBack.
     */
    private void fallbackMaterialCaptureOrCamera2(boolean isFace, String reason) {
        if (isPhotoWorkflowDelegate()) {
            completeUvcCaptureFailure(reason);
        } else {
            Log.w("Camera2", reason + "，降级到 Camera2");
            closeUVCCameraImmediate();
            setupCamera(isFace);
        }
    }

    /** 全局仅一个 UVC 占用者；切换页面前释放上一个。 */
    private static void forceReleaseOtherUvcHost(Camera2NoPreviewFragment incoming) {
        // The lock is held only to read the reference; only a different fragment that is still
        // attached is released.
        Camera2NoPreviewFragment previous = null;
        synchronized (GLOBAL_UVC_HOST_LOCK) {
            if (sGlobalUvcHost != null) {
                previous = sGlobalUvcHost.get();
            }
        }
        if (previous != null && previous != incoming && previous.isAdded()) {
            Log.w("Camera2", "切换页面前释放其它 UVC 占用: "
                    + previous.getClass().getSimpleName());
            previous.forceReleaseAllCameras();
            UvcGlobalGate.notifyReleased();
        }
    }

    private void registerAsGlobalUvcHost() {
        synchronized (GLOBAL_UVC_HOST_LOCK) {
            // Replaces any earlier holder; it is called only after a USB device has been selected.
            sGlobalUvcHost = new WeakReference<>(this);
        }
    }

    private void clearGlobalUvcHostIfSelf() {
        // Clears the record only when this fragment is the holder, so a late release of an old
        // fragment cannot erase a newer holder.
        synchronized (GLOBAL_UVC_HOST_LOCK) {
            Camera2NoPreviewFragment current = null;
            if (sGlobalUvcHost != null) {
                current = sGlobalUvcHost.get();
            }
            if (current == this) {
                sGlobalUvcHost = null;
            }
        }
    }

    /**
     * Runs on the main thread from takePhoto: frees other holders and waits on UvcGlobalGate,
     * checks the USB list, replaces leftover managers, selects a device, registers as holder,
     * installs a one-shot frame callback and starts a timeout thread; failures before the callback
     * go to fallbackMaterialCaptureOrCamera2.
     */
    private void setupUVCCamera(boolean isFace) {
        try {
            // 初始化 CameraHelper 前先释放其它页面的 UVC 占用并等待空闲
            forceReleaseOtherUvcHost(this);
            UvcGlobalGate.awaitIdle(UvcGlobalGate.awaitIdleMaxMs());

            UsbDevice uvcDevice = findUvcDevice();
            if (uvcDevice == null) {
                fallbackMaterialCaptureOrCamera2(isFace, "系统USB设备列表中无UVC摄像头");
                return;
            }
            Log.d("Camera2", "检测到UVC摄像头: " + uvcDevice.getDeviceName()
                    + "，继续初始化 CameraHelper"
                    + " (sdk=" + Build.VERSION.SDK_INT + ")");

            // A manager left from an earlier shot, or one still waiting for delayed release, is
            // freed synchronously before a new one is created.
            if (uvcCameraManager != null || pendingUvcReleaseManager != null) {
                closeUVCCameraImmediate();
            }

            uvcCameraManager = new UsbCameraManager();
            uvcCameraManager.initCameraHelper();

            // takePhoto calls this method only for non-face shots, so on that path isFace is false
            // and the preview height is always set.
            if (!isFace) {
                uvcCameraManager.setPreviewHeight(UVC_MATERIAL_PREVIEW_HEIGHT);
            }

            UsbDevice selectedDevice = uvcCameraManager.selectMaterialUsbCamera();
            if (selectedDevice == null) {
                fallbackMaterialCaptureOrCamera2(isFace, "CameraHelper 未匹配到 UVC 设备");
                return;
            }

            Log.i("Camera2", "已选择 UVC 设备: " + selectedDevice.getDeviceName());

            registerAsGlobalUvcHost();

            // 使用UVC摄像头
            isUsingUVC = true;
            // From here a following takePhoto waits until the frame handling or a release sets
            // isCameraClosed back to true.
            isCameraClosed = false;  // UVC相机开始使用

            // Shared by the frame callback and the timeout thread: whichever wins
            // compareAndSet(false, true) handles the shot and the other does nothing, so the
            // result is reported once.
            final AtomicBoolean frameDelivered = new AtomicBoolean(false);

            // 设置帧回调
            uvcCameraManager.setFrameCallback((frameBuffer) -> {
                // Every frame after the first returns here without being processed.
                if (!frameDelivered.compareAndSet(false, true)) {
                    return;
                }

                // ===== native 线程：须在此处把 frameBuffer 转为 Bitmap（含拷贝）=====
                Bitmap processedBitmap = null;
                boolean success = false;
                try {
                    // The field is read once into a local because the timeout thread can null it
                    // through closeUVCCamera; with no known size, 640x480 is assumed.
                    UsbCameraManager manager = uvcCameraManager;
                    com.serenegiant.usb.Size uvcSize = manager != null
                            ? manager.getCurrentPreviewSize() : null;
                    int w = uvcSize != null ? uvcSize.width : 640;
                    int h = uvcSize != null ? uvcSize.height : 480;
                    Bitmap bitmap = DataConvertUtils.NV21Data2Bitmap(frameBuffer, w, h, 0, 0, false);

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(0);
                        Bitmap cropBitmap = bitmap;
                        // Same centered 480 crop as saveImage but without rotation; a 640x480
                        // frame is cut from (80, 0), and smaller frames pass through uncropped.
                        if (bitmap.getWidth() >= photo_size && bitmap.getHeight() >= photo_size) {
                            cropBitmap = Bitmap.createBitmap(bitmap,
                                    (bitmap.getWidth() - photo_size) / 2,
                                    (bitmap.getHeight() - photo_size) / 2,
                                    photo_size, photo_size, matrix, true);
                            if (cropBitmap != bitmap) {
                                bitmap.recycle();
                            }
                        }
                        processedBitmap = cropBitmap;
                        success = true;
                    }
                } catch (OutOfMemoryError oom) {
                    Log.e("Camera2", "UVC 帧解码 OOM", oom);
                    success = false;
                } catch (Exception e) {
                    Log.e("Camera2", "UVC 帧处理异常", e);
                    success = false;
                }

                // The callback is taken and cleared before posting, so a later takePhoto can
                // install a new one without it being reported twice.
                final TakePhoteCallBack callback = takePhoteCallBack;
                takePhoteCallBack = null;
                final boolean ok = success && processedBitmap != null;
                final Bitmap result = processedBitmap;

                // 投递主线程回调结果，再按配置延时释放 UVC 或延后到下次拍照/onPause 释放
                uvcMainHandler.post(() -> {
                    if (callback != null) {
                        callback.result(ok, result);
                    }
                    // When autoReleaseUvcAfterMaterialCapture is true, release is scheduled after
                    // 80 ms plus UVC_NATIVE_RELEASE_DELAY_MS; otherwise the manager stays open,
                    // isCameraClosed turns true so the next takePhoto does not wait, and
                    // setupUVCCamera or onPause releases it later.
                    boolean releaseImmediately = UvcGlobalGate.autoReleaseUvcAfterMaterialCapture();
                    if (releaseImmediately) {
                        uvcMainHandler.postDelayed(this::closeUVCCamera, 80L);
                    } else {
                        synchronized (cameraCloseLock) {
                            isCameraClosed = true;
                            cameraCloseLock.notifyAll();
                        }
                        Log.d("Camera2", "material UVC(RK3588): 延后释放，直至下次拍照或 onPause");
                    }
                });
            }, 3);

            // PhotoUvcCaptureDelegate：8s 超时直接失败；其它：5s 超时后降级 Camera2
            final boolean materialUvc = isPhotoWorkflowDelegate();
            // Waits 8 s for the photo-workflow delegate and 5 s otherwise; if no frame won first,
            // it schedules UVC release and either posts a failure or reruns the shot with Camera2
            // on the UI thread. An interrupted sleep goes straight to the same check.
            new Thread(() -> {
                long timeoutMs = materialUvc ? 8000 : 5000;
                try {
                    Thread.sleep(timeoutMs);
                } catch (InterruptedException ignored) {}

                if (frameDelivered.compareAndSet(false, true)) {
                    Log.w("Camera2", "UVC 拍照超时(" + (materialUvc ? "8s" : "5s") + ")");
                    closeUVCCamera();
                    TakePhoteCallBack cb = takePhoteCallBack;
                    takePhoteCallBack = null;
                    if (cb == null) return;
                    if (materialUvc) {
                        uvcMainHandler.post(() -> cb.result(false, null));
                    } else if (isAdded() && getActivity() != null) {
                        // Put back because the Camera2 path reports its result through
                        // takePhoteCallBack.
                        takePhoteCallBack = cb;
                        requireActivity().runOnUiThread(() -> setupCamera(isFace));
                    }
                }
            }, "UVC-Timeout").start();

        } catch (Exception e) {
            Log.e("Camera2", "UVC 摄像头初始化异常", e);
            fallbackMaterialCaptureOrCamera2(isFace, "UVC 初始化异常: " + e.getMessage());
        }
    }

    /** 素材段结束后延迟释放 UVC。 */
    protected void closeMaterialUvcSession() {
        closeUVCCamera();
    }

    /**
     * 延迟释放 UVC。
     */
    protected synchronized void closeUVCCamera() {
        scheduleUvcRelease(UVC_NATIVE_RELEASE_DELAY_MS);
    }

    /**
     * Synchronized on the fragment like closeUVCCameraImmediate and the runnable's handoff, so the
     * two manager fields change together; the active manager becomes pending and the shared
     * runnable is reposted, removeCallbacks first so only the newest schedule runs it.
     */
    private synchronized void scheduleUvcRelease(long delayMs) {
        UvcGlobalGate.notifyReleaseScheduled(delayMs);
        uvcMainHandler.removeCallbacks(uvcDelayedReleaseRunnable);
        if (uvcCameraManager != null) {
            if (pendingUvcReleaseManager != null) {
                final UsbCameraManager stalePending = pendingUvcReleaseManager;
                pendingUvcReleaseManager = null;
                uvcMainHandler.postDelayed(() -> releaseUvcManagerQuiet(stalePending), delayMs);
            }
            pendingUvcReleaseManager = uvcCameraManager;
            uvcCameraManager = null;
            isUsingUVC = false;
            uvcMainHandler.postDelayed(uvcDelayedReleaseRunnable, delayMs);
            Log.d("Camera2", "UVC 计划 " + delayMs + "ms 后释放");
            return;
        }
        // With no active manager and nothing pending there is nothing to wait for, so waiters are
        // woken now; when a manager is pending, the runnable does this once it runs.
        if (pendingUvcReleaseManager == null) {
            isUsingUVC = false;
            isCameraClosed = true;
            synchronized (cameraCloseLock) {
                cameraCloseLock.notifyAll();
            }
        }
    }

    /**
     * Runs on the main thread; state is handed off and waiters woken under the fragment lock, and
     * releaseCameraHelper is called only after leaving it.
     */
    private final Runnable uvcDelayedReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            final UsbCameraManager toRelease;
            synchronized (Camera2NoPreviewFragment.this) {
                toRelease = pendingUvcReleaseManager;
                pendingUvcReleaseManager = null;
                isUsingUVC = false;
                isCameraClosed = true;
                synchronized (cameraCloseLock) {
                    cameraCloseLock.notifyAll();
                }
            }
            if (toRelease != null) {
                try {
                    toRelease.releaseCameraHelper();
                } catch (Exception e) {
                    Log.w("Camera2", "UVC releaseCameraHelper", e);
                }
                Log.d("Camera2", "UVC 摄像头已关闭（延迟释放完成）");
            }
            clearGlobalUvcHostIfSelf();
            UvcGlobalGate.notifyReleased();
        }
    };

    /**
     * Releases a pending manager that a newer schedule replaced; errors are logged and ignored.
     */
    private static void releaseUvcManagerQuiet(UsbCameraManager manager) {
        if (manager == null) return;
        try {
            manager.releaseCameraHelper();
        } catch (Exception e) {
            Log.w("Camera2", "releaseUvcManagerQuiet", e);
        }
    }

    /**
     * Evaluated once when the class loads: if hardware, board or model contains rk3588, compared
     * in lower case, the delay is 1200 ms, otherwise 350 ms; null fields count as empty.
     */
    private static long resolveUvcNativeReleaseDelayMs() {
        String hardware = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        String board = Build.BOARD != null ? Build.BOARD.toLowerCase() : "";
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase() : "";
        if (hardware.contains("rk3588") || board.contains("rk3588") || model.contains("rk3588")) {
            return 1200L;
        }
        return 350L;
    }

    /** 同步立即释放 UVC 资源（含待延迟释放的实例）。 */
    private synchronized void closeUVCCameraImmediate() {
        // Cancels the delayed run first so it cannot later release a manager freed here; both
        // managers are then released synchronously, each failure logged and ignored.
        uvcMainHandler.removeCallbacks(uvcDelayedReleaseRunnable);
        if (uvcCameraManager != null) {
            try {
                uvcCameraManager.releaseCameraHelper();
            } catch (Exception e) {
                Log.w("Camera2", "UVC releaseCameraHelper", e);
            }
            uvcCameraManager = null;
        }
        if (pendingUvcReleaseManager != null) {
            try {
                pendingUvcReleaseManager.releaseCameraHelper();
            } catch (Exception e) {
                Log.w("Camera2", "pending UVC releaseCameraHelper", e);
            }
            pendingUvcReleaseManager = null;
        }
        isUsingUVC = false;
        isCameraClosed = true;
        synchronized (cameraCloseLock) {
            cameraCloseLock.notifyAll();
        }
        Log.d("Camera2", "UVC 摄像头已立即关闭");
        clearGlobalUvcHostIfSelf();
        UvcGlobalGate.notifyReleased();
    }

    /**
     * 强制释放所有摄像头资源（UVC、Camera2等）
     */
    public void forceReleaseAllCameras() {
        // 立即关闭UVC相机
        closeUVCCameraImmediate();
        
        // 立即关闭Camera2相机
        closeCamera();
        
        // 标记已关闭并唤醒等待者
        isCameraClosed = true;
        // closeUVCCameraImmediate has already cleared isUsingUVC, so closeCamera takes the Camera2
        // path; waiters are woken here without waiting for onClosed.
        synchronized (cameraCloseLock) {
            cameraCloseLock.notifyAll();
        }
    }

    /** 清空两路拍照槽位并释放所有摄像头。 */
    protected void resetWeighingCapturePhotos(ImageView faceImageView, ImageView weightImageView) {
        // Both image slots lose their drawable and tag before the cameras are released.
        clearWeighingPhotoSlot(faceImageView);
        clearWeighingPhotoSlot(weightImageView);
        forceReleaseAllCameras();
    }

    private static void clearWeighingPhotoSlot(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(null);
        imageView.setTag(null);
    }

    /** 切换 tab 前释放当前全局 UVC 占用者 */
    public static void forceReleaseGlobalUvcForTabSwitch() {
        // Unlike forceReleaseOtherUvcHost, notifyReleased is sent even when no attached holder
        // exists.
        Camera2NoPreviewFragment host = null;
        synchronized (GLOBAL_UVC_HOST_LOCK) {
            if (sGlobalUvcHost != null) {
                host = sGlobalUvcHost.get();
            }
        }
        if (host != null && host.isAdded()) {
            host.forceReleaseAllCameras();
        }
        UvcGlobalGate.notifyReleased();
    }

    protected void takePhoto(TakePhoteCallBack takePhoteCallBackI, boolean isFaceCamera) {
        // The callback is stored before any thread switch; the work itself always runs on the main
        // thread, directly when already there, otherwise posted.
        takePhoteCallBack = takePhoteCallBackI;
        
        // 确保在主线程执行UI相关操作
        Runnable takePhotoTask = () -> {
            long startTime = System.currentTimeMillis();
            
            // A UVC release scheduled on this thread cannot run while it waits, so it runs now.
            if (uvcCameraManager == null && pendingUvcReleaseManager != null) {
                closeUVCCameraImmediate();
            }
            // 如果之前有相机打开，等待关闭完成
            synchronized (cameraCloseLock) {
                // Waits at most 4 s in total: after 1500 ms the next wait is 2500 ms. This is the
                // main thread, so only closes signalled from other threads, such as Camera2
                // onClosed or the UVC frame thread, can end it early; work posted to
                // uvcMainHandler cannot run until this returns.
                while (!isCameraClosed) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed >= 4000) {
                        Log.w("Camera2", "等待相机关闭超时(4000ms)，强制继续打开新相机");
                        break;
                    }
                    try {
                        cameraCloseLock.wait(4000 - elapsed);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the shot goes ahead without further
                        // waiting.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }

            // 检查是否需要使用UVC摄像头（在主线程设置）
            if (!isFaceCamera) {
                setupUVCCamera(isFaceCamera);
            } else {
                // 打开 Camera2 前先彻底释放残留的 UVC 句柄
                if (isUsingUVC || uvcCameraManager != null || pendingUvcReleaseManager != null) {
                    closeUVCCameraImmediate();
                }
                setupCamera(isFaceCamera);
            }
        };
        
        // 如果在主线程，直接执行；否则切换到主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            takePhotoTask.run();
        } else {
            uvcMainHandler.post(takePhotoTask);
        }
    }

}
