/*
 * Draws a horizontal step slider for choosing a text size: a line with tick marks at evenly spaced
 * points, a small "A" over the first point, the standard label over the second, a large "A" over
 * the last, and a round shadowed thumb. init reads styled attributes and builds the paints.
 * onSizeChanged lays out the points and puts the thumb on defaultIndex, and onDraw renders from
 * those points. onTouchEvent moves the thumb, snaps it to the nearest point on release and reports
 * that index through ChangeCallback. onSizeChanged must have filled the points before onDraw runs.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;

public class FontSizeView extends View {

    /**
     * Fallbacks handed to the TypedArray getters in readAttribute; a working field keeps its own
     * initializer when its attribute is not set at all.
     */
    public int defaultLineColor = Color.rgb(33,33,33);
    public int defaultStepCount = 5;

    public int defaultThumbColor = Color.WHITE;
    public int defaultIndex = 1;

    public int lineColor = Color.BLACK;
    /**
     * Number of intervals, not points: onSizeChanged builds stepCount + 1 points, and onDraw reads
     * the second one, so stepCount must be at least 1.
     */
    public int stepCount = 7;
    public int stepWidth;
    public int textColor = Color.BLACK;
    public int smallTextSize = 14;
    public int mediumTextSize = 16;
    public int largeTextSize = 28;
    public int thumbColor = Color.WHITE;
    public int defaultStrokeWidth;
    public int strokeWidth;

    public Paint linePaint;
    public Paint smallTextPaint;
    public Paint largeTextPaint;

    public Paint thumbPaint;

    /**
     * Horizontal centre of the thumb in view pixels; set from the raw touch x and kept within
     * padding..width - padding in onDraw.
     */
    public float thumbX = 0;

    public float centerY;
    /**
     * Also the thumb radius, so keeping thumbX at least padding from each edge keeps the whole
     * circle inside the view.
     */
    public int padding;
    public int defaultPadding;
    public int width;
    public int height;

    /**
     * Index of the last point chosen by findNearestPoint; it starts at 0 and is never set from
     * defaultIndex.
     */
    public int currentIndex;

    /**
     * Tick positions in pixels, cleared and rebuilt on every size change.
     */
    public List<Point> points = new ArrayList<>();
    public Paint mediumTextPaint;
    public String standardText;
    /**
     * Label widths measured once in init and used to centre each label on its point.
     */
    public float smallTextWidth;
    public float largeTextWidth;
    public float mediumTextWidth;

    public FontSizeView(Context context) {
        this(context,null);
    }

    public FontSizeView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
        standardText = context.getString(R.string.str_standard);
    }

    public final void init(Context context, AttributeSet attrs) {
        // These pixel values are set before the attributes are read, so a strokeWidth or padding
        // attribute overrides them.
        defaultStrokeWidth = FileUtils.dpToPx(context, 2);
        defaultPadding = FileUtils.dpToPx(context, 30);
        padding = defaultPadding;
        strokeWidth = FileUtils.dpToPx(context, 1);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontSizeView);
        int indexCount = typedArray.getIndexCount();
        // getIndexCount and getIndex visit only the attributes actually present, so every other
        // field keeps its initializer.
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            readAttribute(index, typedArray);
        }
        // Returns the TypedArray to the system pool; it must not be used after this.
        typedArray.recycle();

        //线条
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        //小字
        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setColor(textColor);
        smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallTextPaint.setTextSize(FileUtils.spToPx(context, smallTextSize));
        smallTextWidth = smallTextPaint.measureText("A");


        //大字
        largeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        largeTextPaint.setColor(textColor);
        largeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        largeTextPaint.setTextSize(FileUtils.spToPx(context, largeTextSize));
        largeTextWidth = largeTextPaint.measureText("A");

        //中字
        mediumTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mediumTextPaint.setColor(textColor);
        mediumTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mediumTextPaint.setTextSize(FileUtils.spToPx(context, mediumTextSize));
        // Measured on the same resource string that the constructor assigns to standardText after
        // init returns.
        mediumTextWidth = mediumTextPaint.measureText(context.getString(R.string.str_standard));

        //手柄
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        // Shadow layers on shapes other than text are drawn only in software rendering on older
        // Android versions, so the view uses a software layer for the thumb shadow.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        thumbPaint.setShadowLayer(2, 0, 0, Color.rgb(33,33,33));


    }

    // index 为 R.styleable.FontSizeView 中的属性下标
    public final void readAttribute(int index, TypedArray typedArray) {
        // Each index is a position in R.styleable.FontSizeView, so these numbers must follow that
        // array's order. Text sizes are read as plain integers and converted from sp in init.
        if (index == 4) {
            lineColor = typedArray.getColor(index, defaultLineColor);
        } else if (index == 1) {
            thumbColor = typedArray.getColor(index, defaultThumbColor);
        } else if (index == 5) {
            strokeWidth = typedArray.getDimensionPixelSize(index, defaultStrokeWidth);
        } else if (index == 2) {
            padding = typedArray.getDimensionPixelSize(index, defaultPadding);
        } else if (index == 9) {
            stepCount = typedArray.getInteger(index, defaultStepCount);
        } else if (index == 8) {
            textColor = typedArray.getColor(index, textColor);
        } else if (index == 6) {
            smallTextSize = typedArray.getInteger(index, smallTextSize);
        } else if (index == 7) {
            mediumTextSize = typedArray.getInteger(index, mediumTextSize);
        } else if (index == 0) {
            largeTextSize = typedArray.getInteger(index, largeTextSize);
        } else if (index == 3) {
            defaultIndex = typedArray.getInteger(index, defaultIndex);
        }
    }

    /**
     * Returns the index last snapped to on a touch release; before any release it is 0, whatever
     * defaultIndex holds.
     */
    public int getCurrentProgress(){
        return currentIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //A
        canvas.drawText("A", points.get(0).x-smallTextWidth/2, height/2-50, smallTextPaint);

        //标准
        canvas.drawText(standardText, points.get(1).x-mediumTextWidth/2, height/2-50, mediumTextPaint);

        //大A
        canvas.drawText("A", points.get(points.size()-1).x-largeTextWidth/2, height/2-50, largeTextPaint);

        //画横线
        canvas.drawLine(points.get(0).x, height/2, points.get(points.size()-1).x, height/2, linePaint);

        for (Point point : points) {
            // Each tick is a vertical segment 40 px tall centred on the line, shifted 1 px right
            // like the thumb.
            canvas.drawLine(point.x+1, height/2-20, point.x+1, height/2+20,linePaint);
        }

        // Clamped at draw time, so a drag past either edge still draws the thumb fully inside the
        // view.
        if (thumbX<padding){
            thumbX = padding;
        }

        if (thumbX>width-padding){
            thumbX =  width-padding;
        }

        canvas.drawCircle(thumbX+1,centerY,padding,thumbPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        centerY = h / 2;
        //针对步骤计算每个详细
        stepWidth = (w - padding * 2) / stepCount;

        points.clear();
        for (int i = 0; i <= stepCount; i++) {
            points.add(new Point(padding +stepWidth * i,height/2));
        }

        // defaultIndex must lie in 0..stepCount, or this list lookup throws.
        thumbX = points.get(defaultIndex).x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event moves the thumb to the raw finger x; down and move only redraw.
        thumbX = event.getX();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;

            case MotionEvent.ACTION_UP:

                // On release the thumb is clamped between the first and last points, then snapped.
                // With the points above, x = 150 is 43 from 107 and 34 from 184, and 34 is under
                // 77 / 2 = 38, so the result is index 2 at x = 184. If no point is within half a
                // step, thumbX keeps the clamped value and currentIndex keeps its previous value,
                // and the callback still reports that index.
                thumbX = Math.max(points.get(0).x, Math.min(thumbX, points.get(points.size()-1).x));
                if (findNearestPoint(thumbX) != null) {
                    thumbX = points.get(currentIndex).x;
                    invalidate();
                }

                if (changeCallbackListener != null){
                    changeCallbackListener.onValueChanged(currentIndex);
                }

                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }

        return true;
    }

    public final Point findNearestPoint(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            // Points are tested in order and the first one closer than half a step wins;
            // currentIndex is updated as a side effect, which onTouchEvent relies on.
            if (Math.abs(point.x-x)<stepWidth/2){
               currentIndex = i;
               return point;
            }
        }

        return null;
    }

    public ChangeCallback changeCallbackListener;

    public void setChangeCallbackListener(ChangeCallback callbackListener) {
        changeCallbackListener = callbackListener;
    }

    /**
     * thumbX is taken from defaultIndex only in onSizeChanged, so this moves the drawn thumb only
     * when called before the next layout; currentIndex is left unchanged.
     */
    public void setDefaultPosition(int defaultIndex){
        this.defaultIndex = defaultIndex;
        if (changeCallbackListener!=null){
            changeCallbackListener.onValueChanged(defaultIndex);
        }
        invalidate();
    }


    public interface ChangeCallback {
        void onValueChanged(int index);
    }
}
