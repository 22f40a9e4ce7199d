/*
 * Static helpers with no shared state. They crop with clipping, memory-map a model asset, and turn
 * a 112x112 bitmap into a height, width, channel float array for the embedder.
 */
package imageprocessing;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Image helpers of the face models: crops, model files and the embedder's input array.
 */
public class ImageUtils {

    /** The part of the bitmap inside rect, with the rect clipped to the bitmap. */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Rect area = new Rect(rect);
        // intersect clips area in place. When the rect lies wholly outside the bitmap, the whole
        // original bitmap is returned rather than an empty crop.
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    /** Maps an uncompressed asset into memory, as the model interpreter reads it. */
    public static MappedByteBuffer loadModelFile(AssetManager assetManager, String name) throws IOException {
        try (AssetFileDescriptor fd = assetManager.openFd(name);
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            // The mapping covers only this asset's byte range within the package file. It stays
            // valid after the stream and descriptor close.
            return in.getChannel().map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getDeclaredLength());
        }
    }

    /** A 112x112 bitmap as RGB values scaled to -1..1. */
    public static float[][][] toNormalizedArray(Bitmap bitmap) {
        float[][][] out = new float[112][112][3];
        int[] pixels = new int[112 * 112];
        // Only the top-left 112x112 pixels are read, and a smaller bitmap makes getPixels throw.
        bitmap.getPixels(pixels, 0, 112, 0, 0, 112, 112);
        for (int y = 0; y < 112; y++) {
            for (int x = 0; x < 112; x++) {
                int p = pixels[y * 112 + x];
                // Each 0..255 channel maps to (v - 127.5) / 128, so 0 gives about -0.996 and 255
                // about 0.996. Alpha is dropped.
                out[y][x][0] = (((p >> 16) & 0xff) - 127.5f) / 128f;
                out[y][x][1] = (((p >> 8) & 0xff) - 127.5f) / 128f;
                out[y][x][2] = ((p & 0xff) - 127.5f) / 128f;
            }
        }
        return out;
    }
}
