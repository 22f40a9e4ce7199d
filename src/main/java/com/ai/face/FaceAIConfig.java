/*
 * Holds the search library folder path. It stays null until init is called with a context, and
 * init builds it under the app's private files folder.
 */
package com.ai.face;

import android.content.Context;

import java.io.File;

/**
 * Folders of the face SDK. The search library folder ends with a separator, because callers
 * append file names to it directly.
 */
public class FaceAIConfig {
    public static String CACHE_SEARCH_FACE_DIR;

    public static void init(Context context) {
        CACHE_SEARCH_FACE_DIR = new File(context.getFilesDir(), "faceSearch").getPath() + File.separator;
    }
}
