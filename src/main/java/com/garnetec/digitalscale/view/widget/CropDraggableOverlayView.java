/*
 * Draws a dimmed overlay with a clear crop box that the user moves by dragging inside it or
 * resizes by dragging a corner. The box is stored as four fractions of the view's width and
 * height. The pixel RectF crop is recomputed from those fractions on size change, on each draw and
 * drag step, and in getCropRectPx. A gesture runs DOWN (pick a mode, snapshot the fractions), MOVE
 * (apply the total offset from the snapshot), then UP or CANCEL (report the fractions), so the
 * listener hears only finished drags, never setNormalizedRect.
 */
package com.garnetec.digitalscale.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在本 View 上画出裁剪框；拖拽顶点可改大小，拖拽框内可移动。
 * 裁剪框坐标对应本 View 尺寸。
 */
public class CropDraggableOverlayView extends View {

    /**
     * Called once per finished drag with the box as fractions of the view size.
     */
    public interface OnCropRectChangeListener {
        void onCropNormalizedChanged(float left, float top, float right, float bottom);
    }

    /**
     * Corner drags keep at least this fraction between opposite edges, e.g. 80 px on a 1000 px
     * wide view. Moves and setNormalizedRect do not apply it.
     */
    private static final float MIN_FRAC = 0.08f;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF crop = new RectF();

    /**
     * Until set, the box spans 20–80% of the width and 20–65% of the height.
     */
    private float nLeft = 0.2f;
    private float nTop = 0.2f;
    private float nRight = 0.8f;
    private float nBottom = 0.65f;

    private OnCropRectChangeListener listener;

    /**
     * dragMode is set by hitTest at ACTION_DOWN and reset to DRAG_NONE at UP or CANCEL.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_TL = 2;
    private static final int DRAG_TR = 3;
    private static final int DRAG_BL = 4;
    private static final int DRAG_BR = 5;

    private int dragMode = DRAG_NONE;
    /**
     * These hold the pointer and fractions at ACTION_DOWN. applyDrag always starts from them and
     * adds the total offset, so per-event deltas never pile up and a box pinned at an edge tracks
     * the finger exactly when it returns.
     */
    private float startX;
    private float startY;
    private float startNL;
    private float startNT;
    private float startNR;
    private float startNB;

    public CropDraggableOverlayView(Context context) {
        super(context);
        init();
    }

