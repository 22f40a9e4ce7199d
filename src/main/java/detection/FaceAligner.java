/*
 * Builds a square crop area around the centre of a face box and hands it to ImageUtils.cropBitmap.
 */
package detection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import imageprocessing.ImageUtils;

/**
 * Cuts a square around a face box, half a box wider on each side, so the face is centred with
 * room for a second detection.
 */
public class FaceAligner {
    public static Bitmap alignFace(Bitmap bitmap, Rect box) {
        // half is the full longer side, so the square's side is twice that. A 50x40 box gives a
        // 100x100 area, which cropBitmap clips to the bitmap.
        int half = Math.max(box.width(), box.height());
        Rect area = new Rect(box.centerX() - half, box.centerY() - half, box.centerX() + half, box.centerY() + half);
        return ImageUtils.cropBitmap(bitmap, area);
    }
}
