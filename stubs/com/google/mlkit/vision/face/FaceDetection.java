package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit face detection, which no registry here serves.
 */
public class FaceDetection {
    /**
     * Ignores the options; ML Kit applies them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
