/*
 * Single-choice list for picking a schedule reminder. The caller's "isFullDay" extra chooses
 * between the all-day option set and the timed option set, and "index" marks the row that starts
 * checked. Tapping a row finishes the screen with RESULT_OK and that row's position.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qd.teamwork.R;

/**
 * Reminder of a new-style schedule: "index" in the list for "isFullDay" (the all-day list is the
 * form's index + 1); the chosen row goes back as "index".
 */
public class QDScheduleNewRemindActivity extends QDBaseActivity {
    /**
     * All-day options, four rows; row 0 means no reminder.
     */
    public static final String[] FULL_DAY_OPTIONS = {"无", "当前(9:00)", "1天前(9:00)", "2天前(9:00)"};
    /**
     * Timed options, six rows; their positions are the remindIndex values the edit form sets (0
     * off, 1 at start, 2 and 3 minutes before, 4 hour, 5 day).
     */
    public static final String[] OPTIONS = {"无", "日程开始时", "5分钟前", "15分钟前", "1小时前", "1天前"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_list);
        initTitleView();
        tvTitleName.setText(R.string.str_remind);
        boolean isFullDay = getIntent().getBooleanExtra("isFullDay", false);
        ListView listView = findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, isFullDay ? FULL_DAY_OPTIONS : OPTIONS));
        // With no "index" extra, row 0 is checked.
        listView.setItemChecked(getIntent().getIntExtra("index", 0), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The raw row position is returned; the caller undoes the all-day +1 offset
                // itself.
                data.putExtra("index", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
