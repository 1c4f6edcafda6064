/*
 * Draws a download progress ring. setPercentage clamps the value and requests a redraw, and onDraw
 * sizes everything from the shorter side of the view.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度：灰色底环上按百分比画出进度弧，中间显示百分数。
 */
public class CirclePercentView extends View {

    public int percentage;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcRect = new RectF();

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPercentage(int percentage) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side, and the arc rectangle is inset by one stroke
        // from the centred square. For a 200×100 view: size 100, stroke 10, and a square of side
        // 80 around (100, 50).
        float stroke = size / 10f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - size / 2f + stroke, cy - size / 2f + stroke, cx + size / 2f - stroke, cy + size / 2f - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#E4E4E4"));
        canvas.drawArc(arcRect, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#0091FF"));
        // The sweep starts at -90°, the top of the ring, and runs clockwise: 25% gives 90°.
        canvas.drawArc(arcRect, -90, 360f * percentage / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        // ascent is negative and descent positive, so subtracting their mean from cy centres the
        // text vertically on the ring.
        canvas.drawText(percentage + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
