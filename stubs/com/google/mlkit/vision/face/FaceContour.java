package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in for ML Kit face detection, which no registry here serves. A contour of a detected face.
 */
public abstract class FaceContour {
    public abstract int getFaceContourType();

    public abstract List<PointF> getPoints();
}
