package androidx.camera.core;

import android.graphics.Bitmap;

/**
 * Stand-in for CameraX (androidx.camera), which no registry here serves. A camera frame.
 */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    Bitmap toBitmap();

    @Override
    void close();
}
