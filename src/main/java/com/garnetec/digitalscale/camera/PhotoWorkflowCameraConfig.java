/*
 * Decides which camera the photo workflow uses, how its type is labelled and how a stored type is
 * normalized. Only the value 1 selects the built-in back camera; every other number, and a null
 * configuration, picks the external UVC material camera.
 */
package com.garnetec.digitalscale.camera;

import com.garnetec.digitalscale.application.AppConfiguration;

/**
 * 拍照管理流程摄像头配置
 * 默认使用外接物料摄像头（UVC）
 */
public final class PhotoWorkflowCameraConfig {

    public static final int CAMERA_UVC_MATERIAL = 0;
    public static final int CAMERA_BUILTIN_BACK = 1;

    private PhotoWorkflowCameraConfig() {
    }

    public static boolean useUvcMaterialCamera(AppConfiguration config) {
        if (config == null) {
            return true;
        }
        return config.getPhotoWorkflowCameraType() != CAMERA_BUILTIN_BACK;
    }

    public static String getTypeLabel(int type) {
        if (type == CAMERA_BUILTIN_BACK) {
            return "平板自带摄像头";
        }
        return "外接物料摄像头(UVC)";
    }

    /**
     * 规范化拍照流程摄像头类型，非法或缺失时默认外接物料摄像头。
     */
    public static int normalizeType(int type) {
        return type == CAMERA_BUILTIN_BACK ? CAMERA_BUILTIN_BACK : CAMERA_UVC_MATERIAL;
    }
}
