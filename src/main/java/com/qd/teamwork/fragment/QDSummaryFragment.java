/*
 * Shows the sign records for the day selected in a calendar view as a list; tapping a row opens
 * QDSignDetailActivity with that record and the isNew flag. isNew comes from the arguments and is
 * passed both to the record request and to the detail screen. Day selection, week swipes and month
 * changes each reload through loadSignRecords, which asks QDSignManager for the selected
 * calendar's records and hands the JSON array to QDSummaryAdapter. The two arrow buttons page the
 * calendar, and the header text follows month changes.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDSignDetailActivity;
import com.qd.teamwork.adapter.QDSummaryAdapter;

import java.util.List;

import com.google.gson.JsonArray;

public class QDSummaryFragment extends QDBaseFragment implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener, View.OnClickListener, CalendarView.OnWeekChangeListener {

    public View rootView;
    public ListView listView;
    public ImageView startButton;
    public ImageView endButton;
    public TextView dateText;
    public CalendarView calendarView;

    public QDSummaryAdapter adapter;

    public boolean isNew;

    public static QDSummaryFragment newInstance(boolean isNew) {
        QDSummaryFragment fragment=new QDSummaryFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isNew",isNew);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments is dereferenced directly, so the fragment must be built through
        // newInstance.
        isNew=getArguments().getBoolean("isNew",false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and returned again whenever the fragment's view is
        // recreated; it is inflated with a null parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_summary, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_list);
        startButton = view.findViewById(R.id.iv_start);
        endButton = view.findViewById(R.id.iv_end);
        dateText = view.findViewById(R.id.tv_date);
        calendarView = view.findViewById(R.id.calendar_view);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new QDSummaryAdapter(context);
        listView.setAdapter(adapter);
        // Moves the calendar to today before the header is set and before the first query, which
        // uses the calendar's selected day.
        calendarView.scrollToCurrent();
        dateText.setText(String.format(getResources().getString(R.string.sign_date1), calendarView.getCurYear(), calendarView.getCurMonth()));
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnWeekChangeListener(this);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        loadSignRecords();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, QDSignDetailActivity.class);
                intent.putExtra("info",adapter.getItem(position));
                intent.putExtra("isNew",isNew);
                startActivity(intent);
            }
        });
    }

    public void loadSignRecords() {
        // The request is keyed by the selected calendar's toString and the isNew flag; a
        // successful reply is parsed as a JSON array of records.
        QDSignManager.getInstance().getSignRecordList(calendarView.getSelectedCalendar().toString(), isNew, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                JsonArray records = QDGson.getGson().fromJson(s, JsonArray.class);
                // onError clears the list, so a failed request leaves no records of another day on screen.
                adapter.setRecords(records);
            }

            @Override
            public void onError(String msg) {
                adapter.setRecords(new JsonArray());
            }
        });
    }

    @Override
    public void onWeekChange(List<Calendar> list) {
        // Moves the calendar to the first day of the new week, then loads the records again for
        // the current selection.
        calendarView.scrollToCalendar(list.get(0).getYear(),list.get(0).getMonth(),list.get(0).getDay());
        loadSignRecords();
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        loadSignRecords();
    }

    /**
     * 月份改变
     * @param year 年
     * @param month 月
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public void onMonthChange(int year, int month) {
        dateText.setText(String.format(getResources().getString(R.string.sign_date1),year,month));
        // Moves to day 1 of the new month after updating the header, then loads the records again.
        calendarView.scrollToCalendar(year, month, 1);
        loadSignRecords();
    }

    @Override
    public void onClick(View view) {
        // The start and end buttons page the calendar view back and forward.
        switch (view.getId()) {
            case R.id.iv_start:
                calendarView.scrollToPre();
                break;
            case R.id.iv_end:
                calendarView.scrollToNext();
                break;
        }
    }
}
