/*
 * A one-line notice bar built on ViewFlipper. The constructor sets the flip interval and the
 * slide-up animations. setData rebuilds one single-line TextView per message and starts flipping
 * only when there is more than one. Each TextView reports its own index to the click listener.
 */
package com.qd.teamwork.view.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖向滚动的通告条：每条文字一行，每 3 秒向上翻到下一条；点击回调当前条目的位置与 TextView。
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    /**
     * The time between flips and the length of each slide, both in milliseconds.
     */
    public static final int INTERVAL = 3000;
    public static final int ANIM_DURATION = 500;

    public OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // The incoming line slides from one own height below into place. The outgoing line slides
        // from its place to one own height above.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<String> messages) {
        // Flipping is stopped before the old children are removed; it restarts below only when
        // there are enough new ones.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < messages.size(); i++) {
            // A final copy of the index, so each TextView's listener reports its own position
            // rather than the loop's last value.
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(messages.get(i));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, textView);
                    }
                }
            });
            // Each line fills the whole bar, and center-vertical gravity keeps the text in the
            // middle of the bar's height.
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // With one message, or none, nothing flips. An empty list leaves the bar blank.
        if (messages.size() > 1) {
            startFlipping();
        }
    }
}
