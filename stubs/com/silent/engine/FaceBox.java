package com.silent.engine;

/**
 * Part of the silent-liveness engine stand-in: the face box it is asked about.
 */
public class FaceBox {
    public final int left, top, right, bottom;
    public final float confidence;

    public FaceBox(int left, int top, int right, int bottom, float confidence) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.confidence = confidence;
    }
}
