package com.ai.face.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the face SDK's search result overlay (a plain view here).
 */
public class FaceSearchGraphicOverlay extends View {
    public FaceSearchGraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
