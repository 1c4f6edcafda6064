/*
 * Creates or edits a tag that groups chat sessions. When the contactId extra names a stored tab,
 * its name and session ids fill the form and the bottom delete area is shown. Otherwise the form
 * starts empty, and saving creates a new tag. The session list is changed by picking in
 * QDSelectSessionActivity, whose returned ids updateSelectedSessions resolves against the local
 * sessions, and by tapping an item to remove it. Save and delete both go through the self manager
 * and close the screen only when the call succeeds.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDTabDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.SessionListAdapter;

/**
 * 添加或修改标签
 */
public class QDTabAddOrModifyActivity extends QDBaseActivity {

    public ListView listView;
    /**
     * Null for a new tag. Whether it is set decides the id sent on save, the success message, and
     * whether the delete area is shown.
     */
    public QDTabEntity tab;
    public EditText nameEdit;
    public SessionListAdapter adapter;
    public TextView countText;
    public ImageView line;

    /**
     * Confirm action of the shared warn dialog, wired in onCreate together with the delete
     * question.
     */
    public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            deleteTab();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_add_or_modify);
        initTitleView();
        listView = findViewById(R.id.lv_list);
        line = findViewById(R.id.iv_line);
        countText = findViewById(R.id.tv_count);
        nameEdit = findViewById(R.id.et_content);

        tvTitleBack.setText(R.string.add_grouping);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_save);

        // A missing or empty id, or an id with no stored tab, leaves tab null and the screen in
        // add mode.
        String contactId = getIntent().getStringExtra("contactId");
        if (!TextUtils.isEmpty(contactId)) {
            tab = QDTabDao.getInstance().getTabById(contactId);
        }

        adapter = new SessionListAdapter(context, 0);
        listView.setAdapter(adapter);
        if (tab != null) {
            nameEdit.setText(tab.getName());
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(nameEdit.length());
            updateSelectedSessions(tab.getChatIdList());
            findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        } else {
            countText.setText(getString(R.string.grouping_count, "0"));
        }
        getWarnDialog().setMessage(getString(R.string.is_delete_this_group));
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setSureListener(sureListener);

        findViewById(R.id.tv_add).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectSessionActivity.class);
                ArrayList<String> idList = new ArrayList<>();
                // The current session ids are sent so the picker can start from them; the list it
                // returns replaces the whole selection in onActivityResult.
                if (adapter.getSessions() != null && adapter.getSessions().size() > 0) {
                    for (QDSession session : adapter.getSessions()) {
                        idList.add(session.getId());
                    }
                }
                intent.putStringArrayListExtra("selectedIdList", idList);
                startActivityForResult(intent, 100);
            }
        });

        findViewById(R.id.btn_del).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getWarnDialog().showDialog();
            }
        });
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                saveTab();
            }
        });
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a session removes it from the adapter, which is the list saveTab later
                // reads.
                adapter.removeAt(position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data updates the list; a cancelled pick keeps the
        // current selection.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                List<String> sessions = data.getStringArrayListExtra("selectedIdList");
                updateSelectedSessions(sessions);
            }
        }
    }

    /**
     * An empty name is rejected with a toast. Each session becomes a type/id map: type 2 is group,
     * 1 or 0 is user, and any other value is app. For example, sessions (id a, type 0) and (id b,
     * type 2) yield [{type=user,id=a},{type=group,id=b}]. An empty id asks addTag for a new tag;
     * an existing tab's id updates that tag.
     */
    public final void saveTab() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(context, getString(R.string.grouping_name_hint));
            return;
        }
        List<Map<String, String>> list = new ArrayList<>();
        // With no sessions the loop is skipped and an empty list is sent.
        if (adapter.getCount() > 0) {
            for (QDSession session : adapter.getSessions()) {
                Map<String, String> item = new HashMap<>();
                int type = session.getType();
                if (type == 2) {
                    item.put("type", "group");
                } else if (type == 1 || type == 0) {
                    item.put("type", "user");
                } else {
                    item.put("type", "app");
                }
                item.put("id", session.getId());
                list.add(item);
            }
        }
        QDClient.getInstance().getSelfManager().addTag(tab == null ? "" : tab.getId(), name, list, new QDResultCallBack() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object obj) {
                QDUtil.showToast(context, tab == null ? getString(R.string.add_success) : getString(R.string.modified_success));
                finish();
            }
        });
    }

    /**
     * Reached only through the warn dialog's confirm action; it reads tab's id, so it expects a
     * tab loaded in onCreate.
     */
    public final void deleteTab() {
        QDClient.getInstance().getSelfManager().deleteTag(tab.getId(), new QDResultCallBack() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object obj) {
                QDUtil.showToast(context, getString(R.string.delete_success));
                finish();
            }
        });
    }

    /**
     * Keeps each stored session whose id is in the given list, in the order of the full session
     * list rather than the order of the ids. Ids with no stored session are dropped. The count
     * text and the divider line then follow the result, and the line is hidden when nothing
     * matched.
     */
    public final void updateSelectedSessions(List<String> sessions) {
        List<QDSession> all = QDSessionDao.getInstance().getAllSession();
        List<QDSession> selectedSessions = new ArrayList<>();
        for (QDSession session : all) {
            if (sessions.contains(session.getId())) {
                selectedSessions.add(session);
            }
        }
        adapter.setSessions(selectedSessions);
        countText.setText(getString(R.string.grouping_count, selectedSessions.size() + ""));
        if (selectedSessions.size() > 0) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }

}
