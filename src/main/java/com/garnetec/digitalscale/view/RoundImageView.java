/*
 * Shows an image clipped to a rectangle whose four corners each have their own radius, with an
 * optional stroked border along the same outline. Radii and border come from XML attributes in
 * init, or later from setCornerRadii and setBorder. Both feed one shared Path that updatePath
 * rebuilds from the current size and border width. onDraw clips the image to that path and then
 * strokes it.
 */
package com.garnetec.digitalscale.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.garnetec.digitalscale.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * Holds x and y radius pairs in Path.addRoundRect corner order: top-left, top-right,
     * bottom-right, bottom-left. Each corner repeats one value, so its arc is circular.
     */
    private float[] radii = new float[8];
    private float borderWidth = 0;
    private int borderColor = Color.TRANSPARENT;
    private final Path path = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(@NonNull Context context) {
        this(context, null);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        // Styleable indices: 0 border color, 1 border width, 2..5 corner radii
        float r0 = typedArray.getDimension(4, 0f);
        float r1 = typedArray.getDimension(5, 0f);
        float r2 = typedArray.getDimension(3, 0f);
        float r3 = typedArray.getDimension(2, 0f);
        borderWidth = typedArray.getDimension(1, 0f);
        borderColor = typedArray.getColor(0, Color.TRANSPARENT);

        typedArray.recycle();

        // 重点：Path.addRoundRect 必须使用 8 个元素
        radii[0] = r0;
        radii[1] = r0;
        radii[2] = r1;
        radii[3] = r1;
        radii[4] = r2;
        radii[5] = r2;
        radii[6] = r3;
        radii[7] = r3;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    private void updatePath() {
        path.reset();
        // The outline is inset by half the border width because a stroke is centred on its path.
        // With a width of 4 on a 100x100 view the rect spans 2..98, so the stroke covers 0..100
        // and stays inside the view.
        RectF rect = new RectF(
                borderWidth / 2,
                borderWidth / 2,
                getWidth() - borderWidth / 2,
                getHeight() - borderWidth / 2
        );
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the image is clipped. The border is drawn after restore because the outer half of
        // its stroke lies outside the path and would otherwise be cut off.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();

        if (borderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }

    public void setCornerRadii(float r0, float r1, float r2, float r3) {
        radii[0] = r0;
        radii[1] = r0;
        radii[2] = r1;
        radii[3] = r1;
        radii[4] = r2;
        radii[5] = r2;
        radii[6] = r3;
        radii[7] = r3;
        updatePath();
        invalidate();
    }

    public void setBorder(float width, int color) {
        this.borderWidth = width;
        this.borderColor = color;
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        // The inset depends on the border width, so the outline is rebuilt whenever the width
        // changes.
        updatePath();
        invalidate();
    }
}
