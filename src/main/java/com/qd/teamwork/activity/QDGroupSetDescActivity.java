/*
 * Fills a shared text layout with the groupDesc extra as multi-line text. A role of 0 disables the
 * field and returns before the save button is shown, so the screen becomes read-only. Saving sends
 * the trimmed text, posts the returned group as event type 1 and closes the screen.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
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
 * Shows the group description (groupId, groupDesc, groupRole); owner and managers (role not 0)
 * may edit it. The changed group is posted as GroupUpdateEvent type 1.
 */
public class QDGroupSetDescActivity extends QDBaseActivity {
    public EditText contentEdit;
    public String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_text);
        initTitleView();
        groupId = getIntent().getStringExtra("groupId");
        tvTitleBack.setText(R.string.group_desc);
        contentEdit = findViewById(R.id.et_content);
        // The layout is shared with the name and nickname screens, so multi-line input is switched
        // on here only.
        contentEdit.setSingleLine(false);
        contentEdit.setText(getIntent().getStringExtra("groupDesc"));
        if (getIntent().getIntExtra("groupRole", 0) == 0) {
            contentEdit.setEnabled(false);
            // Read-only viewers leave onCreate here, so no save button or listener is set up.
            return;
        }
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWaitingDialog().showLoading();
                // The trimmed text is sent as it is; there is no empty check here, unlike the name
                // screen.
                QDClient.getInstance().getGroupManager().updateGroupDesc(groupId, contentEdit.getText().toString().trim(), new QDResultCallBack<QDGroup>() {
                    @Override
                    public void onSuccess(QDGroup group) {
                        getWaitingDialog().hideLoading();
                        GroupUpdateEvent event = new GroupUpdateEvent();
                        event.setGroupId(groupId);
                        event.setType(1);
                        event.setGroup(group);
                        // The event is posted before finish so listeners get the new description
                        // while this screen closes.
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
