/*
 * Marks an @-mention in text as a clickable span. It paints the text in its own color with no
 * underline. When a listener was given, a click hands that listener the mentioned user's id and
 * name; the three-argument constructor leaves it null, so clicks do nothing. Callers set and read
 * the start index and length, but the span itself never uses them.
 */
package com.eldanix.base.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class QDAtClickSpan extends ClickableSpan {
    public int color; // 文本颜色
    public String userId;
    public String userName; // 用户名
    public OnAtClickListener listener;
    public int startIndex;
    public int length;

    public QDAtClickSpan(int color, String userId, String userName) {
        this(color, userId, userName, null);
    }

    public QDAtClickSpan(int color, String userId, String userName, OnAtClickListener listener) {
        this.color = color;
        this.userId = userId;
        this.userName = userName;
        this.listener = listener;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the default link style first, so the two lines after it override
        // its underline and color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null)
            listener.onClick(userId, userName);
    }

    public interface OnAtClickListener {
        void onClick(String userId, String userName);
    }
}
