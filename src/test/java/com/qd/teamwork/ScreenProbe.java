package com.qd.teamwork;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Screen helpers the job tests of several packages share (main looper, view lookups, delivered intents). */
public final class ScreenProbe {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private ScreenProbe() { }

    public static void idle() {
        // Runs the main-looper tasks that fall due within 200 ms of fake time; longer delays need
        // idle(ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The intent as the system hands it to the started screen (parcelled, as between processes). */
    public static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start after writing; without it createFromParcel would read from the end
        // of the parcel.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy is complete once read, so the parcel can go back to the pool.
        p.recycle();
        return copy;
    }

    public static TextView findText(View view, String text) {
        // Depth first, parent before children, matching the whole text exactly; null when no view
        // matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the view's children (deepest first) until one shows a new popup; that popup. */
    public static PopupWindow longPress(View view) {
        // Children are tried before the view itself, so the deepest long-clickable view that opens
        // a popup wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PopupWindow found = longPress(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Taken before the press, so a popup still showing from an earlier press is not mistaken
        // for this one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view.isLongClickable() && view.performLongClick()) {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup != before && popup.isShowing()) return popup;
        }
        return null;
    }
}
