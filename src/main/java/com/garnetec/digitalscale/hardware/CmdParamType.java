/*
 * Lists the command kinds for the serial devices, scale commands first and camera commands after.
 * SerialportManager.trySend takes one per request, and CmdReceivedData.getCmdParamType returns one
 * so a listener can match a reply to its request.
 */
package com.garnetec.digitalscale.hardware;

public enum CmdParamType {
    SCALE_getWeight,
    SCALE_getAD,
    SCALE_getWrirteProtectClose,
    SCALE_getWrirteProtectOpen,
    SCALE_getClearpeel,
    SCALE_getCancalpeel,
    SCALE_resetAddess,
    SCALE_getCalibration,
    SCALE_getResetFactory,
    SCALE_weightCalibration,
    SCALE_setScaleBaudtate,
    SCALE_setScaleInterval,

    CAMERA_getVersion,
    CAMERA_getReset,
    CAMERA_takePhoto,
    CAMERA_getPhotoSize,
    CAMERA_getPhoto,
    CAMERA_cleanCache,
    CAMERA_setCompress,
    CAMERA_setTakePhotoSize,
    CAMERA_setCameraBaudrate,
}
