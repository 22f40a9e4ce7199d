package com.silent.engine;

import android.content.res.AssetManager;

/**
 * Stand-in for the SDK's native silent-liveness engine, whose library and model are not
 * available here: it never initialises and scores every face 0.
 */
public class AntiSpoofingEngine {
    public AntiSpoofingEngine(AssetManager assetManager) {
    }

    public boolean init() {
        return false;
    }

    public float detectLive(byte[] data, int width, int height, int orientation, FaceBox box) {
        return 0f;
    }

    public void destroy() {
    }
}
