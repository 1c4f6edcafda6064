/*
 * Alphabet index bar. onTouchEvent maps the touch Y to a row, stores it in selectedIndex for
 * onDraw to highlight, and reports it to the listener. Release and cancel clear the highlight.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧字母索引条。按下或滑动到某个字母时回调 onSelectIndexItem(下标, 字母, 触摸动作)，
 * 抬起时动作为 MotionEvent.ACTION_UP(1)。下标 0 为"↑"，表示回到顶部。
 */
public class QDSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(int index, String letter, int state);
    }

    /**
     * 28 rows: the up arrow, A to Z, and "#". Row heights and touch indices are both computed from
     * this length.
     */
    public static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public OnSelectIndexItemListener listener;
    public Paint paint;
    /**
     * -1 means no row is highlighted.
     */
    public int selectedIndex = -1;

    public QDSideBar(Context context) {
        this(context, null);
    }

    public QDSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each row gets an equal share of the height, and the text baseline is shifted so each
        // letter is centred in its row.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? Color.parseColor("#0091FF") : Color.parseColor("#666666"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Y scales to a row index, e.g. height 560 gives rows of 20, so y = 45 maps to 2.25,
        // truncated to 2 ("B"). The clamp keeps drags above or below the bar on the first or last
        // row.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Both release and cancel are reported as ACTION_UP with the last row under the finger;
        // down and move pass their own action through.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selectedIndex = -1;
            if (listener != null) {
                listener.onSelectIndexItem(index, LETTERS[index], MotionEvent.ACTION_UP);
            }
        } else {
            selectedIndex = index;
            if (listener != null) {
                listener.onSelectIndexItem(index, LETTERS[index], action);
            }
        }
        invalidate();
        // Always consumes the event so that the move events of the drag keep arriving.
        return true;
    }
}
