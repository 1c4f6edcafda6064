// Stand-in for com.haibin.calendarview.BaseView (huanghaibin CalendarView library, not served by any registry):
// the grid of day cells shared by MonthView and WeekView. It measures 7 columns of mItemWidth and rows of
// mItemHeight, draws each day through the subclass (selected background, scheme mark, text), selects a
// day on tap and pages on a horizontal fling.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    CalendarView mCalendarView;
    List<Calendar> mItems = new ArrayList<>();
    private final GestureDetector mGestures;

    public BaseView(Context context) {
        super(context);
        setTextPaint(mCurMonthTextPaint, 0xFF111111, 16);
        setTextPaint(mOtherMonthTextPaint, 0xFFCCCCCC, 16);
        setTextPaint(mCurMonthLunarTextPaint, 0xFF999999, 10);
        setTextPaint(mOtherMonthLunarTextPaint, 0xFFDDDDDD, 10);
        setTextPaint(mSelectTextPaint, Color.WHITE, 16);
        setTextPaint(mSelectedLunarTextPaint, Color.WHITE, 10);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF3A8FF7);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setColor(0xFFF93F25);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onCellClick(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mCalendarView != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // This stub turns a whole page only on a horizontal fling, while the library
                    // holds its month and week pages in a ViewPager that follows the finger as it
                    // drags.
                    mCalendarView.page(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    private void setTextPaint(Paint paint, int color, float sp) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    /** Called before each drawing pass, once mItemWidth and mItemHeight are known. */
    protected void onPreviewHook() {
    }

    protected final boolean isSelected(Calendar calendar) {
        return mCalendarView != null && calendar.equals(mCalendarView.getSelectedCalendar());
    }

    /** Whether the calendar's intercept listener blocks this day from being selected. */
    protected final boolean onCalendarIntercept(Calendar calendar) {
        return mCalendarView != null && mCalendarView.mInterceptListener != null
                && mCalendarView.mInterceptListener.onCalendarIntercept(calendar);
    }

    /** Draws one day cell whose top-left corner is (x, y). */
    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    void setItemHeight(int height) {
        mItemHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = Math.max(1, (mItems.size() + 6) / 7);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            boolean hasScheme = mCalendarView != null && mCalendarView.mSchemes.contains(calendar);
            drawCell(canvas, calendar, (i % 7) * mItemWidth, (i / 7) * mItemHeight, hasScheme, isSelected(calendar));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onCellClick(float x, float y) {
        if (mItemWidth == 0 || mItemHeight == 0 || mCalendarView == null) {
            return;
        }
        int index = (int) (y / mItemHeight) * 7 + Math.min(6, (int) (x / mItemWidth));
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        Calendar calendar = mItems.get(index);
        if (onCalendarIntercept(calendar)) {
            mCalendarView.mInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        mCalendarView.select(calendar, true);
    }
}
