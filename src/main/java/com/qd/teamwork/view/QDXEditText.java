/*
 * A text field that shows a clear icon in its end drawable slot and empties itself when that icon
 * is tapped. Every constructor calls init, which loads the icon and adds a text watcher.
 * refreshState decides on each text change, and on each setHasFocused call, whether the icon is
 * shown. The icon needs both hasFocused and a non-empty text. onTouchEvent checks whether a
 * released touch lands on the icon.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.qd.teamwork.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时在右侧显示清除图标，点击图标清空内容。
 */
public class QDXEditText extends AppCompatEditText {

    /**
     * Only setHasFocused or a direct write changes this. The view's own focus changes never update
     * it, so the icon stays hidden until a caller passes true.
     */
    public boolean hasFocused;
    public Drawable clearDrawable;

    public QDXEditText(Context context) {
        super(context);
        init();
    }

    public QDXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QDXEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_clear);
        // setCompoundDrawablesRelative draws a drawable at its own bounds. Without these bounds
        // the icon would have zero size and be invisible.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshState();
            }
        });
        // Any text set by the superclass constructor came before the watcher existed, so this call
        // sets the icon for that text.
        refreshState();
    }

    public void setHasFocused(boolean hasFocused) {
        this.hasFocused = hasFocused;
        refreshState();
    }

    public void refreshState() {
        boolean show = hasFocused && length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Only the end slot is replaced; the start, top and bottom drawables already on the view
        // are kept.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // In right-to-left layouts the end slot sits on the left. Example for left-to-right:
            // width 500, end padding 20 and icon width 40 give a hit when x > 440.
            boolean hit = rtl ? x < getPaddingStart() + end.getBounds().width()
                    : x > getWidth() - getPaddingEnd() - end.getBounds().width();
            if (hit) {
                // Clearing fires afterTextChanged, which hides the icon. Returning true consumes
                // the release, so the superclass never handles it.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
