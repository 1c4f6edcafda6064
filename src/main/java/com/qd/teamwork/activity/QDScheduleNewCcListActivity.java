/*
 * Shows a schedule's attendees: parses the "info" extra, a JSON array of
 * ScheduleDetailEntity.Users, puts the count in the title and hands the list to
 * QDScheduleNewCcAdapter.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDScheduleNewCcAdapter;
import com.qd.teamwork.entity.ScheduleDetailEntity;

import java.util.List;

/**
 * The attendees of a schedule ("info" = the users JSON of the detail).
 */
public class QDScheduleNewCcListActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_list);
        initTitleView();
        // The TypeToken keeps the element type, so Gson builds Users objects rather than maps;
        // three entries give the title "参与人(3)".
        List<ScheduleDetailEntity.Users> users = QDGson.getGson().fromJson(getIntent().getStringExtra("info"), new TypeToken<List<ScheduleDetailEntity.Users>>() {
        }.getType());
        tvTitleName.setText("参与人(" + users.size() + ")");
        ListView listView = findViewById(R.id.lv_list);
        QDScheduleNewCcAdapter adapter = new QDScheduleNewCcAdapter(context);
        adapter.setUsers(users);
        listView.setAdapter(adapter);
    }
}
