package facefinder;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Stand-in: the face detector under the name BaseImageDispose uses.
 */
public class FaceEmbedder extends detection.FaceLocator {
    public FaceEmbedder(AssetManager assetManager) throws IOException {
        super(assetManager);
    }
}
