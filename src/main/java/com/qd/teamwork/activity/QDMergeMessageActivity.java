/*
 * Shows the messages bundled inside a merged message. The "message" extra's ext data is parsed as
 * a JSON array, and that array backs a MergeMessageAdapter on a list whose title comes from the
 * "searchTitle" extra.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;

import com.google.gson.JsonArray;
import unnamed.MergeMessageAdapter;

public class QDMergeMessageActivity extends QDBaseActivity {

    public ListView listView;
    public QDMessage message;
    public MergeMessageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initTitleView();

        listView = findViewById(R.id.lv_list);
        tvTitleBack.setText(getIntent().getStringExtra("searchTitle"));
        message = getIntent().getParcelableExtra("message");
        // The whole ext data string must be a JSON array, with one element per row in the adapter.
        JsonArray ja = QDGson.getGson().fromJson(message.getExtData(), JsonArray.class);

        adapter = new MergeMessageAdapter(context, ja);
        listView.setAdapter(adapter);
    }

}
