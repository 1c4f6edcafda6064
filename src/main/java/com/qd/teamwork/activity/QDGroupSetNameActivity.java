/*
 * Prefills the shared text layout with the groupName extra and shows a save button. Saving rejects
 * a blank name locally with a toast; otherwise it sends the trimmed name to updateGroupName, posts
 * the returned group as event type 0 and closes. On error the loading dialog is hidden, a toast is
 * shown and the screen stays open for another try.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.GroupUpdateEvent;

/**
 * Renames a group (owner and managers; started from QDGroupSettingActivity with groupId,
 * groupName, groupIcon). The renamed group is posted as GroupUpdateEvent type 0.
 */
public class QDGroupSetNameActivity extends QDBaseActivity {
    public EditText contentEdit;
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_text);
        initTitleView();
        groupId = getIntent().getStringExtra("groupId");
        tvTitleBack.setText(R.string.group_name);
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        contentEdit = findViewById(R.id.et_content);
        contentEdit.setText(getIntent().getStringExtra("groupName"));
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // never reaches the server.
                String name = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    QDUtil.showToast(context, R.string.group_name_empty);
                    return;
                }
                // The loading dialog is shown only after the local check passes, and is hidden on
                // both success and error.
                getWaitingDialog().showLoading();
                QDClient.getInstance().getGroupManager().updateGroupName(groupId, name, new QDResultCallBack<QDGroup>() {
                    @Override
                    public void onSuccess(QDGroup group) {
                        getWaitingDialog().hideLoading();
                        GroupUpdateEvent event = new GroupUpdateEvent();
                        event.setGroupId(groupId);
                        event.setType(0);
                        // The event carries the whole group returned by the server, not only the
                        // new name.
                        event.setGroup(group);
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, msg);
                    }
                });
            }
        });
    }
}
