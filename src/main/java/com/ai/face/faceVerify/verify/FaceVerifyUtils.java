/*
 * Front end for face verification: setDetectorParams builds an ImageVerifyProcess from a
 * FaceProcessBuilder, checks the license and settings, and starts a quality check of the base
 * bitmap. The goVerify methods then pass CameraX frames, single bitmaps or RGB and IR bitmap pairs
 * to that processor, while retryVerify, pauseProcess and destroyProcess reset, pause or release
 * it. The processor is held in one field and created only in setDetectorParams, so that call must
 * come first; the goVerify methods log an error and return when it has not happened.
 */
package com.ai.face.faceVerify.verify;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ImageProxy;

import com.ai.face.base.baseImage.FaceAIUtils;
import com.ai.face.lib.R;
import com.ndk.face.FaceAIModelInterface;

/**
 * 人脸识别验证工具，处理视频帧数据 或者 bitmap
 */
@SuppressWarnings("unused")
public class FaceVerifyUtils {
    //处理器
    private FaceProcessor process;

    /**
     * 图片类型
     */
    public enum BitmapType {
        IR, RGB
    }

    /**
     * 销毁处理器
     */
    public void destroyProcess() {
        // Does nothing if setDetectorParams was never called.
        if (null != process) process.release();
    }

    /**
     * 单目静默活体+人脸识别对比
     */
    @Deprecated
    public void goVerify(ImageProxy imageProxy, int rotationDegrees) {
        if (null == process) {
            Log.e("AI", "没有初始化，init failed\u3002please call faceDetectorUtils.setDetectorParams()");
            return;
        }

        // 分辨率检查，目前不做处理
        if (null != imageProxy && imageProxy.getHeight() <= 1280) {
            imageProxy.getWidth();
        }
        process.onImageProxy(imageProxy, rotationDegrees);
    }

    /**
     * 单目静默活体+人脸识别对比  bitmap 输入
     */
    public void goVerifyWithBitmap(Bitmap rgbBitmap) { 
        if (null == process) { 
            Log.e("AI", "没有初始化，init failed\u3002please call faceDetectorUtils.setDetectorParams()");
            return;
        }

        process.onBitmap(rgbBitmap); 
    }

    /**
     * IR+RGB静默活体+人脸识别对比
     */
    public void goVerifyWithIR(Bitmap rgbBitmap, Bitmap irBitmap) {
        if (null == process) {
            Log.e("AI", "没有初始化，init failed,please call faceDetectorUtils.setDetectorParams()");
            return;
        }

        // 分辨率和宽高检查，目前不做处理
        if (rgbBitmap.getHeight() <= 1280) {
            rgbBitmap.getWidth();
        }

        if (irBitmap != null && irBitmap.getHeight() <= 1280) {
            irBitmap.getWidth();
        }

        if (irBitmap != null && irBitmap.getWidth() == rgbBitmap.getWidth()) {
            irBitmap.getHeight();
            rgbBitmap.getHeight();
        }

        // A missing IR frame reaches the processor, which sends IR_IMAGE_NULL.
        process.processBitmapPair(irBitmap, rgbBitmap);
    }


    /**
     * CameraX 图片格式
     */
    public void goVerifyWithImageProxy(ImageProxy imageProxy, int rotationDegrees) {
        // Delegates to the deprecated goVerify, so both entry points share the same null check and
        // frame handling.
        goVerify(imageProxy, rotationDegrees);
    }


    /**
     * 重新开始重新恢复
     */
    public void retryVerify() {
        process.reset();
    }

    /**
     * 暂停处理
     */
    public void pauseProcess() {
        process.handleNoFace();
    }

    /**
     * 初始化识别参数
     */
    public void setDetectorParams(FaceProcessBuilder builder) {
        // The processor is built before any check below, so each warning only informs the user;
        // none stops setup, and a null base bitmap still reaches the processor and the quality
        // check.
        process = new ImageVerifyProcess(builder);

        FaceAIModelInterface.checkLicense(builder.getLicense());

        if (builder.getThreshold() > 0.95f || builder.getThreshold() < 0.80f) {
            Toast.makeText(builder.getContext(), R.string.threshold_scope_tips, Toast.LENGTH_LONG).show();
        }

        if (builder.getSilentLivenessThreshold() > 0.99f || builder.getSilentLivenessThreshold() < 0.8f) {
            Toast.makeText(builder.getContext(), R.string.silent_threshold_scope_tips, Toast.LENGTH_LONG).show();
        }

        if (builder.getMotionLivenessStepSize() > 2 || builder.getMotionLivenessStepSize() < 0) {
            // Only this setting is corrected: the 0 is written into the same builder object the
            // processor already holds.
            builder.setMotionLivenessStepSize(0);
            Toast.makeText(builder.getContext(), R.string.liveness_step_size, Toast.LENGTH_LONG).show();
        }

        // Timeouts from 9 to 22 pass quietly; a value outside either end shows the same tip.
        if (builder.getVerifyTimeOut() > 22) {
            Toast.makeText(builder.getContext(), R.string.timeout_scope_tips, Toast.LENGTH_LONG).show();
        }

        if (builder.getVerifyTimeOut() < 9) {
            Toast.makeText(builder.getContext(), R.string.timeout_scope_tips, Toast.LENGTH_LONG).show();
        }

        if (builder.getBaseBitmap() == null) {
            Toast.makeText(builder.getContext(), R.string.no_base_face_bitmap, Toast.LENGTH_LONG).show();
        }

        //检测底图质量
        FaceAIUtils.Companion.getInstance((Application) builder.getContext().getApplicationContext()).checkFaceQuality(builder.getBaseBitmap(), new FaceAIUtils.Callback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {

                    }

                    @Override
                    public void onFailed(String reason, int detectBaseBitmapErrCode) {
                        builder.getProcessCallBack().onFailed(detectBaseBitmapErrCode, reason);
                    }
                }
        );


        Log.e("FaceAISDK", "\n\n");
        Log.e("FaceAISDK", "关于 About FaceAISDK：https://sdk.example/about");
        Log.e("FaceAISDK", "\n\n");
    }


}
