/*
 * Rounded image view whose size is clamped from its measure specs, one side at a time: width to
 * 45–120 dp and height to 45–150 dp, with no attempt to keep the image's ratio.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.qd.teamwork.view.round.RoundedImageView;

import unnamed.FileUtils;

public class QDImageView extends RoundedImageView {


    public QDImageView(Context context) {
        super(context);
    }

    public QDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int minSize = FileUtils.dpToPx(getContext(), 45);
        int maxWidth = FileUtils.dpToPx(getContext(), 120);
        int maxHeight = FileUtils.dpToPx(getContext(), 150);
        // Example at 3 px per dp: specs of 600×100 become 360×135.
        if (widthSize < minSize) {
            widthSize = minSize;
        } else if (widthSize > maxWidth) {
            widthSize = maxWidth;
        }
        if (heightSize < minSize) {
            heightSize = minSize;
        } else if (heightSize > maxHeight) {
            heightSize = maxHeight;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // An explicit redraw once the superclass has taken the new image.
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }
}
