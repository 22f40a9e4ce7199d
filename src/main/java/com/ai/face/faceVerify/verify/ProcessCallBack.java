/*
 * Receiver for FaceProcessor's progress: subclasses must implement onProcessTips, while the
 * countdown, match and failure hooks default to doing nothing.
 */
package com.ai.face.faceVerify.verify;

import android.graphics.Bitmap;

abstract public class ProcessCallBack {
    //0~1
    public void onTimeCountDown(float percent){
    }

    abstract public void onProcessTips(int actionId);

    public void onVerifyMatched(boolean matched, float score, float limit, Bitmap baseBitmap) {
    }

    public void onFailed(int code, String message) {
    }
}
