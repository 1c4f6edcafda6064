/*
 * Renders the calendar library's CalendarView in week-only mode, with QDWeekView as its week row.
 * The view is drawn into a real bitmap to check that the selected day is painted. A tap on an
 * intercepted day must reach the intercept listener and leave the selection unchanged. The layout
 * helper fixes the view's width, and the touch helper gives every event a later time.
 */
package com.qd.teamwork.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.haibin.calendarview.CalendarView;
import com.qd.teamwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's week view (QDWeekView) inside the calendar draws the selected day and passes intercepted days on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QDWeekViewTest {
    /**
     * Built for each test instance; the calendar needs an Activity as its context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The width is exact and the height only capped, so the view lays out 700 px wide at whatever
     * height it measures.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    /**
     * Shared by all touches, so each event comes 10 ms after the one before and a down always
     * precedes its up.
     */
    private static long eventTime;

    private static void touch(View view, int action, float x, float y) {
        eventTime += 10;
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain come from a pool, so each one is recycled after it is dispatched.
        event.recycle();
    }

    @Test
    public void weekViewOfTheAppDrawsTheSelectedCircle() {
        // The attribute set selects week-only mode and names QDWeekView as the class to build for
        // the week row.
        CalendarView calendar = new CalendarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.calendar_show_mode, "only_week_view")
                .addAttribute(R.attr.week_view, QDWeekView.class.getName()).build());
        List<String> intercepted = new ArrayList<>();
        calendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar day) {
                // Only days whose getWeek() is 6 are intercepted; the day in the seventh cell is
                // one of them.
                return day.getWeek() == 6;
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar day, boolean isClick) {
                intercepted.add(day.toString());
            }
        });
        // Moves to the given day and selects it, so the week shown is the week holding it.
        calendar.scrollToCalendar(2024, 3, 5);
        layout(calendar, 700, 2000);
        View week = calendar.getWeekViewPager();
        assertTrue(week instanceof QDWeekView);
        assertEquals(View.GONE, calendar.getMonthViewPager().getVisibility());
        // NATIVE graphics mode makes draw write real pixels that getPixel can read back.
        Bitmap bitmap = Bitmap.createBitmap(700, week.getHeight(), Bitmap.Config.ARGB_8888);
        week.draw(new Canvas(bitmap));
        // 700 px over seven days gives 100 px cells; with a height of at least 100, the radius is
        // 100/11*5 = 45 in integer division, and 45*4/5 = 36 px right of a cell centre lies inside
        // the circle.
        int radius = Math.min(100, week.getHeight()) / 11 * 5;
        // Tuesday's cell spans 200 to 300 px with its centre at 250, so x = 286 must carry the
        // selected day's colour.
        assertEquals(0xFF3A8FF7, bitmap.getPixel(250 + radius * 4 / 5, week.getHeight() / 2)); // Tuesday's cell
        // The same offset in Monday's cell, x = 186, stays transparent because only the selected
        // day gets a circle.
        assertEquals(0, bitmap.getPixel(150 + radius * 4 / 5, week.getHeight() / 2));

        // x = 650 falls in the seventh cell, which spans 600 to 700 px.
        touch(week, MotionEvent.ACTION_DOWN, 650, 10);
        touch(week, MotionEvent.ACTION_UP, 650, 10);
        assertEquals(Arrays.asList("20240309"), intercepted);
        // The selection stays on the day scrolled to, because an intercepted tap does not select
        // its day.
        assertEquals("20240305", calendar.getSelectedCalendar().toString());
    }
}
