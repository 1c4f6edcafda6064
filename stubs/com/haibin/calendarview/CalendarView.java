// Stand-in for com.haibin.calendarview.CalendarView (huanghaibin CalendarView library, not served by any
// registry): a weekday bar over a month grid (MonthView) and a single week row (WeekView), one of them
// shown (the month grid unless app:calendar_show_mode="only_week_view"). Both follow the selected day.
// A tap selects a day, a horizontal fling or scrollToNext/scrollToPre pages the shown one, and the
// listeners report the selected day, the shown month and the shown week; days outside setRange are not
// selected but reported as out of range.
// Layout attributes read (declared as <attr> in the app's res/values): calendar_show_mode (enum,
// 1 = only_week_view), week_view / month_view (class name of a WeekView / MonthView subclass),
// calendar_height (item height).
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarView extends LinearLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final MonthView mMonthView;
    private final WeekView mWeekView;
    private Calendar mSelected;
    private Calendar mMinDate = date(1971, 1, 1);
    private Calendar mMaxDate = date(2055, 12, 31);
    final Set<Calendar> mSchemes = new HashSet<>();

    OnCalendarInterceptListener mInterceptListener;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnWeekChangeListener mWeekChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        boolean weekMode = attrs != null && attrs.getAttributeIntValue(APP_NS, "calendar_show_mode", 0) == 1;
        mMonthView = (MonthView) dayView(context, attrs, "month_view", new MonthView(context));
        mWeekView = (WeekView) dayView(context, attrs, "week_view", new WeekView(context));
        LinearLayout weekBar = new LinearLayout(context);
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView text = new TextView(context);
            text.setText(name);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            text.setPadding(0, 8, 0, 8);
            weekBar.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        (weekMode ? mMonthView : mWeekView).setVisibility(GONE);
        mSelected = today();
        showPages(mSelected);
    }

    private BaseView dayView(Context context, AttributeSet attrs, String attr, BaseView fallback) {
        String viewClass = attrs == null ? null : attrs.getAttributeValue(APP_NS, attr);
        BaseView view = fallback;
        if (viewClass != null) {
            try {
                view = (BaseView) Class.forName(viewClass).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + viewClass, e);
            }
        }
        view.mCalendarView = this;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("calendar_height".equals(attrs.getAttributeName(i))) {
                TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attrs.getAttributeNameResource(i)});
                view.mItemHeight = array.getDimensionPixelSize(0, view.mItemHeight);
                array.recycle();
            }
        }
        return view;
    }

    private static Calendar date(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return Calendar.of(date);
    }

    private static Calendar today() {
        return Calendar.of(java.util.Calendar.getInstance());
    }

    private boolean weekShown() {
        return mWeekView.getVisibility() == VISIBLE && mMonthView.getVisibility() != VISIBLE;
    }

    private boolean inRange(Calendar calendar) {
        return !calendar.toJava().before(mMinDate.toJava()) && !calendar.toJava().after(mMaxDate.toJava());
    }

    /** The month grid (the library's MonthViewPager); show or hide it to switch between month and week. */
    public View getMonthViewPager() {
        return mMonthView;
    }

    /** The week row (the library's WeekViewPager). */
    public View getWeekViewPager() {
        return mWeekView;
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Today's year. */
    public int getCurYear() {
        return today().getYear();
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return today().getMonth();
    }

    /** Selects the given day (month 1 to 12), showing the month and week that hold it. */
    public void scrollToCalendar(int year, int month, int day) {
        select(date(year, month, day), false);
    }

    public void scrollToCurrent() {
        select(today(), false);
    }

    public void scrollToNext() {
        page(1);
    }

    public void scrollToPre() {
        page(-1);
    }

    /** Only days from the min date to the max date (months 1 to 12) can be selected; a selection outside moves to the min date. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinDate = date(minYear, minYearMonth, minYearDay);
        mMaxDate = date(maxYear, maxYearMonth, maxYearDay);
        if (!inRange(mSelected)) {
            mSelected = mMinDate;
            showPages(mSelected);
        }
    }

    public void addSchemeDate(Calendar calendar) {
        mSchemes.add(calendar);
        invalidateDays();
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        invalidateDays();
    }

    public void setCalendarItemHeight(int height) {
        mMonthView.setItemHeight(height);
        mWeekView.setItemHeight(height);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        invalidateDays();
    }

    private void invalidateDays() {
        mMonthView.invalidate();
        mWeekView.invalidate();
    }

    /**
     * Shows the next (delta 1) or previous (delta -1) month, or week when only the week row is shown,
     * and selects today if it is on it, else its first day within the range.
     */
    void page(int delta) {
        java.util.Calendar first = mSelected.toJava();
        if (weekShown()) {
            first.add(java.util.Calendar.DATE, 7 * delta - mSelected.getWeek());
        } else {
            first.set(java.util.Calendar.DAY_OF_MONTH, 1);
            first.add(java.util.Calendar.MONTH, delta);
        }
        java.util.Calendar last = (java.util.Calendar) first.clone();
        if (weekShown()) {
            last.add(java.util.Calendar.DATE, 6);
        } else {
            last.set(java.util.Calendar.DAY_OF_MONTH, last.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        }
        java.util.Calendar now = today().toJava();
        java.util.Calendar pick = !now.before(first) && !now.after(last) ? now : first.before(mMinDate.toJava()) ? mMinDate.toJava() : first;
        if (!pick.after(last) && inRange(Calendar.of(pick))) {
            select(Calendar.of(pick), false);
        }
    }

    /** Selects a day: shows its month and week first (telling the week and month listeners), then reports the selection. */
    void select(Calendar calendar, boolean isClick) {
        if (!inRange(calendar)) {
            if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        Calendar old = mSelected;
        mSelected = calendar;
        showPages(calendar);
        if (!weekStart(calendar).equals(weekStart(old)) && weekShown() && mWeekChangeListener != null) {
            mWeekChangeListener.onWeekChange(new ArrayList<>(mWeekView.mItems));
        }
        if ((calendar.getYear() != old.getYear() || calendar.getMonth() != old.getMonth()) && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(calendar.getYear(), calendar.getMonth());
        }
        if (mSelected == calendar && mSelectListener != null) {
            // (a week or month listener may have selected another day meanwhile)
            mSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    /**
     * Weeks always start on Sunday in this stub, while the library can also start them on Monday
     * or Saturday through its week_start_with attribute.
     */
    private static java.util.Calendar weekStart(Calendar calendar) {
        java.util.Calendar start = calendar.toJava();
        start.add(java.util.Calendar.DATE, -calendar.getWeek());
        return start;
    }

    /** Fills the month grid and the week row around the day. */
    private void showPages(Calendar calendar) {
        List<Calendar> week = new ArrayList<>();
        java.util.Calendar day = weekStart(calendar);
        for (int i = 0; i < 7; i++, day.add(java.util.Calendar.DATE, 1)) {
            week.add(Calendar.of(day));
        }
        List<Calendar> month = new ArrayList<>();
        day = calendar.toJava();
        day.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int leading = day.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int count = (leading + day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        day.add(java.util.Calendar.DATE, -leading);
        for (int i = 0; i < count; i++, day.add(java.util.Calendar.DATE, 1)) {
            Calendar item = Calendar.of(day);
            item.currentMonth = item.getMonth() == calendar.getMonth();
            month.add(item);
        }
        mWeekView.mItems = week;
        mMonthView.mItems = month;
        for (BaseView view : new BaseView[]{mMonthView, mWeekView}) {
            view.requestLayout();
            view.invalidate();
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }
}
