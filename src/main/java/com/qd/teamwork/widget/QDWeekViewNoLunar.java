/*
 * Week-row calendar renderer that shows no lunar text. It draws a selection circle, a scheme dot
 * and the day number. When today is not selected, it also draws a light circle behind today.
 * onPreviewHook derives the circle radius before the per-cell hooks draw relative to each cell's
 * left x.
 */
package com.qd.teamwork.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import unnamed.FileUtils;

/**
 * Description: 周视图，不显示农历，今天未选中时绘制浅色圆形背景
 */

public class QDWeekViewNoLunar extends WeekView {
    public int circleRadius;
    public Paint circlePaint = new Paint();
    public float dotRadius;
    public float dotOffset;

    public QDWeekViewNoLunar(Context context) {
        super(context);
        // Dot radius and spacing in pixels, converted once from 2dp and 3dp.
        dotRadius = FileUtils.dp2px(context, 2);
        dotOffset = FileUtils.dp2px(context, 3);
    }

    @Override
    public void onPreviewHook() {
        super.onPreviewHook();
        // The division is integer. A 110px shorter side gives 110 / 11 * 5 = 50.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        // This red is replaced in onDrawScheme before every dot is drawn.
        circlePaint.setColor(Color.RED);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // The dot sits four dot offsets above the bottom of the cell, one offset higher than in
        // QDWeekView. It is white when the cell is selected and gray otherwise.
        if (isSelected(calendar)) {
            circlePaint.setColor(Color.WHITE);
        } else {
            circlePaint.setColor(Color.GRAY);
        }
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - 4 * dotOffset, dotRadius, circlePaint);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // With a 60px cell, top is -10, so the number sits 10px above mTextBaseLine.
        int top = -mItemHeight / 6;
        float top1 = mTextBaseLine + top;
        // Used only as the centre of today's background circle.
        int center = mItemHeight / 2;

        // Cells for which onCalendarIntercept(calendar) is true draw no text at all.
        if (!onCalendarIntercept(calendar)) {
            if (isSelected) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, top1, mSelectTextPaint);
            } else {
                // The circle uses the selection radius and is drawn before the number, so the text
                // stays on top.
                if (calendar.isCurrentDay()) {
                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#66B0C4DE"));
                    canvas.drawCircle(cx, center, circleRadius, paint);
                }
                // Every unselected day uses mCurMonthTextPaint, including days of other months.
                canvas.drawText(String.valueOf(calendar.getDay()), cx, top1, mCurMonthTextPaint);
            }
        }
    }
}
