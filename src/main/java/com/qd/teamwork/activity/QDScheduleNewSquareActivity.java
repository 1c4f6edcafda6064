/*
 * Shows the calendar square: the gids of the calendars passed in the "calendarInfo" extra go to
 * the adapter at construction. loadCalendarSquare then fetches the square list from the work
 * manager and replaces the adapter data on success. An error leaves the list unchanged.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarSquareAdapter;

public class QDScheduleNewSquareActivity extends QDBaseActivity {

    public CalendarSquareAdapter squareAdapter;
    public ListView listView;

    public List<String> gids;

    public List<QDScheduleCalendarEntity> calendars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_square);
        initTitleView();
        tvTitleBack.setText("日历广场");

        String calendarInfo = getIntent().getStringExtra("calendarInfo");
        calendars = QDGson.getGson().fromJson(calendarInfo, new com.google.gson.reflect.TypeToken<List<QDScheduleCalendarEntity>>() {
        }.getType());

        // Ids of the passed-in calendars; the adapter gets them before any square data arrives.
        gids = new ArrayList<>();

        for (QDScheduleCalendarEntity calendarInfo1 : calendars) {
            gids.add(calendarInfo1.getGid());
        }

        listView = findViewById(R.id.lv_list);
        squareAdapter = new CalendarSquareAdapter(context, gids);

        listView.setAdapter(squareAdapter);

        // Called after the adapter is attached, because onSuccess writes directly into it.
        loadCalendarSquare();
    }

    public final void loadCalendarSquare() {
        QDClient.getInstance().getWorkManager().getCalendarSquare(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                List<QDScheduleCalendarEntity> calendarList = QDGson.getGson().fromJson(s, new TypeToken<List<QDScheduleCalendarEntity>>() {
                }.getType());
                // Parses the response as a JSON array of calendars and swaps it in as the
                // adapter's data before refreshing.
                getSquareAdapter(QDScheduleNewSquareActivity.this).setData(calendarList);
                getSquareAdapter(QDScheduleNewSquareActivity.this).notifyDataSetChanged();
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    public static CalendarSquareAdapter getSquareAdapter(QDScheduleNewSquareActivity activity) {
        return activity.squareAdapter;
    }
}
