/*
 * Capture button driven by touch timing. ACTION_DOWN schedules longPressRunnable. An up before 500
 * ms cancels it and reports onClick, and a release after it ran reports onLift. setProgress and
 * setMax feed the arc drawn in onDraw, and reset returns the button to its idle state.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 拍照/录像按钮：轻点回调 onClick；按住 500ms 回调 onLongClick 并放大，按住后抬起回调 onLift。
 * 外圈按 progress/max 画出录制进度。
 */
public class QDRecordedButton extends View {

    public interface OnGestureListener {
        void onLongClick();

        void onClick();

        void onLift();
    }

    /**
     * Hold time in milliseconds before a press counts as long.
     */
    public static final long LONG_PRESS_TIME = 500;

    public OnGestureListener listener;
    public int max = 100;
    public int progress;
    /**
     * Set by longPressRunnable and cleared on down, on release and in reset; on release it decides
     * between onLift and onClick.
     */
    public boolean longPressed;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcRect = new RectF();

    /**
     * Runs on the UI thread once the hold reaches LONG_PRESS_TIME. The 1.2× scale stays until
     * reset is called; a release does not undo it.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            setScaleX(1.2f);
            setScaleY(1.2f);
            if (listener != null) {
                listener.onLongClick();
            }
        }
    };

    public QDRecordedButton(Context context) {
        this(context, null);
    }

    public QDRecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Cancels any pending long press as well as clearing progress and scale, so a runnable posted
     * before reset cannot fire afterwards.
     */
    public void reset() {
        removeCallbacks(longPressRunnable);
        longPressed = false;
        progress = 0;
        setScaleX(1f);
        setScaleY(1f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled button returns false and consumes no events.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                postDelayed(longPressRunnable, LONG_PRESS_TIME);
                // Returning true on DOWN is what keeps the UP and CANCEL events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (longPressed) {
                    longPressed = false;
                    if (listener != null) {
                        listener.onLift();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // ring is 1/12 of the shorter side. The grey disk fills the view, the white disk is inset
        // by two rings, and the arc stroke is centred half a ring in, inside the grey band. For
        // size 120: ring 10, white radius 40, arc covering radii 50–60.
        float ring = size / 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawCircle(cx, cy, size / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, size / 2f - ring * 2, paint);
        if (max > 0 && progress > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(Color.parseColor("#0091FF"));
            arcRect.set(cx - size / 2f + ring / 2, cy - size / 2f + ring / 2, cx + size / 2f - ring / 2, cy + size / 2f - ring / 2);
            // Progress is capped at max, so the sweep never passes 360°. The `max > 0` check above
            // keeps this division from running with zero.
            canvas.drawArc(arcRect, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
