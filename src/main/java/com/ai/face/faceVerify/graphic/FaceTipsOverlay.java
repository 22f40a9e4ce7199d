/*
 * Provides a View that draws a set of OverlayGraphic items over a camera preview and gives them
 * the mapping from preview-image coordinates to view coordinates. setCameraInfo records the
 * preview size and lens facing; each onDraw derives width and height scale factors from the canvas
 * size, then asks every graphic to draw itself. One lock guards the graphic set and camera fields,
 * so add, remove, clear and setCameraInfo may be called off the UI thread, and each ends with
 * postInvalidate to schedule a redraw.
 */
package com.ai.face.faceVerify.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.CameraSelector;

import java.util.HashSet;
import java.util.Set;

/**
 *检测人脸框覆盖层
 */
public class FaceTipsOverlay extends View {
    private final Object lock = new Object();
    private int previewWidth;
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    private int facing = CameraSelector.LENS_FACING_FRONT;
    /**
     * A HashSet, so adding the same graphic twice keeps one copy, and the order in which graphics
     * draw is not defined.
     */
    private Set<OverlayGraphic> graphics = new HashSet<>();

    /**
     * An overlay's graphical element
     */
    public abstract static class OverlayGraphic {
        public FaceTipsOverlay overlay;

        public OverlayGraphic(FaceTipsOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleHeight(float heightImage) {
            return heightImage * overlay.heightScaleFactor;
        }

        public float scaleY(float heightImage) {
            return scaleHeight(heightImage);
        }

        public float scaleWidth(float widthImage) {
            return widthImage * overlay.widthScaleFactor;
        }

        /**
         * Mirrors for the front lens: with view width 1080 and width factor 2.25, x=100 maps to
         * 1080-225=855, while a back lens gives 225.
         */
        public float translateX(float x) {
            if (overlay.facing == CameraSelector.LENS_FACING_FRONT) {
                return overlay.getWidth() - scaleWidth(x);
            } else {
                return scaleWidth(x);
            }
        }

        public void requestRedraw() {
            overlay.postInvalidate();
        }
    }

    public FaceTipsOverlay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void add(OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    // Removes a graphic from the overlay.
    public void remove(OverlayGraphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero width or height, as before setCameraInfo, keeps the previous factors (1.0 at
            // start) and avoids dividing by zero; a 1080x1920 canvas over a 480x640 preview gives
            // 2.25 and 3.0.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }
            for (OverlayGraphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
