package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldanix.base.bean.QDMessage;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pinned messages of a group ("messageList"); picking one returns its id ("msgId") so the
 * chat scrolls to it.
 */
public class QDTopMessageListActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_message_list);
        initTitleView();
        tvTitleName.setText(R.string.top_message_list);
        // The extra can be absent; the list is then empty and no row can be picked.
        final List<QDMessage> messages = getIntent().getParcelableArrayListExtra("messageList");
        List<String> rows = new ArrayList<>();
        if (messages != null) {
            for (QDMessage message : messages) {
                // Each row reads "sender: subject", one row per message.
                rows.add(message.getSenderName() + ": " + message.getSubject());
            }
        }
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // The position indexes messages directly because rows were built from it in the same
            // order, one row per message.
            data.putExtra("msgId", messages.get(position).getMsgId());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
