/*
 * Shows a centered dialog with a month calendar for picking a date, starting from a given time and
 * allowing only today or later. newInstance stores that time in the arguments and onAttach reads
 * it. onActivityCreated scrolls the calendar to that time and wires the listeners, and the confirm
 * button hands the chosen day's time to the DateSelectListener before closing the dialog.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.qd.teamwork.R;

import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDCalendarSelectFragment extends DialogFragment implements CalendarView.OnCalendarInterceptListener,
        CalendarView.OnMonthChangeListener {

    public Context context;
    public CalendarView calendarView;
    public TextView timeText;

    /**
     * Initial time in milliseconds; it is used only to position the calendar and set the header.
     */
    public long selectedTimeMillis;

    public DateSelectListener dateListener;

    public static QDCalendarSelectFragment newInstance(long selectedTimeMillis) {
        QDCalendarSelectFragment fragment = new QDCalendarSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("timeInMillis", selectedTimeMillis);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Assumes the fragment was built by newInstance; without arguments this call throws.
        this.selectedTimeMillis = getArguments().getLong("timeInMillis");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        // 去掉内边距
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        // The 45dp side padding on the decor view, together with the MATCH_PARENT width set below,
        // keeps the dialog inset from both screen edges.
        window.getDecorView().setPadding(FileUtils.dpToPx(context, 45), 0, FileUtils.dpToPx(context, 45), 0);

        // 获取dialog容器
        View view = inflater.inflate(R.layout.fragment_calendar_select, container, false);
        WindowManager.LayoutParams wlp = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // 设置进出动画
        window.setWindowAnimations(R.style.Animations_BottomPush);
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        calendarView = getView().findViewById(R.id.calendar_view);
        timeText = getView().findViewById(R.id.tv_time);

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(selectedTimeMillis);

        // java.util.Calendar months start at 0, so 1 is added; a time in March gives MONTH 2 and
        // scrolls to month 3.
        calendarView.scrollToCalendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH));
        // The header shows the month of selectedTimeMillis.
        // onMonthChange updates it after scrolling.
        timeText.setText(DateUtils.formatTime(selectedTimeMillis, "yyyy-MM"));

        bindListeners();
    }

    /**
     * Returning true blocks a day from selection. A day whose time is before now is blocked, while
     * later days pass; the isCurrentDay check keeps today selectable even when its timestamp is
     * already behind now.
     */
    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        return !calendar.isCurrentDay() && calendar.getTimeInMillis() < System.currentTimeMillis();
    }

    /**
     * Taps on blocked days are ignored.
     */
    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

    }

    public final void bindListeners() {
        calendarView.setOnCalendarInterceptListener(this);
        calendarView.setOnMonthChangeListener(this);
        getView().findViewById(R.id.iv_previous).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                calendarView.scrollToPre();
            }
        });
        getView().findViewById(R.id.iv_next).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                calendarView.scrollToNext();
            }
        });
        getView().findViewById(R.id.tv_sure).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (dateListener != null) {
                    // Reports the day currently selected in the view, which may differ from the
                    // initial time.
                    dateListener.onDateSelected(calendarView.getSelectedCalendar().getTimeInMillis());
                }
                dismiss();
            }
        });
    }

    public void setDateListener(DateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    public interface DateSelectListener {
        void onDateSelected(long timeInMillis);
    }

    @Override
    public void onMonthChange(int year, int month) {
        // After a scroll, the header switches from the yyyy-MM pattern to the
        // schedule_repeat_month string, with the year and month passed in as text.
        timeText.setText(context.getString(R.string.schedule_repeat_month, String.valueOf(year), String.valueOf(month)));
    }
}
