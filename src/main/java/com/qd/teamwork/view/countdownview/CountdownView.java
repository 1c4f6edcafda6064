/*
 * A text view that counts down and shows whole seconds left, such as "29s". start cancels any
 * running timer and shows the rounded-up seconds at once. A CountDownTimer then rewrites the text
 * each second. When the timer finishes it shows "0s" and calls the end listener. Detaching the
 * view from its window cancels the timer.
 */
package com.qd.teamwork.view.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 倒计时：start(毫秒) 开始，每秒刷新剩余秒数（如 "29s"），结束时回调 OnCountdownEndListener。
 */
public class CountdownView extends AppCompatTextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView view);
    }

    public CountDownTimer timer;
    public OnCountdownEndListener endListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    public void start(long millis) {
        // Cancelling first means a restart never leaves two timers writing the same text.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A zero or negative duration shows "0s" at once and never calls the end listener.
        if (millis <= 0) {
            setText("0s");
            return;
        }
        // This is ceiling division: 29001 ms shows "30s", 29000 ms shows "29s" and 1 ms shows
        // "1s".
        setText((millis + 999) / 1000 + "s");
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText("0s");
                if (endListener != null) {
                    endListener.onEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops onFinish, and so the end listener, from firing after the view has
        // left its window.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
