/*
 * GIF view that sizes itself from the sizes in its measure specs, ignoring their modes, and keeps
 * the ratio between them.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

import unnamed.FileUtils;

public class QDGifImageView extends GifImageView {

    public QDGifImageView(Context context) {
        super(context);
    }

    public QDGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int mw = FileUtils.dpToPx(getContext(), 45);
        int bw = FileUtils.dpToPx(getContext(), 180);
        // The longer side is fitted: at least 180 dp becomes 180 dp, at most 45 dp becomes 45 dp,
        // and the other side is scaled by the same rate; sizes in between stay as they are.
        // Example with 180 dp = 540 px: 600×300 gives a rate of 0.9 and a result of 540×270.
        if (widthSize >= heightSize) {//宽图
            if (widthSize >= bw) {
                float rate = ((float) bw) / widthSize;
                heightSize = (int) (heightSize * rate);
                widthSize = bw;
            } else if (widthSize <= mw) {
                float rate = ((float) mw) / widthSize;
                heightSize = (int) (heightSize * rate);
                widthSize = mw;
            }
        } else {//长图
            if (heightSize >= bw) {
                float rate = ((float) bw) / heightSize;
                widthSize = (int) (widthSize * rate);
                heightSize = bw;
            } else if (heightSize <= mw) {
                float rate = ((float) mw) / heightSize;
                widthSize = (int) (widthSize * rate);
                heightSize = mw;
            }
        }
        // Replaces the size the superclass measured above.
        setMeasuredDimension(widthSize, heightSize);
    }
}
