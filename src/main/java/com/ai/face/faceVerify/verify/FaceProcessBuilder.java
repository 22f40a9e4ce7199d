/*
 * Holds the settings for one face verification session: the base face bitmap to compare against,
 * the match and silent-liveness thresholds, liveness options, timeout, license key, overlay and
 * result callback. The nested Builder starts from defaults, each setter stores one value and
 * returns the Builder, and create() copies everything into this object.
 * FaceVerifyUtils.setDetectorParams reads it through the getters, hands it to the verification
 * processor, shows tips for out-of-range values and may rewrite the motion step size, the only
 * field here that is not final and has a setter.
 */
package com.ai.face.faceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;

import com.ai.face.faceVerify.graphic.FaceTipsOverlay;
import com.ai.face.faceVerify.verify.liveness.LivenessDetectionMode;
import com.ai.face.faceVerify.verify.liveness.LivenessType;

/*
 *人脸识别后的后续处理逻辑
* */

@SuppressWarnings("unused")
public class FaceProcessBuilder {
    // 设置回调，获取识别验证结果分数
    public final ProcessCallBack processCallBack;

    //人脸库图片
    public final Bitmap baseBitmap;

    //人脸相似度阈值
    public final float threshold;

    //人脸GraphicOverlay 覆盖层 ，负责更新界面提示状态
    public final FaceTipsOverlay graphicOverlay;

    public final Context context;

    //除了单目RGB活体检测外 ，需要的其他活体动作，眨眼睛，摇头，叩首
    public final int exceptMotionLivelessType;

    public final LivenessType livenessType;


    public final String license; //算法授权Key

    // 活体检测模式
    public final LivenessDetectionMode livenessDetectionMode;

    /**
     * Values below 9 or above 22 make setDetectorParams show a tip but are kept as given; the
     * default 20 lies inside that range.
     */
    public final int verifyTimeOut;

    /**
     * Values outside 0.8 to 0.99 only trigger a tip in setDetectorParams; the default 0.88 lies
     * inside.
     */
    public final float silentLivenessThreshold;


    // 活体检测做几个动作，默认是2个，最大是2
    public int motionLivenessStepSize;


    public final boolean livenessWithIR;  //是否需要NIR 活体

    /**
     * Copies each Builder value once, so later setter calls on the Builder do not affect an object
     * already created; the Bitmap, overlay, callback and Context references are shared.
     */
    public FaceProcessBuilder(Builder builder) {
        this.context = builder.context;
        this.graphicOverlay = builder.graphicOverlay;
        this.livenessDetectionMode = builder.livenessDetectionMode;

        this.baseBitmap = builder.baseBitmap;
        this.processCallBack = builder.processCallBack;
        this.threshold = builder.threshold;

        this.exceptMotionLivelessType = builder.exceptMotionLivelessType;
        this.verifyTimeOut = builder.verifyTimeOut;
        this.motionLivenessStepSize = builder.motionLivenessStepSize;

        this.silentLivenessThreshold = builder.silentLivenessThreshold;
        this.livenessType = builder.livenessType;

        this.livenessWithIR = builder.livenessWithIR;
        this.license = builder.license;
    }

    public int getMotionLivenessStepSize() {
        return motionLivenessStepSize;
    }


    public Context getContext() {
        return context;
    }

    public float getSilentLivenessThreshold() {
        return silentLivenessThreshold;
    }

    public FaceTipsOverlay getGraphicOverlay() {
        return graphicOverlay;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }


    public int getExceptMotionLivelessType() {
        return exceptMotionLivelessType;
    }

    public LivenessType getLivenessType() {
        return livenessType;
    }

    public String getLicense() {
        return license;
    }

    public float getThreshold() {
        return threshold;
    }

    public LivenessDetectionMode getLivenessDetectionMode() {
        return livenessDetectionMode;
    }


    public int getVerifyTimeOut(){
        return verifyTimeOut;
    }


    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public void setMotionLivenessStepSize(int stepSize) {
        this.motionLivenessStepSize = stepSize;
    }


    public static class Builder {
        private Context context;

        private String license;
        /**
         * Match threshold default; setDetectorParams shows a tip when the value is above 0.95 or
         * below 0.80 but still uses it.
         */
        private float threshold = 0.85f;
        private int exceptMotionLivelessType = -1;

        private LivenessDetectionMode livenessDetectionMode = LivenessDetectionMode.FAST;

        private Bitmap baseBitmap;
        private ProcessCallBack processCallBack;
        private FaceTipsOverlay graphicOverlay;

        private int verifyTimeOut = 20;
        private int motionLivenessStepSize = 2;

        private float silentLivenessThreshold = 0.88f;  //静默活体检测，默认阈值

        /**
         * Left null unless setLivenessType is called.
         */
        private LivenessType livenessType;
        private boolean livenessWithIR = false;  //默认不需要IR活体检测



        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置处理回调
         */
        public Builder setProcessCallBack(ProcessCallBack callback) {
            this.processCallBack = callback;
            return this;
        }

        public Builder setLicenseKey(String key) {
            this.license = key;
            return this;
        }


        public Builder setLivenessType(LivenessType livenessType) {
            this.livenessType = livenessType;
            return this;
        }

        public Builder setBaseBitmap(Bitmap baseBitmap) {
            this.baseBitmap = baseBitmap;
            return this;
        }


        public Builder setGraphicOverlay(FaceTipsOverlay itemOverlay) {
            this.graphicOverlay = itemOverlay;
            return this;
        }


        public Builder setVerifyTimeOut(int verifyTimeOut) {
            this.verifyTimeOut = verifyTimeOut;
            return this;
        }


        /**
         * 指定人脸验证需要的活体动作类型
         */
        public Builder setExceptMotionLivelessType(int livenessType) {
            this.exceptMotionLivelessType = livenessType;
            return this;
        }

        /**
         * 指定活体方法
         */
        public Builder setLivenessDetectionMode(LivenessDetectionMode mode) {
            this.livenessDetectionMode = mode;
            return this;
        }


        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setSilentLivenessThreshold(float threshold) {
            this.silentLivenessThreshold = threshold;
            return this;
        }

        public Builder setMotionLivenessStepSize(int stepSize) {
            this.motionLivenessStepSize = stepSize;
            return this;
        }


        /**
         * Nothing is checked here; range tips and the missing-bitmap tip come later in
         * FaceVerifyUtils.setDetectorParams.
         */
        public FaceProcessBuilder create() {
            return new FaceProcessBuilder(this);
        }
    }

}
