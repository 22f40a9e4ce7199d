package com.google.mlkit.vision.face;

import android.graphics.PointF;

/**
 * Stand-in for ML Kit face detection, which no registry here serves. A landmark of a detected face.
 */
public abstract class FaceLandmark {
    public static final int LEFT_CHEEK = 1;
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_CHEEK = 7;
    public static final int RIGHT_EYE = 10;

    public abstract PointF getPosition();
}
