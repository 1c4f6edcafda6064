/*
 * Single-choice list for picking how a schedule repeats. A preset row answers at once. It echoes
 * the caller's end time, rate and interval and sends an empty day list. The custom row hands every
 * incoming extra to the custom repeat screen. onActivityResult then relays that screen's answer as
 * repeat type 5 with the original end time. Cancelling the custom screen leaves this list open.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qd.teamwork.R;

import java.util.ArrayList;

/**
 * Repeat of a new-style schedule: type 0 none, 1-4 every day/week/month/year, 5 custom (through
 * QDScheduleNewCustomRepeatActivity, rate 1-4 = day/week/month/year). Takes and returns
 * repeatType, repeatEndTime, repeatRate, repeatInterval and repeatData.
 */
public class QDScheduleNewRepeatActivity extends QDBaseActivity {
    public static final String[] OPTIONS = {"不重复", "每天", "每周", "每月", "每年", "自定义"};

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_list);
        initTitleView();
        tvTitleName.setText(R.string.str_repeat);
        listView = findViewById(R.id.lv_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, OPTIONS));
        // The caller's current repeat type (default 0) is checked; the row position equals the
        // type number.
        listView.setItemChecked(getIntent().getIntExtra("repeatType", 0), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 5) {
                    Intent intent = new Intent(context, QDScheduleNewCustomRepeatActivity.class);
                    // All incoming extras are copied, so the custom screen starts from the
                    // caller's current rate, interval and days.
                    intent.putExtras(getIntent());
                    startActivityForResult(intent, 116);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("repeatType", position);
                // Preset rows keep the end time the caller sent. Rate and interval default to 1.
                data.putExtra("repeatEndTime", getIntent().getLongExtra("repeatEndTime", 0));
                data.putExtra("repeatRate", getIntent().getIntExtra("repeatRate", 1));
                data.putExtra("repeatInterval", getIntent().getIntExtra("repeatInterval", 1));
                // The empty day list clears any earlier custom selection.
                data.putIntegerArrayListExtra("repeatData", new ArrayList<Integer>());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from request 116 is relayed. The custom screen's Intent is
        // reused, and its type is forced to 5.
        if (requestCode == 116 && resultCode == RESULT_OK && data != null) {
            data.putExtra("repeatType", 5);
            data.putExtra("repeatEndTime", getIntent().getLongExtra("repeatEndTime", 0));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
