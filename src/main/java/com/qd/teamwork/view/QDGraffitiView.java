/*
 * Image view with freehand drawing on top. Each touch-down starts a Stroke with a new Paint and
 * Path, each move extends that path, and onDraw paints all strokes over the image in the order
 * they were drawn. undo drops the newest stroke. The colour set by setPanitColor is used only from
 * the next stroke on, because the paint is built at touch-down.
 */
package com.qd.teamwork.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * description:涂鸦ImageView
 */

@SuppressLint("AppCompatCustomView")
public class QDGraffitiView extends ImageView {

    public float downX;
    public float downY;
    public List<Stroke> strokes;
    public float lastX;
    public float lastY;
    public Paint strokePaint;
    public int paintColor;
    public Path currentPath;

    public QDGraffitiView(Context context) {
        super(context);
        initStrokes();
    }

    public QDGraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStrokes();
    }

    public QDGraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStrokes();
    }

    /**
     * 初始化画笔集合
     */
    public final void initStrokes() {
        strokes = new ArrayList<>();
    }

    /**
     * 初始化画笔和路径
     */
    public final void initPaint() {
        strokePaint = new Paint();
        currentPath = new Path();
        strokePaint.setAntiAlias(true);
        // Width in raw pixels, not scaled by density.
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Colour 0 counts as unset and gives red; since 0 is fully transparent, that colour can
        // never be chosen.
        if (paintColor == 0) {
            strokePaint.setColor(Color.RED);
        } else {
            strokePaint.setColor(paintColor);
        }
    }

    /**
     * 画笔内部类
     */
    public class Stroke {
        public Paint paint;
        public Path path;
    }

    /**
     * 撤销
     */
    public void undo() {
        //当画笔数大于等于1      移除画笔集合最后一个添加的笔刷，直接重绘
        if (strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes != null && strokes.size() != 0) {
            for (Stroke stroke : strokes) {
                // Drawn after the image so the strokes cover it; coordinates are view pixels taken
                // from the touch events.
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
        canvas.save();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //按下的时候保存x,y到lastX和lastY
            case MotionEvent.ACTION_DOWN:
                // A fresh paint and path for each stroke keep earlier strokes unchanged when the
                // colour changes.
                initPaint();
                downX = event.getX();
                downY = event.getY();
                currentPath.moveTo(downX, downY);
                invalidate();
                lastX = downX;
                lastY = downY;
                Stroke stroke = new Stroke();
                stroke.paint = strokePaint;
                stroke.path = currentPath;
                // Added at touch-down, so the stroke can be drawn and undone before any movement.
                strokes.add(stroke);
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // The previous point is the control point and the new point the end, so each
                // segment follows the finger from point to point.
                currentPath.quadTo(lastX, lastY, x, y);
                invalidate();
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:

                break;

            case MotionEvent.ACTION_CANCEL:

                break;
        }

        // Returning true keeps move events coming after the down event.
        return true;
    }

    /**
     * 更换画笔颜色
     */
    public void setPanitColor(int color) {
        // Only stored here; the stroke in progress keeps its colour.
        paintColor = color;
    }

}
