/*
 * Converts a mask given as left, top, width and height in view pixels into bitmap pixels by
 * undoing the scale and centering offset, then clamps it to a non-empty rectangle inside the
 * bitmap.
 */
package com.garnetec.digitalscale.utils;

import android.graphics.Rect;

/**
 * 预览遮罩矩形（View 坐标）→ 快照 Bitmap 坐标，按等比缩放居中显示的方式换算。
 */
public final class PreviewCropUtil {

    private PreviewCropUtil() {
    }

    public static Rect mapViewRectToBitmap(int ml, int mt, int mw, int mh,
                                          int viewW, int viewH,
                                          int bmW, int bmH) {
        // Any non-positive size skips the mapping and returns the whole bitmap rectangle.
        if (viewW <= 0 || viewH <= 0 || bmW <= 0 || bmH <= 0) {
            return new Rect(0, 0, bmW, bmH);
        }
        // Example: a 1000x500 view and a 2000x2000 bitmap give scale 0.25, a drawn 500x500 image
        // and dx 250, dy 0. A mask at 300,100 of size 200x200 then maps to 200,400 to 1000,1200.
        float scale = Math.min(viewW / (float) bmW, viewH / (float) bmH);
        int drawW = Math.round(bmW * scale);
        int drawH = Math.round(bmH * scale);
        int dx = (viewW - drawW) / 2;
        int dy = (viewH - drawH) / 2;
        int l = Math.round((ml - dx) / scale);
        int t = Math.round((mt - dy) / scale);
        int r = Math.round((ml + mw - dx) / scale);
        int b = Math.round((mt + mh - dy) / scale);
        // Left and top stay inside the bitmap, and right and bottom at least one pixel past them,
        // so the rect is never empty even for a mask wholly outside the drawn image.
        l = clamp(l, 0, bmW - 1);
        t = clamp(t, 0, bmH - 1);
        r = clamp(r, l + 1, bmW);
        b = clamp(b, t + 1, bmH);
        return new Rect(l, t, r, b);
    }

    private static int clamp(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        return Math.min(v, max);
    }
}
