/*
 * An image view that clips its drawn image to a rounded rectangle the size of the view. It can
 * also draw a stroked border on that outline. Both setters only store a value and invalidate.
 * onDraw rebuilds the clip path from the current size on every draw.
 */
package com.qd.teamwork.view.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：按 cornerRadius 裁剪绘制内容，borderWidth 大于 0 时沿圆角边缘画边框。
 */
public class RoundedImageView extends AppCompatImageView {

    public float cornerRadius;
    public float borderWidth;
    /**
     * There is no setter for this field, so the border is white unless the public field is written
     * directly.
     */
    public int borderColor = Color.WHITE;
    public final Path clipPath = new Path();
    public final RectF rect = new RectF();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rectangle is reset on each draw, because the border step below shrinks it and the
        // view size can change.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring before drawing the border means the border is not affected by the clip.
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // view. Example: a 4 px border on a 100x100 view strokes the rect 2..98, which covers
            // 0..100.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
