package detection;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the face SDK's model-backed face detector: its model and TensorFlow Lite's native
 * library are not available here, so it finds no face in any image. The SDK also names it
 * detection.FaceEmbedder, facedetect.FaceEmbedder, facefinder.FaceEmbedder and
 * landmark.FaceLandmarkDetector.
 */
public class FaceLocator {
    public FaceLocator(AssetManager assetManager) throws IOException {
    }

    public Vector<DetectedFace> detect(Bitmap bitmap, int minFaceSize) {
        return new Vector<>();
    }

    public Vector<DetectedFace> detectFaces(Bitmap bitmap, int minFaceSize) {
        return detect(bitmap, minFaceSize);
    }
}
