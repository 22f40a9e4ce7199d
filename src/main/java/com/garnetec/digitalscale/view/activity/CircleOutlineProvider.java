/*
 * Gives a view an oval outline that matches its current width and height. The view must also
 * enable clipToOutline for the oval to clip its drawing.
 */
package com.garnetec.digitalscale.view.activity;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to the circle (oval) that fills its bounds.
 */
public class CircleOutlineProvider extends ViewOutlineProvider {
    @Override
    public void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
