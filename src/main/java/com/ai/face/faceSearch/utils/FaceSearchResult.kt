package com.ai.face.faceSearch.utils

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * One face found in a searched frame: where it is, the library face it matched and the score.
 */
class FaceSearchResult(val rect: Rect, var faceName: String, var faceScore: Float, val bitmap: Bitmap)
