/*
 * Runs face verification on a stream of frames. Each frame (an ImageProxy, a Bitmap, or an RGB/IR
 * pair) first passes a gate for timeout, finished, busy and repeated empty frames. processFrame
 * then picks the most confident face, checks its size, may start a background anti-spoofing pass,
 * and rescales and crops the face. The crop goes to the subclass through onFaceReady, or for
 * motion liveness to ML Kit, whose results reach handleFaces; that method checks the random action
 * sequence step by step and advances actionIndex. reset, called by the constructor, sets up the
 * detector, engine and countdown for the liveness type.
 */
package com.ai.face.faceVerify.verify;

import detection.DetectedFace;
import detection.FaceAlignUtils;
import detection.FaceLocator;
import embedding.FaceEmbedder;
import face.verify.FaceVerifier;
import app.liveness.LivenessActionChecker;
import analytics.AnalyticsLogger;
import imageprocessing.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ImageProxy;

import com.ai.face.base.utils.DataConvertUtils;
import com.ai.face.faceVerify.graphic.FaceGraphic;
import com.ai.face.faceVerify.graphic.FaceTipsOverlay;
import com.ai.face.faceVerify.verify.liveness.LivenessDetectionMode;
import com.ai.face.faceVerify.verify.liveness.LivenessType;
import com.ai.face.lib.R;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.silent.engine.AntiSpoofingEngine;
import com.silent.engine.FaceBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Subclasses supply onFaceReady, which receives the cropped face. All state is in public fields
 * shared by the frame path, the ML Kit callback and the anti-spoofing thread.
 */
abstract public class FaceProcessor {

    /**
     * ML Kit client for the motion steps. It is null until initFaceDetector runs and is set back
     * to null once every action is done, which turns detectFaces into a no-op.
     */
    public FaceDetector faceDetector;

    public Context context;
    public FaceProcessBuilder builder;
    /**
     * True while handleFaces evaluates a result, so an overlapping ML Kit callback returns at
     * once.
     */
    public boolean processing = false;

    //乱序动作提示
    public final int[] actionSequence = new int[2];
    /**
     * True once the prompt for the current action has been sent; it is cleared on each match so
     * the next action is prompted exactly once.
     */
    public boolean tipSent = false;

    /**
     * Set true by reset for NONE, SILENT and IR. processFrame sets it after the last action when
     * no base bitmap is configured, so ALIVE_CHECK_DONE is reported once.
     */
    public boolean livenessDone = false;

    /**
     * Static, so the 2500 ms that reset assigns for IR types stays in effect for every instance
     * created afterwards.
     */
    public static long livenessTimeoutMs = 1900L;

    //保留生物检测过程的人脸
    public final List faceSamples = new ArrayList<>();

    /**
     * Position in actionSequence; once it exceeds actionCount - 1, all actions are done.
     */
    public int actionIndex = 0;
    /**
     * Time the final action matched; processFrame waits until 2000 ms past it before calling
     * onFaceReady.
     */
    public long okTime = 0;
    /**
     * Time of the last matched action; handleFaces skips checks for 1000 ms after it. Zero means
     * nothing has matched yet.
     */
    public long lastFaceTime = 0;
    public FaceTipsOverlay tipsOverlay;
    public ProcessCallBack callBack;
    public LivenessType livenessType = LivenessType.NONE;
    public int actionCount = 2;
    /**
     * Counts empty frames only after noFaceSince is set. Once it is above 1, every entry point
     * drops frames until reset.
     */
    public int noFaceCount = 0;
    /**
     * Set by the countdown's onFinish; the entry points then ignore frames.
     */
    public boolean timedOut = false;
    public FaceGraphic faceGraphic;
    /**
     * Time of the first frame with exactly one face. While it is zero, empty frames are not
     * counted.
     */
    public long noFaceSince = 0;
    public boolean finished = false;
    public long startTime = 0;
    public CountDownTimer countDownTimer;

