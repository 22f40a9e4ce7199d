package androidx.camera.core;

/**
 * Stand-in for CameraX (androidx.camera), which no registry here serves. A still-capture use case; it takes no pictures.
 */
public class ImageCapture {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public static class Builder {
        /**
         * Ignores the mode; CameraX's Builder keeps it.
         */
        public Builder setCaptureMode(int mode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
