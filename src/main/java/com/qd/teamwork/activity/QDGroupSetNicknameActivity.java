/*
 * Prefills the shared text layout with the groupNickname extra and shows a save button. Saving
 * sends the trimmed text to updateGroupNickName and gets back the user's member record rather than
 * the group. That member is posted as event type 2, and the screen closes.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.GroupUpdateEvent;

/**
 * Sets the user's own nickname in a group (groupId, groupNickname, groupIcon). The changed member
 * is posted as GroupUpdateEvent type 2.
 */
public class QDGroupSetNicknameActivity extends QDBaseActivity {
    public EditText contentEdit;
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_text);
        initTitleView();
        groupId = getIntent().getStringExtra("groupId");
        tvTitleBack.setText(R.string.group_nickname);
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        contentEdit = findViewById(R.id.et_content);
        contentEdit.setText(getIntent().getStringExtra("groupNickname"));
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWaitingDialog().showLoading();
                // The trimmed text is sent with no empty check, and the reply is a group member,
                // not a group.
                QDClient.getInstance().getGroupManager().updateGroupNickName(groupId, contentEdit.getText().toString().trim(), new QDResultCallBack<QDGroupMember>() {
                    @Override
                    public void onSuccess(QDGroupMember member) {
                        getWaitingDialog().hideLoading();
                        GroupUpdateEvent event = new GroupUpdateEvent();
                        event.setGroupId(groupId);
                        event.setType(2);
                        // The event carries the member, not a group, so listeners for type 2 must
                        // read the member.
                        event.setMember(member);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        // On error the screen stays open with the typed text, so the user can try
                        // again.
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, msg);
                    }
                });
            }
        });
    }
}