    /**
     * Latest frame after rescaling by the detected face's scale, before cropping.
     */
    public Bitmap alignedBitmap;

    /**
     * Held true while processFrame runs, so frames arriving meanwhile are dropped rather than
     * queued.
     */
    public boolean detecting = false;
    public FaceLocator faceLocator;
    public FaceEmbedder faceComparator;
    /**
     * Overwritten with builder.getThreshold() in the constructor.
     */
    public float scoreLimit = 8.5F;

    //交互式动作生成
    public final void generateActionSequence() {

        Random random = new Random();

        // Values run 1 to 5, the five action constants in VerifyStatus.ALIVE_DETECT_TYPE_ENUM. (x
        // + 1) % 5 + 1 moves two places around that ring (4 becomes 1, 5 becomes 2), which shifts
        // a value off the builder's excluded action.
        if (actionCount == 1) {
            actionSequence[0] = random.nextInt(5) + 1;
            if (actionSequence[0] == builder.getExceptMotionLivelessType()) {
                actionSequence[0] = (actionSequence[0] + 1) % 5 + 1;
            }
        } else {
            actionSequence[0] = random.nextInt(5) + 1;
            if (actionSequence[0] == builder.getExceptMotionLivelessType()) {
                actionSequence[0] = (actionSequence[0] + 1) % 5 + 1;
            }
            // The second action is the first moved two places, and moved two more only if
            // excluded, so it never equals the first. For example, first 2 gives 4, and if 4 is
            // excluded it becomes 1.
            actionSequence[1] = (actionSequence[0] + 1) % 5 + 1;
            if (actionSequence[1] == builder.getExceptMotionLivelessType()) {
                actionSequence[1] = (actionSequence[1] + 1) % 5 + 1;
            }
        }
    }

    /**
     * Cancels the countdown so no late timeout tip fires, and destroys the anti-spoofing engine
     * that reset created.
     */
    public void release () {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (antiSpoofingEngine != null) {
            antiSpoofingEngine.destroy();
        }
    }

    public abstract void onFaceReady(Bitmap bitmap);

    /**
     * Copies the settings from the builder and loads the face locator and embedder from assets. It
     * then calls reset, which needs context, livenessType and callBack already set.
     */
    public FaceProcessor(FaceProcessBuilder builder) {
        this.builder = builder;
        this.tipsOverlay = builder.getGraphicOverlay();
        this.context = builder.getContext();
        this.livenessType = builder.getLivenessType();
        this.actionCount = builder.getMotionLivenessStepSize();
        this.callBack = builder.getProcessCallBack();
        this.scoreLimit = builder.getThreshold();
        try {
            faceLocator = new FaceLocator(context.getAssets());
            faceComparator = new FaceEmbedder(context.getAssets());
        } catch (IOException e) {
            e.printStackTrace();
        }
        reset();
    }

    /**
     * Draws a fresh action sequence, then builds the ML Kit client: FAST mode selects fast
     * performance and any other mode selects accurate. Landmarks, classification and contours are
     * enabled for the action checks, and faces narrower than half the image width are ignored.
     */
    public final void initFaceDetector() {
        generateActionSequence();
        int detectMode = builder.getLivenessDetectionMode().equals(LivenessDetectionMode.FAST) ?
                FaceDetectorOptions.PERFORMANCE_MODE_FAST : FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE;
        FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                .setPerformanceMode(detectMode)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .setMinFaceSize(0.5F)
                .build();
        faceDetector = FaceDetection.getClient(options);
    }

    //连续界面未检测到人脸，提示
    public void handleNoFace() {
        // Acts only after a face has been seen (noFaceSince set); it then sends NO_FACE_REPEATEDLY
        // and stops the countdown.
        if (noFaceSince > 0L) {
            if (callBack != null) {
                callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.NO_FACE_REPEATEDLY);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }
    }

