package com.ai.face.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the face SDK's camera cover view (a plain view here).
 */
public class FaceCoverView extends View {
    public FaceCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
