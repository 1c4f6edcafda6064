/*
 * Lets the user pick one member from the list of members mentioned in a comment. The caller passes
 * the members as a JSON array string under "info", which fills the adapter. Tapping a row returns
 * its list position under "index" with RESULT_OK and closes the page, so the caller maps the
 * position back onto the same array.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCommentMembersAdapter;

import unnamed.MultiItemClickListener;
import com.google.gson.JsonArray;

/**
 * @ Description：接收collections会话评论@的成员
 */
public class QDCommentMembersActivity extends QDBaseActivity {

    public ListView listView;
    public QDCommentMembersAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleView();
        tvTitleBack.setText(R.string.comment_member_title);
        // The reused member-list layout has a search view, which is hidden here.
        findViewById(R.id.view_search).setVisibility(View.GONE);
        listView = findViewById(R.id.lv_list);
        adapter = new QDCommentMembersAdapter(context);
        listView.setAdapter(adapter);
        String info = getIntent().getStringExtra("info");
        adapter.setMembers(QDGson.getGson().fromJson(info, JsonArray.class));
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The result is the row position, not a member id, so it is only meaningful
                // against the array the caller sent.
                intent.putExtra("index", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