    /**
     * Restores per-attempt state and sets up the liveness type. NONE counts as done and passed
     * with score 1. MOTION counts as passed for the silent check and needs only the actions.
     * SILENT and IR build the anti-spoofing engine and need no actions, and the two combined types
     * need both. Each call builds a new engine for those types.
     */
    public void reset() {
        finished = false;
        timedOut = false;
        actionIndex = 0;
        startTime = 0L;
        noFaceSince = 0L;
        noFaceCount = 0;
        maxLivenessScore = 0.1F;
        detecting = false;
        tipSent = false;
        livenessPassed = false;

        // Only types with motion steps get a timeout; SILENT and IR run without one.
        if (livenessType.equals(LivenessType.MOTION) || livenessType.equals(LivenessType.IR_MOTION) || livenessType.equals(LivenessType.SILENT_MOTION)) {
            startCountDown(builder.getVerifyTimeOut());
        }
        FaceVerifier.getInstance(context).checkLicense(context,false, livenessType);
        switch (livenessType) {
            case NONE:
                livenessDone = true;
                livenessPassed = true;
                maxLivenessScore = 1f;
                break;
            case MOTION:
                livenessPassed = true;
                initFaceDetector();
                break;
            case SILENT:
                antiSpoofingEngine = new AntiSpoofingEngine(context.getAssets());
                antiSpoofReady = antiSpoofingEngine.init();
                livenessRunning = false;
                livenessDone = true;
                break;
            case SILENT_MOTION:
                antiSpoofingEngine = new AntiSpoofingEngine(context.getAssets());
                antiSpoofReady = antiSpoofingEngine.init();
                livenessRunning = false;
                initFaceDetector();
                break;
            case IR:
                antiSpoofingEngine = new AntiSpoofingEngine(context.getAssets());
                antiSpoofReady = antiSpoofingEngine.init();
                livenessRunning = false;
                livenessDone = true;
                livenessTimeoutMs = 2500L;
                break;
            case IR_MOTION:
                antiSpoofingEngine = new AntiSpoofingEngine(context.getAssets());
                antiSpoofReady = antiSpoofingEngine.init();
                livenessRunning = false;
                initFaceDetector();
                livenessTimeoutMs = 2500L;
                break;
        }


    }

    /**
     * Ticks every 100 ms with the fraction of time left: with a 30 s timeout and 15 s left, 15000
     * / 30000 gives 0.5. When a callback is set, onFinish reports 1.0, sends ACTION_TIME_OUT and
     * sets timedOut, which makes the entry points drop frames.
     */
    public final void startCountDown(long timeOutSeconds) {

        long millisInFuture = timeOutSeconds * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                float progress = (float) millisUntilFinished / millisInFuture;
                callBack.onTimeCountDown(progress);
            }

