/*
 * Week-row calendar renderer. It draws a filled circle behind the selected day, a small dot for
 * days with a scheme, and the day number with its lunar date below it. onPreviewHook sizes the
 * circle from the cell size. The WeekView drawing hooks then place everything relative to each
 * cell's left x.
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
 * Description: 周视图，选中日期绘制圆形背景，显示农历
 */

public class QDWeekView extends WeekView {
    public int circleRadius;
    public Paint circlePaint = new Paint();
    /**
     * Dot radius and spacing in pixels, converted once from 2dp and 3dp.
     */
    public float dotRadius;
    public float dotOffset;

    public QDWeekView(Context context) {
        super(context);
        dotRadius = FileUtils.dp2px(context, 2);
        dotOffset = FileUtils.dp2px(context, 3);
    }

    @Override
    public void onPreviewHook() {
        super.onPreviewHook();
        // The division is integer and runs first. A shorter side of 110px gives 110 / 11 * 5 = 50;
        // one of 100px gives 9 * 5 = 45.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        // This red is replaced in onDrawScheme before every dot is drawn.
        circlePaint.setColor(Color.RED);
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // The dot is white on the selected cell and gray elsewhere. It sits three dot offsets
        // above the bottom of the cell.
        if (isSelected(calendar)) {
            circlePaint.setColor(Color.WHITE);
        } else {
            circlePaint.setColor(Color.GRAY);
        }
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight - 3 * dotOffset, dotRadius, circlePaint);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // The circle is centred in the cell and filled with mSelectedPaint.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // Integer division again. With a 60px cell, the day number sits 10px above mTextBaseLine
        // and the lunar text 6px below it.
        int top = -mItemHeight / 6;
        float top1 = mTextBaseLine + top;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top1, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
        } else {
            // Unselected cells choose current-month or other-month paints for both lines.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top1, calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }

}
