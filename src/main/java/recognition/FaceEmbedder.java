package recognition;

import android.content.res.AssetManager;

/**
 * The verify path's name for the face embedder.
 */
public class FaceEmbedder extends embedding.FaceEmbedder {
    public FaceEmbedder(AssetManager assetManager) {
        super(assetManager);
    }
}
