/*
 * EditText that keeps a plain cursor out of the inside of @-mention spans. Whenever a collapsed
 * selection lands strictly inside a QDAtClickSpan, the cursor moves to one past the span's end,
 * capped at the text length.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.eldanix.base.util.QDAtClickSpan;

/**
 * 用于处理当光标落在@高亮部分时将光标往后移动一位
 */

public class QDEditText extends AppCompatEditText {

    public QDEditText(Context context) {
        super(context);
    }

    public QDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selEnd > 0 && selStart == selEnd) {//只处理没有选中范围的光标
            Editable editable = getText();//得到编辑文字
            int len = length();//编辑文字的长度
            QDAtClickSpan[] queryAtSpans = editable.getSpans(0, len, QDAtClickSpan.class);//得到所有@高亮的span
            for (QDAtClickSpan queryAtSpan : queryAtSpans) {
                int start = getText().getSpanStart(queryAtSpan);
                int end = getText().getSpanEnd(queryAtSpan);
                //光标落在@高亮内部时，移到其末尾之后
                if (selEnd > start && selEnd < end) {
                    // Example: a span over 3..8 in 12 characters with the cursor at 5 moves it to
                    // 9; with only 8 characters it moves to 8. setSelection calls this method
                    // again, but the new cursor is no longer inside the span, so the move stops
                    // there.
                    this.setSelection(Math.min(end + 1, len));
                }
            }
        }
    }

}
