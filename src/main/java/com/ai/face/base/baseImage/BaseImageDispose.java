/*
 * Turns a stream of camera frames into one accepted face image. dispose admits a frame only when
 * none is in flight and none has been accepted yet. processFrame needs exactly one FaceLocator
 * face and, when liveness is enabled, waits for a background anti-spoofing score above 0.85 or a
 * timeout. The face crop then goes to ML Kit, where onFacesDetected requires a level head pose
 * held for 1.5s before calling onCompleted. Progress is reported as integer tip codes on callBack,
 * and isDisposing is cleared on every exit so the next frame can enter.
 */
package com.ai.face.base.baseImage;

import analytics.AnalyticsLogger;

import detection.DetectedFace;
import detection.FaceLocator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.ai.face.base.utils.DataConvertUtils;
import com.ai.face.faceVerify.verify.liveness.LivenessType;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.silent.engine.AntiSpoofingEngine;
import com.silent.engine.FaceBox;

import imageprocessing.ImageUtils;
import face.verify.FaceVerifier;
import storage.StorageDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class BaseImageDispose {
    public FaceLocator faceFinder = null;
    public Context context;
    /**
     * Set while one frame is between processFrame and the end of onFacesDetected; dispose drops
     * frames while it is true.
     */
    public boolean isDisposing=false;
    public boolean isCompleted =false;
    public BaseImageCallBack callBack;
    public boolean liveCheckEnabled=false;
    public FaceDetector faceDetector;
    public AntiSpoofingEngine antiSpoofingEngine;
    public boolean antiSpoofingReady = false;
    /**
     * Volatile because the liveness worker thread writes these fields while frame handling reads
     * them.
     */
    public volatile boolean liveCheckRunning = false;
    public long firstDetectTime =0;
    public volatile  boolean aliveCheckDone =false;
    /**
     * Starts at 0.1 so any higher engine score replaces it; only the best score seen so far is
     * kept.
     */
    public float bestLiveScore =0.1f;
    public long stableStartTime=0;
    public Bitmap lastBitmap;
    /**
     * Start at 1 so Math.min gives 1 before processFrame has recorded a real frame size.
     */
    public int  imageHeight=1,imageWidth=1;
    public BaseImageDispose(boolean liveCheckEnabled, Context context, BaseImageCallBack callBack){
        this(context,callBack);
        this.liveCheckEnabled = liveCheckEnabled;
        // Must follow the assignment above, because initAntiSpoofing returns at once unless
        // liveCheckEnabled is true.
        initAntiSpoofing();
    }

    public BaseImageDispose(Context context,BaseImageCallBack callBack){
        // The chain runs context setup first, then the ML Kit detector; this constructor never
        // builds the anti-spoofing engine, so liveness stays off.
        this(context);
        this.callBack=callBack;
        FaceDetectorOptions detectorOptions =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .setMinFaceSize(0.5f)
                        .build();
        faceDetector = FaceDetection.getClient(detectorOptions);
    }

    public BaseImageDispose(Context context){
        super();
        this.context = context;
        try {
            faceFinder= new FaceLocator(context.getAssets());
        }catch (Exception e){
            // A failure is only logged, leaving faceFinder null.
            Log.e("faceAi",e.toString());
        }
        FaceVerifier.getInstance(context).checkLicense(context, true, LivenessType.NONE);
    }


    public final void startFaceDetection(Bitmap bitmap) {
        if( faceDetector == null){
            AnalyticsLogger.logMetric("Silent", "faceDetector == null");
            return;
        }

        // the cropped face must be large enough relative to the source frame
        int w=bitmap.getWidth();
        // m is the shorter side of the last full frame. A frame of 720x1280 with a 300-wide crop
        // gives 600 < 720, so tip -3 is sent; a 400-wide crop gives 800 and passes.
        int m = Math.min(imageWidth,imageHeight);
        if(bitmap.getWidth() < 222 || w*2<m ){
            callBack.onProcessTips(-3);
            isDisposing = false;
            return;
        }

        // Kept because the ML Kit success callback receives only faces, and onFacesDetected hands
        // this crop to onCompleted.
        lastBitmap = bitmap;
        // Rotation 0 treats the crop as already upright.
        InputImage image = InputImage.fromBitmap( bitmap,0);
        faceDetector.process(image).addOnSuccessListener(
                        this::onFacesDetected).addOnFailureListener(e -> {
                            isDisposing = false;

                            if(callBack!=null){
                            callBack.onProcessTips(10);
                            }
                            AnalyticsLogger.logMetric("Silent","G Face error:"+e.getMessage());
                        });
    }


    public final void initAntiSpoofing() {
        if (!liveCheckEnabled) return;
        antiSpoofingEngine = new AntiSpoofingEngine(context.getAssets());
        antiSpoofingReady = antiSpoofingEngine.init();

    }


    /**
     * Runs the same single-face checks as processFrame but returns the crop directly, with no
     * liveness or pose checks.
     */
    @Deprecated
    public Bitmap cropFaceBitmapDeprecated(Bitmap bitmap) {

        if (bitmap == null) return null;

        final Vector<DetectedFace> detectedFaceVector = faceFinder.detectFaces(bitmap, 222);
        if (detectedFaceVector.isEmpty()) {
            if(callBack!=null){
                callBack.onProcessTips(-1);
            }

            Log.e("Add Face", "No face detected");
            isDisposing = false;
            return null;
        }

        if (detectedFaceVector.size() > 1) {
            if(callBack!=null){
            callBack.onProcessTips(-2);
            }
            Log.e("Add Face", "Too many Faces ");
            isDisposing = false;
            return null;
        }

        final DetectedFace detectedFace = detectedFaceVector.get(0);
        detectedFace.normalize();
        detectedFace.scaleTo(bitmap.getWidth(), bitmap.getHeight());
        return ImageUtils.cropBitmap(bitmap, detectedFace.getBoundingBox());
    }

    public void dispose(Bitmap bitmap) {
       // After an accepted image, frames are ignored until retry clears isCompleted.
       if(!isDisposing && !isCompleted){
           processFrame(bitmap);
       }
    }

    public final void processFrame(Bitmap bitmap){
        isDisposing = true;
        // Recorded for the size checks that are later applied to the crop.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        final Vector<DetectedFace> detectedFaceVector = faceFinder.detectFaces(bitmap, 222);
        if (detectedFaceVector.isEmpty()) {
            if(callBack!=null){
                callBack.onProcessTips(-1);
            }
            isDisposing = false;
            return;
        }

        if (detectedFaceVector.size() > 1) {
            if(callBack!=null){
                callBack.onProcessTips(-2);
            }
            isDisposing = false;
            return;
        }
        final DetectedFace detectedFace = detectedFaceVector.get(0);
        detectedFace.normalize();
        // The box is brought to this bitmap's width and height before it is used for cropping and
        // liveness.
        detectedFace.scaleTo(bitmap.getWidth(), bitmap.getHeight());
        Rect r = detectedFace.getBoundingBox();

        // Set once per attempt; the 1.7s liveness timeout counts from here, and only
        // reSetAliveCheck or retry clears it.
        if (firstDetectTime == 0) {
            firstDetectTime = System.currentTimeMillis();
        }

        // liveness has to pass before the head pose is checked
        if (!aliveCheckDone && liveCheckEnabled) {
            // The check runs on another thread, so this frame ends here; later frames call it
            // again until aliveCheckDone becomes true.
            runLivenessCheck(bitmap, bitmap.getWidth(), bitmap.getHeight(), r);
            isDisposing = false;
            return;
        }

        // After a timeout, aliveCheckDone is true but the score is still low, so every later frame
        // stops here silently until a reset.
        if (liveCheckEnabled && bestLiveScore <= 0.85) {
            isDisposing = false;
            return;
        }

        Bitmap cropped = ImageUtils.cropBitmap(bitmap, r);
        startFaceDetection(cropped);
    }

    public void runLivenessCheck(Bitmap bitmap, int width, int height, Rect r) {
        // If the engine failed to init, no score is produced and aliveCheckDone stays false, so
        // processFrame keeps returning at the liveness step.
        if (!antiSpoofingReady) return;
        // At most one worker runs at a time; frames arriving meanwhile skip the check.
        if (liveCheckRunning) return;
        if (aliveCheckDone) return;

        liveCheckRunning = true;
        new Thread(() -> {
            try {
                FaceBox faceBox = new FaceBox(r.left, r.top, r.right, r.bottom, 0f);
                // The frame and the box share the full frame's coordinates, so the same width and
                // height go to the engine.
                byte[] nv21 = DataConvertUtils.convertToBytes(bitmap, width, height);
                float score = antiSpoofingEngine.detectLive(nv21,width,height, 0,faceBox);
                if(score>bestLiveScore){
                    bestLiveScore = score;
                }

                // The return inside try still runs finally, which frees liveCheckRunning.
                if((bestLiveScore) >0.85){
                    aliveCheckDone=true;
                    return;
                }

                // give up waiting for a live score after 1.7s
                if(System.currentTimeMillis() - firstDetectTime >1700){
                    aliveCheckDone = true;
                    callBack.onProcessTips(-4);
                    return;
                }

            } catch (Exception e){

            } finally {
                liveCheckRunning = false;
            }
        }).start();
    }


    public final void onFacesDetected(List<Face> faces) {
        if (faces.isEmpty()){
            isDisposing = false;
            return;
        }
        Face face = faces.get(0);

        // Roll must lie within ±3.1 degrees; any pose failure also clears stableStartTime, so the
        // steady period restarts.
        if (face.getHeadEulerAngleZ() < -3.1f) {
            callBack.onProcessTips(35);
            stableStartTime=0;
            isDisposing = false;
            return;

        }else  if (face.getHeadEulerAngleZ() > 3.1f) {
            callBack.onProcessTips(35);
            stableStartTime=0;
            isDisposing = false;
            return;
        }

        // Yaw limit is ±10 degrees, with tip 32 for one side and 31 for the other.
        if (face.getHeadEulerAngleY() < -10) {
            callBack.onProcessTips(32);
            stableStartTime=0;
            isDisposing = false;
            return;
        } else if (face.getHeadEulerAngleY() > 10) {
            callBack.onProcessTips(31);
            stableStartTime=0;
            isDisposing = false;
            return;
        }

        // Pitch limit is ±11 degrees, with tips 34 and 33.
        if (face.getHeadEulerAngleX() < -11) {
            callBack.onProcessTips(34);
            stableStartTime=0;
            isDisposing = false;
            return;
        } else if (face.getHeadEulerAngleX() > 11) {
            callBack.onProcessTips(33);
            stableStartTime=0;
            isDisposing = false;
            return;
        }

        // Sent on every frame with an acceptable pose, including frames still waiting out the
        // steady period.
        callBack.onProcessTips(30);
        if (stableStartTime == 0) {
            stableStartTime = System.currentTimeMillis();
        }

        // the pose must stay steady for 1.5s before the image is accepted
        if (System.currentTimeMillis() - stableStartTime < 1500) {
            isDisposing=false;
            return;
        }

        // Cleared so that a later retry must hold the pose again.
        stableStartTime = 0;
        if(lastBitmap!=null && callBack!=null) {
            int m = Math.min(imageWidth,imageHeight);
            int w=lastBitmap.getWidth();
            if(lastBitmap.getWidth() > 222 || w*2>m  ) {
                callBack.onCompleted(lastBitmap);
                // Blocks all further frames through dispose until retry.
                isCompleted =true;
            }else{
                callBack.onProcessTips(-3);
            }
        }
        isDisposing = false;
    }

    /**
     * Restarts only the liveness stage; isCompleted and stableStartTime are left unchanged.
     */
    public void reSetAliveCheck(){
        aliveCheckDone=false;
        bestLiveScore=0.1f;
        firstDetectTime=0;
        isDisposing = false;
    }

    /**
     * Clears every stage so that capture starts from scratch.
     */
    public void retry(){
        isCompleted =false;
        aliveCheckDone=false;
        bestLiveScore=0.1f;
        firstDetectTime=0;
        isDisposing = false;
        stableStartTime=0;
    }

    public void saveBaseImage(Bitmap image, String folderName, String fileName, int sizeImage) {
        if (image == null)
            return;
        // Always scaled to 222x222, so the aspect ratio of the input is not kept.
        Bitmap newImage = Bitmap.createScaledBitmap(image, 222, 222, true);
        if (newImage != null) {
            StorageDir storageDir = new StorageDir(folderName);
            File file = storageDir.getFile(fileName);

            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 100; an IOException is only logged.
                newImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("Save Base Image", "Save Error： " + e.toString());
            }
        }
    }


    /**
     * Setting true stops dispose from admitting frames, and false lets the next frame in.
     */
    public void setDisposing(boolean disposing){
        isDisposing = disposing;
    }
}
