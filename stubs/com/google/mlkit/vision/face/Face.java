package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in for ML Kit face detection, which no registry here serves. A detected face.
 */
public abstract class Face {
    public abstract Rect getBoundingBox();

    public abstract List<FaceContour> getAllContours();

    public abstract FaceLandmark getLandmark(int type);

    public abstract float getHeadEulerAngleX();

    public abstract float getHeadEulerAngleY();

    public abstract float getHeadEulerAngleZ();

    public abstract Float getSmilingProbability();

    public abstract Float getLeftEyeOpenProbability();

    public abstract Float getRightEyeOpenProbability();
}
