/*
 * Session picker: the adapter lists sessions with check marks, a row tap toggles that session's
 * id, and the title-bar confirm returns the ids. Nothing is returned when the screen is left by
 * back, so the caller keeps its old selection.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.SessionListAdapter;

/**
 * Picks sessions for a session-group tab: every stored session with a check mark; the
 * "selectedIdList" extra preselects, and the same extra returns the picked ids.
 */
public class QDSelectSessionActivity extends QDBaseActivity {
    public ListView listView;
    public SessionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_session);
        initTitleView();
        tvTitleBack.setText(R.string.add_grouping);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_sure);
        listView = findViewById(R.id.lv_list);
        // The adapter builds its own list of sessions.
        adapter = new SessionListAdapter(context, 1);
        List<String> selected = getIntent().getStringArrayListExtra("selectedIdList");
        // A missing "selectedIdList" extra becomes an empty list, so no row starts checked.
        adapter.setSelectedIds(selected == null ? new ArrayList<String>() : selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // Toggles by session id rather than row position, so the selection does not depend
                // on row order.
                adapter.toggleSelection(adapter.getItem(position).getId());
            }
        });
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent data = new Intent();
                // A new ArrayList copy is put in the result, whatever list type the adapter keeps.
                data.putStringArrayListExtra("selectedIdList", new ArrayList<>(adapter.getSelectedIds()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
