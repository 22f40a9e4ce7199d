/*
 * A detector box goes through at most two conversions. normalize turns pixel coordinates into
 * fractions of the source image, and scaleTo turns either form into pixels of a target image. The
 * relative flag records which form the four coordinates are in, so each step picks its factors
 * from it and normalize does nothing the second time.
 */
package detection;

import android.graphics.Rect;

/**
 * A face box found by the detector, in pixels of the image it was found in. The fix-up step
 * makes the box square and relative to that image; the scaling step maps it onto an image of a
 * given size, inside its bounds.
 */
public class DetectedFace {
    /** Width, in pixels, that the face gets once its frame is scaled by {@link #scale}. */
    private static final float ALIGNED_FACE_WIDTH = 200f;

    public final float score;
    /** Factor that brings this face to the aligned face width. */
    public final float scale;
    private float left, top, right, bottom;
    private int imageWidth, imageHeight;
    private boolean relative;

    public DetectedFace(float left, float top, float right, float bottom, float score, int imageWidth, int imageHeight) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.score = score;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // The scale is computed once, from the pixel width at construction, and later changes to
        // the box do not affect it. A 100-pixel-wide box gives 200 / 100 = 2, and a box with no
        // width gives 1.
        this.scale = right > left ? ALIGNED_FACE_WIDTH / (right - left) : 1f;
    }

    public float getConfidence() {
        return score;
    }

    /** Squares the box about its centre and makes it relative to the image it was found in. */
    public void normalize() {
        if (relative) {
            return;
        }
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        // The longer side sets the square. A 60x80 box centred at (100, 100) in a 400x400 image
        // becomes 0.15..0.35 on both axes. The square may reach past 0..1 here; only scaleTo
        // clips.
        float half = Math.max(right - left, bottom - top) / 2;
        left = (cx - half) / imageWidth;
        right = (cx + half) / imageWidth;
        top = (cy - half) / imageHeight;
        bottom = (cy + half) / imageHeight;
        relative = true;
    }

    /** Maps the box onto an image of the given size, clipped to its bounds. */
    public void scaleTo(int width, int height) {
        // Relative coordinates scale by the full target size and pixel ones by the ratio of sizes.
        // Afterwards the box is in pixels of the new image, so a further call scales from there.
        float sx = relative ? width : (float) width / imageWidth;
        float sy = relative ? height : (float) height / imageHeight;
        left = Math.max(0, left * sx);
        top = Math.max(0, top * sy);
        right = Math.min(width, right * sx);
        bottom = Math.min(height, bottom * sy);
        imageWidth = width;
        imageHeight = height;
        relative = false;
    }

    public Rect getBoundingBox() {
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
