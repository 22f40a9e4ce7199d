package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera), which no registry here serves.
 */
public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
}
