/*
 * Base class for face search listeners. Subclasses must implement onProcessTips. Matched faces,
 * log lines, the best match and the full name-to-score map have empty defaults that can be
 * overridden as needed.
 */
package com.ai.face.faceSearch.search;

import android.graphics.Bitmap;

import com.ai.face.faceSearch.utils.FaceSearchResult;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of a face search process, all on the main thread. Only the tips must be handled.
 */
public abstract class SearchProcessCallBack {
    public abstract void onProcessTips(int code);

    public void onFaceMatched(List<FaceSearchResult> result, Bitmap contextBitmap) {
    }

    public void onLog(String log) {
    }

    public void onMostSimilar(String faceName, float score, Bitmap contextBitmap) {
    }

    public void onSimilarMap(Map<String, Float> similarMap, Bitmap contextBitmap) {
    }
}
