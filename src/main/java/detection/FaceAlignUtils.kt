/*
 * Resizes a bitmap by one factor on both axes, with filtering. A factor of exactly 1 returns the
 * same bitmap.
 */
package detection

import android.graphics.Bitmap

/**
 * Scales a frame by a face's scale factor, so the face has the size the second detection wants.
 */
object FaceAlignUtils {
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
        if (scale == 1f) {
            return bitmap
        }
        // Each side is at least 1 pixel, so a tiny factor still yields a valid bitmap.
        val width = Math.max(1, Math.round(bitmap.width * scale))
        val height = Math.max(1, Math.round(bitmap.height * scale))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
