/*
 * Lets the user choose group members as recipients of a message and send to them. The candidates
 * come from the static groupMembers list, which must be filled before this activity starts because
 * onCreate iterates it. The select-all label doubles as the toggle state. Sending builds one
 * id/name map per selected member and passes it to sendMuserMsg together with the "message" extra.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GroupMemberAdapter;

public class QDMsgReceiverActivity extends QDBaseActivity implements View.OnClickListener {

    public ListView listView;
    public TextView selectAllView, sendView;
    public GroupMemberAdapter adapter;
    public List<String> allAccounts, selectedAccounts;

    public QDMessage message;
    /**
     * This is static and shared by every instance; a null value makes the loop in onCreate throw.
     */
    public static List<QDGroupMember> groupMembers;

    public GroupMemberAdapter.SelectionListener selectionListener = new GroupMemberAdapter.SelectionListener() {

        @Override
        public void onSelectedCountChanged(int count) {
            updateSelectAllText(count);
        }

        @Override
        public void onMemberClick(QDGroupMember qdGroupInfo) {

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_receiver);

        initTitleView();

        tvTitleName.setText(R.string.message_recipient_list);

        selectedAccounts = new ArrayList<String>();
        allAccounts = new ArrayList<String>();
        listView = findViewById(R.id.lv_list);
        selectAllView = findViewById(R.id.tv_all);
        sendView = (TextView) findViewById(R.id.tv_send);

        message = getIntent().getParcelableExtra("message");
        QDGroup info = QDGroupDao.getInstance().getGroupById(message.getGroupId());
        // If the group is not found in the local database, the adapter gets flag 0.
        int flag = info == null ? 0 : info.getFlag();

        // The adapter receives this same selectedAccounts list instance.
        adapter = new GroupMemberAdapter(context, selectedAccounts, true, flag);
        adapter.setListener(selectionListener);
        listView.setAdapter(adapter);
        adapter.setMembers(groupMembers,0);

        for (QDGroupMember member : groupMembers) {
            allAccounts.add(member.getAccount());
        }

        selectAllView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                // If the label currently reads all_selected, the tap selects everyone. Otherwise
                // it clears the selection, and the label is then recomputed from the new count.
                if (selectAllView.getText().toString()
                        .equalsIgnoreCase(getString(R.string.all_selected))) {
                    selectedAccounts.clear();
                    selectedAccounts.addAll(allAccounts);
                    adapter.setSelectedAccounts(selectedAccounts);
                } else {
                    selectedAccounts.clear();
                    adapter.setSelectedAccounts(selectedAccounts);
                }
                updateSelectAllText(selectedAccounts.size());
                break;

            case R.id.tv_send:
                sendToSelected();
                break;
        }
    }

    public final void sendToSelected() {
        List<String> selectedIds = adapter.getSelectedAccounts();
        // A null or empty selection does nothing: no toast, and the screen stays open.
        if (selectedIds != null && selectedIds.size() != 0) {
            List<Map<String, String>> receiverList = new ArrayList<>();
            // Walking groupMembers keeps the members' order and supplies each name. Each contains
            // call scans the selected list.
            for (QDGroupMember member : groupMembers) {
                if (selectedIds.contains(member.getAccount())) {
                    Map<String ,String> map = new HashMap<>();
                    map.put("id", member.getAccount());
                    map.put("name", member.getName());
                    receiverList.add(map);
                }
            }
            // The toast and finish happen right after sendMuserMsg returns.
            sendMuserMsg(receiverList, message);
            QDUtil.showToast(context, R.string.send_success);
            finish();
        }
    }

    public final void updateSelectAllText(int count) {
        // The label reads all_unselected only when every member is selected. With 5 members, a
        // count of 5 gives all_unselected and a count of 4 gives all_selected.
        if (count == groupMembers.size()) {
            selectAllView.setText(R.string.all_unselected);
        } else {
            selectAllView.setText(R.string.all_selected);
        }
    }

}
