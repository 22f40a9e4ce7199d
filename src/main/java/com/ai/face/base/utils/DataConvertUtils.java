/*
 * Converts between camera frames and bitmaps. CameraX images and NV21 buffers become rotated,
 * optionally mirrored bitmaps, and bitmaps become packed RGB or NV21 bytes. Every colour
 * conversion uses integer fixed-point arithmetic and clamps each channel to 0..255 through clamp.
 * The shared transform step applies rotation and mirroring last, after any decoding and cropping.
 */
package com.ai.face.base.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * Conversions between camera frames (CameraX images, NV21 buffers) and bitmaps or raw bytes.
 */
public class DataConvertUtils {

    public static Bitmap imageProxy2Bitmap(ImageProxy imageProxy, int rotationDegrees, boolean flip) {
        // toBitmap gives the frame unrotated; transform then turns it by rotationDegrees and
        // mirrors it when flip is set.
        return transform(imageProxy.toBitmap(), rotationDegrees, flip);
    }

    /** Packed RGB bytes, three per pixel, of the top left width x height area. */
    public static byte[] bitmap2RgbBytes(Bitmap bitmap, int width, int height) {
        // width and height must lie within the bitmap, since getPixels reads that area with a
        // stride of width. The output holds width*height*3 bytes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[width * height * 3];
        for (int i = 0; i < pixels.length; i++) {
            // Shifting and casting to byte keeps the low eight bits of each channel, so alpha is
            // dropped.
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }

    /** NV21 bytes: the full Y plane, then V and U interleaved at half resolution. */
    public static byte[] convertToBytes(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The chroma part rounds odd sizes up. A 5x3 bitmap needs 15 luma bytes plus 2*3*2 = 12
        // chroma bytes, 27 in all.
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = pixels[j * width + i];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer coefficients scaled by 256, undone by the >>8, plus an offset of 16,
                // then clamped to a byte.
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is sampled once per 2x2 block, from its top-left pixel, so the other
                // pixels of the block share that one pair.
                if (j % 2 == 0 && i % 2 == 0) {
                    nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** Decodes an NV21 frame, then rotates it, crops margin pixels off each edge and flips it. */
    public static Bitmap NV21Data2Bitmap(ByteBuffer frame, int width, int height, int rotationDegrees, int margin, boolean flip) {
        // get copies everything from the buffer's position to its limit and leaves the position at
        // the limit, so the caller's buffer is consumed.
        byte[] nv21 = new byte[frame.remaining()];
        frame.get(nv21);
        // A frame needs 1.5 bytes per pixel; 640x480 needs 460800. Shorter input yields null
        // instead of reading past the end.
        if (nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two pixel rows, so rows j and j+1 (for even j) read the same
            // chroma row.
            int uvRow = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = (nv21[j * width + i] & 0xff) - 16;
                // Clearing the low bit of i points both pixels of a pair at the same chroma pair,
                // with V first and U after it.
                int v = (nv21[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (i & ~1) + 1] & 0xff) - 128;
                // Negative luma after the 16 offset is treated as 0. The coefficients are scaled
                // by 1024, and the >>10 shifts undo that before clamping.
                int c = 1192 * Math.max(y, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Cropping happens only when a positive margin leaves at least one pixel. A 640-wide frame
        // with margin 10 becomes 620 wide; a margin of 320 leaves the frame uncropped.
        if (margin > 0 && width > 2 * margin && height > 2 * margin) {
            bitmap = Bitmap.createBitmap(bitmap, margin, margin, width - 2 * margin, height - 2 * margin);
        }
        return transform(bitmap, rotationDegrees, flip);
    }

    private static Bitmap transform(Bitmap bitmap, int rotationDegrees, boolean flip) {
        // With nothing to do, the same bitmap instance is returned, not a copy.
        if (rotationDegrees == 0 && !flip) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        if (flip) {
            // Mirroring is posted after the rotation, so it flips the already rotated image left
            // to right.
            matrix.postScale(-1, 1);
        }
        // createBitmap applies the matrix to the whole bitmap and filters it, returning a new
        // bitmap sized to the transformed bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
