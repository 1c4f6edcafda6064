/*
 * RoundedImageView that shrinks slightly while pressed, to pressedScale (0.97) of its size, and
 * returns to full size on release. The scale follows isPressed() after the superclass has stored
 * the state, so it matches the view's own pressed flag.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qd.teamwork.view.round.RoundedImageView;

/**
 * description:点击缩放&&圆角效果ImageView
 */

public class PressRoundImageView extends RoundedImageView {

    public float pressedScale = 0.97f;

    public PressRoundImageView(Context context) {
        super(context);
    }

    public PressRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
