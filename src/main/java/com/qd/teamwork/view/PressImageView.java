/*
 * Image view that shrinks to pressedScale (0.6) of its size while pressed and returns to full size
 * on release. The scale is chosen from isPressed() after the superclass call, so it follows the
 * state the view actually holds.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PressImageView extends AppCompatImageView {

    public float pressedScale=0.6f;

    public PressImageView(Context context) {
        super(context);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (isPressed()) {
            setScaleX(pressedScale);
            setScaleY(pressedScale);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
