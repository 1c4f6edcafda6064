/*
 * Loads the group's muted members from the group manager into the adapter and keeps the same list
 * in members. Muting goes through the member picker under request code 100, then updateMemberMute
 * with an expiry one day ahead, followed by a full reload. Unmuting sends 0 and drops the row
 * locally without reloading.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDGroupMuteAdapter;

import java.util.List;

/**
 * The muted members of a group (groupId). The title button picks one more member from the member
 * list (select mode 2); each row's button unmutes that member.
 */
public class QDGroupMuteActivity extends QDBaseActivity {
    // A member is muted for one day; the stand-in and the app read any non-zero value as muted.
    public static final int MUTE_SECONDS = 24 * 3600;
    public String groupId;
    public ListView muteList;
    public QDGroupMuteAdapter adapter;
    /**
     * The last list loaded; unmuteMember removes entries from it by position.
     */
    public List<QDGroupMember> members;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_mute);
        initTitleView();
        tvTitleBack.setText(R.string.group_mute);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        groupId = getIntent().getStringExtra("groupId");
        muteList = findViewById(R.id.lv_list);
        adapter = new QDGroupMuteAdapter(context);
        muteList.setAdapter(adapter);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("selectMode", 2);
                startActivityForResult(intent, 100);
            }
        });
        // The list is fetched once at start; later changes either reload it or edit it in place.
        loadMutes();
    }

    /**
     * Each successful load replaces members and hands it to the adapter; on error the old list
     * stays and a toast shows the message.
     */
    public final void loadMutes() {
        QDClient.getInstance().getGroupManager().getMute(groupId, new QDResultCallBack<List<QDGroupMember>>() {
            @Override
            public void onSuccess(List<QDGroupMember> list) {
                members = list;
                adapter.setMembers(members);
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        });
    }

    /**
     * position is the row index in members; on success that entry is removed and the adapter given
     * the shortened list, so no reload is needed.
     */
    public void unmuteMember(String account, final int position) {
        // The waiting dialog is hidden on both success and error.
        getWaitingDialog().showLoading();
        QDClient.getInstance().getGroupManager().updateMemberMute(groupId, account, 0, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                members.remove(position);
                adapter.setMembers(members);
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 100 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The expiry is in epoch seconds: with the clock at 1,700,000,000 seconds the member stays
        // muted until 1,700,086,400.
        int expire = (int) (System.currentTimeMillis() / 1000) + MUTE_SECONDS;
        getWaitingDialog().showLoading();
        // userId is the member picked in the member list.
        QDClient.getInstance().getGroupManager().updateMemberMute(groupId, data.getStringExtra("userId"), expire, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                // After a mute the whole list is fetched again so the new member appears with
                // server data.
                loadMutes();
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, msg);
            }
        });
    }
}
