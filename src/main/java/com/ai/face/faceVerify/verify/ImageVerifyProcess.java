package com.ai.face.faceVerify.verify;

import android.graphics.Bitmap;

/**
 * 人证识别
 */
public final class ImageVerifyProcess extends FaceProcessor {

    /**
     * Keeps the highest score across the frames of one attempt, and starts again on the first frame
     * after a reset. A match is judged on the best frame, not the latest one.
     */
    public float bestScore = 0f;//采集图片时最高分数

    public ImageVerifyProcess(FaceProcessBuilder builder) {
        super(builder);
    }

    @Override
    public void onFaceReady(Bitmap rgbBitmap) {
        if (null == builder.getBaseBitmap()) {
            callBack.onFailed(-6, "No base Face image found");
            return;
        }

        // The timer and the best score start on the first frame that has a base bitmap.
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
            bestScore = 0f;
        }

        float newScore = faceComparator.compareFaces(builder.getBaseBitmap(), rgbBitmap);

        if (newScore > bestScore) {
            bestScore = newScore;
        }

        if (null != callBack) {
            //不要低于3秒
            if (bestScore > scoreLimit) {  //最高分数也要大于这个数才能识别通过
                if (!finished && livenessPassed) {
                    finished = true;
                    callBack.onVerifyMatched(true, bestScore, maxLivenessScore, alignedBitmap);
                }
            } else {
                // After 3210 ms without beating scoreLimit, failure is reported with the latest
                // score, not the best one.
                if (System.currentTimeMillis() - startTime > 3210) {
                    if (!finished) {
                        finished = true;
                        callBack.onVerifyMatched(false, newScore, maxLivenessScore, alignedBitmap);
                    }
                } else {
                    //继续检测，只是提示
                    callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_PROCESS);
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