    public CropDraggableOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropDraggableOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Example: at density 2.75, dp(2) = round(5.5) = 6 px.
     */
    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private void init() {
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.FILL);
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    public void setOnCropRectChangeListener(OnCropRectChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置裁剪框归一化矩形 (0~1)，相对于本 View 宽高。
     */
    public void setNormalizedRect(float l, float t, float r, float b) {
        // A misordered rect is rejected before clamping, leaving the box unchanged, and the
        // listener is not called.
        if (l >= r || t >= b) return;
        nLeft = clamp01(l);
        nTop = clamp01(t);
        nRight = clamp01(r);
        nBottom = clamp01(b);
        applyNormalizedToCrop();
        invalidate();
    }

    public float getNormalizedLeft() {
        return nLeft;
    }

    public float getNormalizedTop() {
        return nTop;
    }

    public float getNormalizedRight() {
        return nRight;
    }

    public float getNormalizedBottom() {
        return nBottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the box at the same fractions when the view is resized.
        applyNormalizedToCrop();
    }

    private void applyNormalizedToCrop() {
        int w = getWidth();
        int h = getHeight();
        // Before layout the pixel rect is left alone; the fractions apply once a size is known.
        if (w <= 0 || h <= 0) return;
        crop.set(nLeft * w, nTop * h, nRight * w, nBottom * h);
    }

    /**
     * Recomputes the fractions from crop, which applyDrag just derived from them, then notifies
     * the listener; a sizeless view skips the notification too.
     */
    private void syncNormalizedFromCrop() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        nLeft = crop.left / w;
        nTop = crop.top / h;
        nRight = crop.right / w;
        nBottom = crop.bottom / h;
        if (listener != null) {
            listener.onCropNormalizedChanged(nLeft, nTop, nRight, nBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Recomputing here makes any change to the fractions show on the next draw, whichever path
        // set it.
        applyNormalizedToCrop();

        // 上下左右遮罩（镂空中间）
        canvas.drawRect(0, 0, w, crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, w, h, dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, dimPaint);

        canvas.drawRect(crop, borderPaint);

        // Handles are 10 dp across, centred on each corner.
        float size = dp(10);
        canvas.drawCircle(crop.left, crop.top, size / 2f, handlePaint);
        canvas.drawCircle(crop.right, crop.top, size / 2f, handlePaint);
        canvas.drawCircle(crop.left, crop.bottom, size / 2f, handlePaint);
        canvas.drawCircle(crop.right, crop.bottom, size / 2f, handlePaint);
    }

    private int hitTest(float x, float y) {
        // The 14 dp grab radius is wider than the 5 dp drawn handle radius. Corners are tested
        // before the interior, so a press near a corner resizes. The order is TL, TR, BL, BR,
        // which decides the winner when a small box brings corners within reach of each other.
        float hitR = dp(14);
        if (dist(x, y, crop.left, crop.top) < hitR) return DRAG_TL;
        if (dist(x, y, crop.right, crop.top) < hitR) return DRAG_TR;
        if (dist(x, y, crop.left, crop.bottom) < hitR) return DRAG_BL;
        if (dist(x, y, crop.right, crop.bottom) < hitR) return DRAG_BR;
        if (crop.contains(x, y)) return DRAG_MOVE;
        return DRAG_NONE;
    }

    private static float dist(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                // Returning false on DOWN declines the gesture, so this view gets none of its
                // later events.
                if (dragMode == DRAG_NONE) return false;
                startX = x;
                startY = y;
                startNL = nLeft;
                startNT = nTop;
                startNR = nRight;
                startNB = nBottom;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) return false;
                // The offset from DOWN is taken as a fraction of size; for example, 50 px right on
                // a 1000 px view gives ddx 0.05.
                float ddx = (x - startX) / w;
                float ddy = (y - startY) / h;
                applyDrag(ddx, ddy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an active drag reports its result to the listener.
                if (dragMode != DRAG_NONE) {
                    syncNormalizedFromCrop();
                }
                dragMode = DRAG_NONE;
                return true;
            default:
                return false;
        }
    }

    private void applyDrag(float ddx, float ddy) {
        float nl = startNL;
        float nt = startNT;
        float nr = startNR;
        float nb = startNB;
        switch (dragMode) {
            case DRAG_MOVE:
                float newL = nl + ddx;
                float newR = nr + ddx;
                float newT = nt + ddy;
                float newB = nb + ddy;
                float bw = newR - newL;
                float bh = newB - newT;
                // A move keeps the width and height: pushed past an edge, the box pins to that
                // edge. Example: nl 0.2, nr 0.8 with ddx -0.3 gives newL -0.1, which becomes 0,
                // and newR becomes 0.6.
                if (newL < 0) {
                    newL = 0;
                    newR = bw;
                }
                if (newR > 1) {
                    newR = 1;
                    newL = 1 - bw;
                }
                if (newT < 0) {
                    newT = 0;
                    newB = bh;
                }
                if (newB > 1) {
                    newB = 1;
                    newT = 1 - bh;
                }
                nLeft = newL;
                nTop = newT;
                nRight = newR;
                nBottom = newB;
                break;
            case DRAG_TL:
                // The left and top edges are clamped to [0, opposite − MIN_FRAC] while the
                // opposite edges stay fixed. Example: with nr 0.8, dragging left to 0.9 clamps it
                // to 0.72.
                nLeft = clamp(nl + ddx, 0, nr - MIN_FRAC);
                nTop = clamp(nt + ddy, 0, nb - MIN_FRAC);
                nRight = nr;
                nBottom = nb;
                break;
            case DRAG_TR:
                // The right and bottom edges clamp to [opposite + MIN_FRAC, 1].
                nRight = clamp(nr + ddx, nl + MIN_FRAC, 1);
                nTop = clamp(nt + ddy, 0, nb - MIN_FRAC);
                nLeft = nl;
                nBottom = nb;
                break;
            case DRAG_BL:
                nLeft = clamp(nl + ddx, 0, nr - MIN_FRAC);
                nBottom = clamp(nb + ddy, nt + MIN_FRAC, 1);
                nTop = nt;
                nRight = nr;
                break;
            case DRAG_BR:
                nRight = clamp(nr + ddx, nl + MIN_FRAC, 1);
                nBottom = clamp(nb + ddy, nt + MIN_FRAC, 1);
                nLeft = nl;
                nTop = nt;
                break;
            default:
                // Without a grab mode, neither the fractions nor the pixel rect change.
                return;
        }
        applyNormalizedToCrop();
    }

    /** 当前裁剪框在像素坐标（相对于本 View）。 */
    public RectF getCropRectPx() {
        // This returns a copy, so callers cannot alter the internal rect; before layout it is the
        // initial all-zero RectF.
        applyNormalizedToCrop();
        return new RectF(crop);
    }

    private static float clamp(float v, float lo, float hi) {
        // lo is tested first, so lo wins if lo exceeds hi.
        if (v < lo) return lo;
        if (v > hi) return hi;
        return v;
    }

    private static float clamp01(float v) {
        return clamp(v, 0f, 1f);
    }
}
