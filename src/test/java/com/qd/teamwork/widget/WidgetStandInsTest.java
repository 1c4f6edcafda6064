package com.qd.teamwork.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.haibin.calendarview.CalendarView;
import com.qd.teamwork.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The widget stand-ins in stubs/ (calendar, wheel, pickers, swipe menu list) do their work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetStandInsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static long eventTime;

    private static void touch(View view, int action, float x, float y) {
        eventTime += 10;
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void calendarSelectsPagesAndReports() {
        CalendarView calendar = new CalendarView(activity);
        List<String> events = new ArrayList<>();
        calendar.setOnMonthChangeListener((year, month) -> events.add("month " + year + "-" + month));
        calendar.setOnWeekChangeListener(week -> events.add("week " + week.get(0) + ".." + week.get(6)));
        calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar day) {
                events.add("out " + day);
            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar day, boolean isClick) {
                events.add("select " + day + (isClick ? " click" : ""));
            }
        });
        calendar.scrollToCalendar(2024, 3, 5);
        assertEquals(Arrays.asList("month 2024-3", "select 20240305"), events);
        assertEquals(2, calendar.getSelectedCalendar().getWeek()); // a Tuesday
        com.haibin.calendarview.Calendar day = new com.haibin.calendarview.Calendar();
        day.setYear(2024);
        day.setMonth(2);
        day.setDay(14);
        assertEquals("初五", day.getLunar()); // the fifth day of the year of the dragon
        day.setDay(10);
        assertEquals("正月", day.getLunar());

        // March 2024 starts on a Friday: six rows; a tap on the cell of the 20th (row 3, Wednesday) selects it
        layout(calendar, 700, 2000);
        View month = calendar.getMonthViewPager();
        float cellWidth = 100, cellHeight = month.getHeight() / 6f;
        events.clear();
        touch(month, MotionEvent.ACTION_DOWN, 3.5f * cellWidth, 3.5f * cellHeight);
        touch(month, MotionEvent.ACTION_UP, 3.5f * cellWidth, 3.5f * cellHeight);
        assertEquals(Arrays.asList("select 20240320 click"), events);

        events.clear();
        calendar.scrollToNext();
        assertEquals(Arrays.asList("month 2024-4", "select 20240401"), events);

        // the week row pages by weeks, Sunday first
        calendar.getMonthViewPager().setVisibility(View.GONE);
        calendar.getWeekViewPager().setVisibility(View.VISIBLE);
        events.clear();
        calendar.scrollToPre();
        assertEquals(Arrays.asList("week 20240324..20240330", "month 2024-3", "select 20240324"), events);

        events.clear();
        calendar.setRange(2024, 3, 1, 2024, 3, 31);
        calendar.scrollToCalendar(2024, 4, 2);
        assertEquals(Arrays.asList("out 20240402"), events);
        assertEquals("20240324", calendar.getSelectedCalendar().toString());
    }

    @Test
    public void weekViewOfTheAppDrawsTheSelectedCircle() {
        CalendarView calendar = new CalendarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.calendar_show_mode, "only_week_view")
                .addAttribute(R.attr.week_view, QDWeekView.class.getName()).build());
        List<String> intercepted = new ArrayList<>();
        calendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(com.haibin.calendarview.Calendar day) {
                return day.getWeek() == 6;
            }

            @Override
            public void onCalendarInterceptClick(com.haibin.calendarview.Calendar day, boolean isClick) {
                intercepted.add(day.toString());
            }
        });
        calendar.scrollToCalendar(2024, 3, 5);
        layout(calendar, 700, 2000);
        View week = calendar.getWeekViewPager();
        assertTrue(week instanceof QDWeekView);
        assertEquals(View.GONE, calendar.getMonthViewPager().getVisibility());
        Bitmap bitmap = Bitmap.createBitmap(700, week.getHeight(), Bitmap.Config.ARGB_8888);
        week.draw(new Canvas(bitmap));
        int radius = Math.min(100, week.getHeight()) / 11 * 5;
        assertEquals(0xFF3A8FF7, bitmap.getPixel(250 + radius * 4 / 5, week.getHeight() / 2)); // Tuesday's cell
        assertEquals(0, bitmap.getPixel(150 + radius * 4 / 5, week.getHeight() / 2));

        touch(week, MotionEvent.ACTION_DOWN, 650, 10);
        touch(week, MotionEvent.ACTION_UP, 650, 10);
        assertEquals(Arrays.asList("20240309"), intercepted);
        assertEquals("20240305", calendar.getSelectedCalendar().toString());
    }

    @Test
    public void wheelSettlesOnTheItemDraggedToTheCentre() {
        WheelView wheel = new WheelView(activity);
        wheel.setCyclic(false);
        wheel.setAdapter(new ArrayWheelAdapter<>(Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08")));
        wheel.setCurrentItem(2);
        int[] selected = {-1};
        wheel.setOnItemSelectedListener(index -> selected[0] = index);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        float item = wheel.getHeight() / 7f;
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 500);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 500 - 3 * item);
        eventTime += 1000; // held still before the release: no fling
        touch(wheel, MotionEvent.ACTION_UP, 10, 500 - 3 * item);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(5, selected[0]);
        wheel.setCurrentItem(20);
        assertEquals(8, wheel.getCurrentItem());
    }

    private static TextView buttonWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void timePickerConfirmsTheShownDateWithinItsRange() {
        List<Date> picked = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.set(2030, 0, 10, 23, 59, 59);
        Calendar end = Calendar.getInstance();
        end.set(2031, 11, 31);
        Calendar before = Calendar.getInstance();
        before.set(2029, 5, 1);
        new TimePickerBuilder(activity, (date, v) -> picked.add(date))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(start, end).setCancelText("cancel").setSubmitText("sure")
                .setDate(before).build().show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        buttonWithText(dialog.getWindow().getDecorView(), "sure").performClick();
        assertFalse(dialog.isShowing());
        Calendar result = Calendar.getInstance();
        result.setTime(picked.get(0));
        assertEquals(2030, result.get(Calendar.YEAR));
        assertEquals(0, result.get(Calendar.MONTH));
        assertEquals(10, result.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void optionsPickerConfirmsTheChosenPositions() {
        List<String> picked = new ArrayList<>();
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> picked.add(o1 + "," + o2 + "," + o3))
                .setLabels("", "时", "分").setCyclic(false, true, true).build();
        picker.setNPicker(Arrays.asList("today", "tomorrow"), Arrays.asList("00", "01", "02"), Arrays.asList("00", "05", "10", "15"));
        picker.setSelectOptions(1, 2, 3);
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        buttonWithText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Arrays.asList("1,2,3"), picked);
        picker.show();
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        assertEquals(1, picked.size());
    }

    @Test
    public void swipeMenuOpensOnADragAndReportsTheClickedButton() {
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(menu -> {
            for (String title : new String[]{"read", "delete"}) {
                SwipeMenuItem item = new SwipeMenuItem(activity);
                item.setWidth(90);
                item.setTitleSize(18);
                menu.addMenuItem(item);
            }
        });
        List<String> clicks = new ArrayList<>();
        list.setOnMenuItemClickListener((position, menu, index) -> clicks.add(position + ":" + index + ":" + menu.getViewType()) && false);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(list);
        layout(list, 480, 800);
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_UP, 200, y);
        assertEquals(180, row.getScrollX());
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        menu.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1:1:0"), clicks);
        assertEquals(0, row.getScrollX());
    }
}
