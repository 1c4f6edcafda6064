/*
 * Text view that scales to 90% in both directions while pressed and back to 100% on release. The
 * scale follows isPressed() after the superclass has updated the pressed state.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PressTextView extends AppCompatTextView {


    public PressTextView(Context context) {
        super(context);
    }

    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (isPressed()) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