            @Override
            public void onFinish() {
                if (callBack != null) {
                    callBack.onTimeCountDown(1.0F);
                    callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_TIME_OUT);
                    timedOut = true;
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * True while a background anti-spoofing pass runs, so at most one runs at a time; it is
     * volatile because the worker thread clears it.
     */
    public volatile boolean livenessRunning = false;
    public AntiSpoofingEngine antiSpoofingEngine;
    public boolean antiSpoofReady = false;

    /**
     * Set by the anti-spoofing thread once the best score exceeds the builder's silent threshold;
     * no further passes start after that.
     */
    public volatile boolean livenessPassed = false;
    /**
     * Highest anti-spoofing score seen this attempt. It starts at 0.1, and reset sets it to 1 for
     * NONE.
     */
    public float maxLivenessScore = 0.1F;

    /**
     * Runs on the caller's thread. It sleeps 500 ms after a too-small or too-large tip, which
     * slows how often those tips repeat.
     */
    public final void processFrame(Bitmap irBitmap, Bitmap bitmap) throws InterruptedException {

        if (bitmap == null) {
            // Posted to the main looper so the toast shows on the UI thread, whichever thread
            // delivered the frame.
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, R.string.keep_face_visible, Toast.LENGTH_SHORT).show();
            });
            return;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Vector<DetectedFace> faces = faceLocator.detectFaces(bitmap, 100);
        if (faces.isEmpty()) {
            // The first counted empty frame gives ACTION_NO_FACE. The second pushes noFaceCount to
            // 2, which switches the tip to NO_FACE_REPEATEDLY and stops the countdown.
            if (noFaceSince > 0) {
                noFaceCount++;
            }
            if (callBack != null) {
                if (noFaceCount > 1) {
                    callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.NO_FACE_REPEATEDLY);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_FACE);
                }
            }
            return;
        } else {
            // The no-face clock starts only from a frame with exactly one face.
            if (faces.size() <= 1 && noFaceSince == 0L) {
                noFaceSince = System.currentTimeMillis();
            }
        }

        // 选出置信度最高的人脸
        DetectedFace detectedFace = faces.get(0);
        // When confidences tie, the earlier face is kept.
        for (DetectedFace item : faces) {
            if (item.getConfidence() > detectedFace.getConfidence()) {
                detectedFace = item;
            }
        }

        Rect faceBox = detectedFace.getBoundingBox();
        int boxW = faceBox.right - faceBox.left;
        int minSize = Math.min(w, h);

        // Face width must be at least 144 px and between 30% and 65% of the shorter frame side.
        // For a 640x480 frame, 480 * 3 / 10 = 144 and 480 * 13 / 20 = 312, so widths 144 to 312
        // pass; integer division rounds each bound down.
        if (boxW < minSize * 3 / 10 || boxW < 144) {
            callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.FACE_TOO_SMALL);
            Thread.sleep(500);
            return;
        } else if (boxW > minSize * 13 / 20) {
            callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.FACE_TOO_LARGE);
            Thread.sleep(500);
            return;
        } else {
            callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.FACE_SIZE_FIT);
        }

        // For IR types, a missing IR bitmap or an IR frame without a face only produces a tip; the
        // RGB face is still processed.
        if (livenessType.equals(LivenessType.IR) || livenessType.equals(LivenessType.IR_MOTION)) {
            if (irBitmap == null) {
                callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.IR_IMAGE_NULL);
            } else {

                Vector<DetectedFace> irFaces = faceLocator.detectFaces(irBitmap, 100);
                if (irFaces.isEmpty()) {
                    if (!faces.isEmpty()) {
                        callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.IR_IMAGE_NO_FACE_BUT_RGB_HAVE);
                    }
                } else {
                    // 选出置信度最高的人脸
                    DetectedFace irFace = irFaces.get(0);
                    for (DetectedFace item : irFaces) {
                        if (item.getConfidence() > irFace.getConfidence()) {
                            irFace = item;
                        }
                    }
                    detectedFace.getBoundingBox();
                }
            }
        }

        // Starts the asynchronous anti-spoofing pass on the unscaled frame, with the face box in
        // that frame's coordinates. Its outcome lands in livenessPassed later, not during this
        // call.
        if (livenessType.equals(LivenessType.SILENT) || livenessType.equals(LivenessType.IR) || livenessType.equals(LivenessType.IR_MOTION) || livenessType.equals(LivenessType.SILENT_MOTION)) {
            //使用时开启线程运行
            runLivenessCheck(bitmap, w, h, faceBox);
        }
        // Detection is repeated on the rescaled frame, and the crop is taken from that image.
        bitmap = FaceAlignUtils.scaleBitmap(bitmap, detectedFace.scale);
        this.alignedBitmap = bitmap;
        Vector<DetectedFace> alignedFaces = faceLocator.detectFaces(bitmap, 144);
        if (alignedFaces.isEmpty()) {
            AnalyticsLogger.logEvent("AI", String.valueOf(R.string.face_detect_failed_after_align));
            return;
        }

        DetectedFace alignedFace = alignedFaces.get(0);
        // normalize and scaleTo(w, h) convert the box to the original frame size before it is used
        // for cropping.
        alignedFace.normalize();
        alignedFace.scaleTo(w, h);
        Rect cropBox = alignedFace.getBoundingBox();
        bitmap = ImageUtils.cropBitmap(bitmap, cropBox);
        if (livenessType.equals(LivenessType.SILENT_MOTION) ||livenessType.equals(LivenessType.IR_MOTION) ||livenessType.equals(LivenessType.MOTION)) {

            // All actions are done, so the ML Kit path and the timer stop. Without a base bitmap
            // the attempt ends at liveness and reports ALIVE_CHECK_DONE once. With one, each later
            // frame from 2000 ms after the last action goes to onFaceReady.
            if (actionIndex > (actionCount - 1)) {
                faceDetector = null;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (builder.getBaseBitmap() == null) {
                    if (!livenessDone) {
                        callBack.onProcessTips(VerifyStatus.ALIVE_DETECT_TYPE_ENUM.ALIVE_CHECK_DONE);
                        livenessDone = true;
                    }
                    return;
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime > (okTime + 2000)) {
                    onFaceReady(bitmap);
                }
            } else {
                // Actions remain: the cropped face goes to ML Kit, and its result is handled later
                // in handleFaces.
                detectFaces(bitmap);
            }
        } else {
            // Non-motion types reach onFaceReady on every frame that passes the size and
            // re-detection checks.
            onFaceReady(bitmap);
        }
    }

    //人脸检测
    public final void detectFaces(Bitmap alignedBitmap) {

        if (faceDetector == null) {
            return;
        }

        // Rotation is passed as 0, so the bitmap must already be upright.
        InputImage inputImage = InputImage.fromBitmap(alignedBitmap, 0);
        faceDetector.process(inputImage)
                .addOnSuccessListener(this::handleFaces)
                .addOnFailureListener(e -> {
                    if (callBack != null) {
                        callBack.onProcessTips(VerifyStatus.ALIVE_DETECT_TYPE_ENUM.INIT_ALIVE_ERROR);
                    }
                    AnalyticsLogger.logMetric("AI", e.getMessage());
                });
    }


    /**
     * Entry point for paired IR and RGB frames. Like the other two entry points, it drops the
     * frame when timed out, finished, busy, or after repeated empty frames.
     */
    public void processBitmapPair(Bitmap irBitmap, Bitmap bitmap) {
        if (timedOut || finished || detecting) {
            return;
        }
        if (noFaceCount > 1) {
            return;
        }
        detecting = true;
        try {
            processFrame(irBitmap, bitmap);
        } catch (Exception e) {
            Log.e("process error", e.toString());
        }
        detecting = false;
    }

    /**
     * Converts the camera frame with the given rotation before processing; no IR image is
     * available on this path.
     */
    public void onImageProxy(ImageProxy imageProxy, int rotationDegrees) {

        if (timedOut || finished || detecting) {
            return;
        }
        if (noFaceCount > 1) {
            return;
        }

        detecting = true;
        Bitmap bitmap = DataConvertUtils.imageProxy2Bitmap(imageProxy, rotationDegrees,false);

        try {
            processFrame(null, bitmap);
        } catch (Exception e) {
            Log.e("process error", e.toString());
        }
        detecting = false;
    }

    public void onBitmap(Bitmap bitmap) {
        if (timedOut || finished || detecting) {
            return;
        }
        if (noFaceCount > 1) {
            return;
        }
        detecting = true;

        try {
            processFrame(null, bitmap);
        } catch (Exception e) {
            Log.e("process error", e.toString());
        }
        detecting = false;
    }


    /**
     * Checks one ML Kit result against the current action. After the last action it only repeats
     * ACTION_OK. After each match, at least 1000 ms must pass before the next action can be
     * checked.
     */
    public final void handleFaces(List<Face> faces) {

        if (faces.isEmpty()) {
            return;
        }
        if (actionIndex > (actionCount - 1)) {
            if (callBack != null) {
                callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_OK);
                return;
            }
        }
        if (processing) {
            return;
        }
        processing = true;

        // Several faces only produce a toast; the first ML Kit face is still used.
        if (faces.size() > 1) {
            Toast.makeText(context, R.string.too_much_faces_tips, Toast.LENGTH_SHORT).show();
        }
        Face face = faces.get(0);

        // Redraws the overlay with the current face; the FaceGraphic is created once and reused.
        if (tipsOverlay != null) {
            if (faceGraphic == null) {
                faceGraphic = new FaceGraphic(tipsOverlay);
            }
            tipsOverlay.clear();
            tipsOverlay.add(faceGraphic);
            faceGraphic.setFace(face);
        }

        int tip = actionSequence[actionIndex];

        if (!tipSent) {
            if (callBack != null) {
                callBack.onProcessTips(tip);
                tipSent = true;
            }
        }

        boolean matched;
        // With no match yet, the face is checked at once; otherwise only after 1000 ms since the
        // last match. Results inside that window return early and release processing.
        if (lastFaceTime == 0) {
            matched = LivenessActionChecker.checkLivenessAction(tip, face, faceSamples, builder.getLivenessDetectionMode());
        } else if (System.currentTimeMillis() > (lastFaceTime + 1000)) {
            matched = LivenessActionChecker.checkLivenessAction(tip, face, faceSamples, builder.getLivenessDetectionMode());
        } else {
            processing = false;
            return;
        }

        // faceSamples was handed to the checker; clearing it on a match gives each action an empty
        // list to start from.
        if (matched) {
            lastFaceTime = System.currentTimeMillis();
            actionIndex++;
            tipSent = false;
            faceSamples.clear();
            // The last action matched: report ACTION_OK and record okTime for processFrame's 2000
            // ms wait. The vibration pattern waits 100 ms, vibrates 200, pauses 100 and vibrates
            // 200; -1 means no repeat.
            if (actionIndex > (actionCount - 1)) {
                if (callBack != null) {
                    callBack.onProcessTips(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_OK);
                    okTime = System.currentTimeMillis();

                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {100, 200, 100, 200};
                    vibrator.vibrate(pattern, -1);
                }
            }
        }
        processing = false;
    }

    /**
     * For silent and IR types, runs the anti-spoofing engine on a new thread when the engine
     * initialised, no pass is running and liveness hasn't passed. The frame is converted to RGB
     * bytes and scored with the face box, and the best score is kept. Liveness passes once that
     * score exceeds builder.getSilentLivenessThreshold(). Errors are swallowed, and
     * livenessRunning is cleared in finally so a later frame can start another pass.
     */
    public void runLivenessCheck(Bitmap bitmap, int w, int h, Rect faceBox) {
        if (!(livenessType.equals(LivenessType.SILENT) || livenessType.equals(LivenessType.IR) || livenessType.equals(LivenessType.IR_MOTION) || livenessType.equals(LivenessType.SILENT_MOTION))) {
            return;
        }

        if (antiSpoofReady && !livenessRunning && !livenessPassed) {
            livenessRunning = true;
            new Thread(() -> {
                try {
                    FaceBox box = new FaceBox(faceBox.left, faceBox.top, faceBox.right, faceBox.bottom, 0);
                    byte[] rgb = DataConvertUtils.bitmap2RgbBytes(bitmap, w, h);
                    float score = antiSpoofingEngine.detectLive(rgb, w, h, 0, box);
                    if (score > maxLivenessScore) {
                        maxLivenessScore = score;
                    }

                    if (maxLivenessScore > builder.getSilentLivenessThreshold()) {
                        livenessPassed = true;
                    }
                } catch (Exception ignored) {
                } finally {
                    livenessRunning = false;
                }
            }).start();
        }
    }

}
