/*
 * Shows a bottom dialog for picking a day and, in mode 0, a time of day, and then reports the
 * result as a parsed time through OnTimeSelectListener. newInstance puts the initial time, tab and
 * mode into the arguments, and onAttach reads them before the views are built. Mode 0 shows a day
 * tab and a time tab that switch between the month calendar and the hour/minute wheels. Mode 1
 * shows only the day tab and the calendar. Mode 2 hides both tabs and shows the initial date as
 * the title. The tab texts follow the calendar clicks and wheel changes, and confirm combines the
 * selected day with the wheel values.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.contrarywind.view.WheelView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.CalendarUtils;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import unnamed.DateUtils;

public class QDScheduleTimeSelectDialogFragment extends DialogFragment
        implements View.OnClickListener,
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,
        OnItemSelectedListener {

    public TextView titleView;
    public TextView dayTab;
    public TextView timeTab;
    public TextView confirmButton;
    public CalendarView calendarView;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    public LinearLayout wheelLayout;
    public long initialTime;
    public int tabType;
    public int mode;
    public List<String> hours;
    public List<String> minutes;
    public OnTimeSelectListener listener;

    /**
     * An initial time of 0 means now. Type 0 opens on the calendar and any other value opens on
     * the wheels. Type only takes effect in mode 0.
     */
    public static QDScheduleTimeSelectDialogFragment newInstance(long time, int type, int mode) {
        Bundle args = new Bundle();
        args.putLong("time", time);
        args.putInt("type", type);
        args.putInt("mode", mode);
        QDScheduleTimeSelectDialogFragment fragment = new QDScheduleTimeSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelected(int index) {
        timeTab.setText(hours.get(hourWheel.getCurrentItem()) + ":" + minutes.get(minuteWheel.getCurrentItem()));
    }

    /**
     * Only user clicks update the tab. The month and day are zero-padded, and the year prefix is
     * added only when the chosen year is not the current one.
     */
    @Override
    public void onCalendarSelect(Calendar day, boolean isClick) {
        if (isClick) {
            int year = day.getYear();
            java.util.Calendar currentCalendar = java.util.Calendar.getInstance();
            String month = day.getMonth() < 10 ? "0" + day.getMonth() : String.valueOf(day.getMonth());
            String dayOfMonth = day.getDay() < 10 ? "0" + day.getDay() : String.valueOf(day.getDay());

            if (year != currentCalendar.get(java.util.Calendar.YEAR)) {
                dayTab.setText(String.format("%s年%s月%s日", String.valueOf(year), month, dayOfMonth));
            } else {
                dayTab.setText(String.format("%s月%s日", month, dayOfMonth));
            }
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
        QDLog.e("1111", "onCalendarOutOfRange ");
    }

    /**
     * The month shown can have a different number of week rows, so the cell height is recomputed
     * to keep the calendar at a constant height.
     */
    @Override
    public void onMonthChange(int year, int month) {
        QDLog.e("1111", "year : " + year + ", month : " + month);
        updateCalendarItemHeight(year, month);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            initialTime = arguments.getLong("time");
            tabType = arguments.getInt("type");
            mode = arguments.getInt("mode");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_day) {
            if (tabType != 0) {
                tabType = 0;
                updateTabs();
            }
        } else if (view.getId() == R.id.tv_time) {
            if (tabType != 1) {
                tabType = 1;
                updateTabs();
            }
        } else if (view.getId() == R.id.tv_sure) {
            // The selected calendar's string is parsed with the yyyyMMdd pattern. In mode 0 the
            // wheels add HHmm, for example 0935, to form yyyyMMddHHmm. The dialog closes even when
            // no listener is set.
            String date = calendarView.getSelectedCalendar().toString();
            if (mode == 0) {
                String selectedTime = hours.get(hourWheel.getCurrentItem()) + minutes.get(minuteWheel.getCurrentItem());
                if (listener != null) {
                    listener.onTimeSelected(DateUtils.parse(date + selectedTime, "yyyyMMddHHmm"));
                }
            } else {
                if (listener != null) {
                    listener.onTimeSelected(DateUtils.parse(date, "yyyyMMdd"));
                }
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_time_select, container, false);
        // getDialog() must be non-null here, so the fragment is expected to be shown as a dialog
        // rather than embedded.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        // The transparent background and zero decor padding let the layout fill the width edge to
        // edge. The MATCH_PARENT width below then spans the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        window.setWindowAnimations(R.style.Animations_BottomPush);
        // Gravity.BOTTOM keeps the full-width dialog at the bottom of the screen.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_title);
        dayTab = view.findViewById(R.id.tv_day);
        timeTab = view.findViewById(R.id.tv_time);
        confirmButton = view.findViewById(R.id.tv_sure);
        calendarView = view.findViewById(R.id.calendar_view);
        hourWheel = view.findViewById(R.id.options1);
        minuteWheel = view.findViewById(R.id.options2);
        wheelLayout = view.findViewById(R.id.layout_wheel);

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // When initialTime is 0 the dialog starts from the current time.
        if (initialTime != 0) {
            calendar.setTimeInMillis(initialTime);
        }

        if (mode == 0 || mode == 1) {
            dayTab.setText(DateUtils.formatWithYear(calendar.getTimeInMillis(), "MM月dd日", "yyyy年MM月dd日"));
        } else {
            dayTab.setVisibility(View.GONE);
        }

        if (mode == 0) {
            timeTab.setText(DateUtils.format(calendar.getTimeInMillis(), "HH:mm"));
        } else {
            timeTab.setVisibility(View.GONE);
        }

        if (mode == 2) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(DateUtils.format(calendar.getTimeInMillis(), "MM月dd日"));
        }

        if (mode == 0) {
            // Mode 0 is the only mode that builds the wheels. In modes 1 and 2 hours and minutes
            // stay null, and confirm never reads them there.
            updateTabs();
            setupWheels(calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE));
        } else if (mode == 1) {
            dayTab.setBackgroundResource(R.drawable.bg_white_round_28dp);
        }

        // The calendar month is counted from 1, so Calendar.MONTH is shifted by one for both the
        // row-count calculation and the scroll target.
        updateCalendarItemHeight(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1);
        calendarView.scrollToCalendar(
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DAY_OF_MONTH));

        dayTab.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        hourWheel.setOnItemSelectedListener(this);
        minuteWheel.setOnItemSelectedListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Tab 0 highlights the day tab and shows the calendar. Any other value highlights the time tab
     * and shows the wheels.
     */
    public final void updateTabs() {
        if (tabType == 0) {
            dayTab.setBackgroundResource(R.drawable.bg_white_round_28dp);
            timeTab.setBackgroundResource(0);
            calendarView.setVisibility(View.VISIBLE);
            wheelLayout.setVisibility(View.GONE);
        } else {
            dayTab.setBackgroundResource(0);
            timeTab.setBackgroundResource(R.drawable.bg_white_round_28dp);
            calendarView.setVisibility(View.GONE);
            wheelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the hour wheel with 00 to 23 and selects the given hour. The minute wheel gets twelve
     * entries, 00 to 55 in steps of five.
     */
    public final void setupWheels(int hour, int minute) {
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
        int index1 = 0;
        int index2 = 0;

        int i;
        for (i = 0; i < 24; ++i) {
            if (i < 10) {
                hours.add("0" + i);
            } else {
                hours.add(String.valueOf(i));
            }
            if (i == hour) {
                index1 = i;
            }
        }

        // Minutes in steps of five
        for (i = 0; i < 60; i += 5) {
            // The minute rounds down to the last step not above it. For example, minute 37 passes
            // the steps 0 to 35, so index 7 ("35") is selected.
            if (i <= minute) {
                index2 = minutes.size();
            }
            if (i < 10) {
                minutes.add("0" + i);
            } else {
                minutes.add(String.valueOf(i));
            }
        }

        hourWheel.setLineSpacingMultiplier(2.6F);
        hourWheel.setTextSize(18.0F);
        hourWheel.setDividerColor(getContext().getColor(R.color.colorBlue));
        hourWheel.setDividerWidth(6);
        minuteWheel.setLineSpacingMultiplier(2.6F);
        minuteWheel.setTextSize(18.0F);
        minuteWheel.setDividerColor(getContext().getColor(R.color.colorBlue));
        minuteWheel.setDividerWidth(6);
        hourWheel.setAdapter(new ArrayWheelAdapter<>(hours));
        minuteWheel.setAdapter(new ArrayWheelAdapter<>(minutes));
        hourWheel.setCurrentItem(index1);
        minuteWheel.setCurrentItem(index2);
        // Called so the time tab shows the snapped wheel values instead of the exact HH:mm text
        // set in onViewCreated.
        onItemSelected(index2);
    }

    /**
     * Splits 240dp among the month's week rows. Six rows give 40dp per row and five rows give
     * 48dp, so the calendar's overall height stays the same.
     */
    public final void updateCalendarItemHeight(int year, int month) {
        int weekCount = CalendarUtils.getMonthRowCount(year, month, 1, 2);
        int itemHeight = FileUtils.dp2px(getContext(), 240) / weekCount;
        calendarView.setCalendarItemHeight(itemHeight);
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectListener {
        /**
         * Receives the value returned by DateUtils.parse for the chosen day, or for the day and
         * time in mode 0.
         */
        void onTimeSelected(long time);
    }
}
