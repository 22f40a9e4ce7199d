package detection;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the face SDK's model-backed face detector: its model and TensorFlow Lite's native
 * library are not available here, so it finds no face in any image.
 */
public class FaceLocator {
    public FaceLocator(AssetManager assetManager) throws IOException {
    }

    public Vector<DetectedFace> detectFaces(Bitmap bitmap, int minFaceSize) {
        return new Vector<>();
    }
}
