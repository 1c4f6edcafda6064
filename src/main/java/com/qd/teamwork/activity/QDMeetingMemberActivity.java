/*
 * Shows the attendees handed over by the meeting detail screen, passing the parsed JSON array
 * straight to MeetingMemberAdapter without any network call.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import unnamed.MeetingMemberAdapter;
import com.google.gson.JsonArray;

public class QDMeetingMemberActivity extends QDBaseActivity {

    public ListView memberListView;
    public MeetingMemberAdapter memberAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_application layout is reused, so it must contain the lv_list ListView
        // looked up below.
        setContentView(R.layout.activity_application);
        initTitleView();
        tvTitleBack.setText(R.string.meeting_member);
        memberListView = findViewById(R.id.lv_list);

        String json = getIntent().getStringExtra("info");
        // "info" holds the users list serialised by the detail screen, and it is parsed back here
        // into JsonArray.
        memberAdapter = new MeetingMemberAdapter(context, QDGson.getGson().fromJson(json, JsonArray.class));
        memberListView.setAdapter(memberAdapter);
    }

}
