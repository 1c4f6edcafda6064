/*
 * RecyclerView that stops intercepting touches once a second finger goes down, which leaves the
 * rest of a multi-finger gesture, such as a pinch zoom, to the child under it. The flag is set on
 * a second pointer down and cleared on the final ACTION_UP.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 多指触控时不拦截触摸事件，交由子View处理（如双指缩放）
 */

public class PreviewRecyclerView extends RecyclerView {

    public boolean multiTouchActive;

    public PreviewRecyclerView(Context context) {
        super(context);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The flag is also tracked here because onInterceptTouchEvent is not called for a gesture
        // the RecyclerView has already taken over, and the flag must still be cleared when that
        // gesture ends.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                break;
            case MotionEvent.ACTION_UP:
                multiTouchActive = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouchActive = true;
                break;
            case MotionEvent.ACTION_UP:
                multiTouchActive = false;
                break;
        }
        // Returning false keeps events going to the child, and the superclass scroll handling is
        // bypassed until the flag clears.
        if (multiTouchActive) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
