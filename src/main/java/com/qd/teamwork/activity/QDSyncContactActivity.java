/*
 * Contact-sync screen built on the contact selector with sync mode switched on. The list stays
 * hidden behind a permission prompt until the contacts permission is held. It is then filled from
 * ContactUtils, whether at creation, after a successful request, or after returning from the
 * settings route. The confirm button hands the selected users to ContactUtils.syncContacts. The
 * outcome comes back either through onSyncEnd or as a finishSync string posted on the EventBus,
 * which is registered in onCreate and unregistered in onDestroy.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDSyncEndDialog;

import unnamed.ContactUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.MultiClickListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import unnamed.PermissionUtil;

public class QDSyncContactActivity extends QDSelectContactActivity implements QDSyncEndDialog.OnSyncEndListener {

    public QDSyncEndDialog syncEndDialog;

    /**
     * Loads the raw contacts before asking ContactUtils for the company contacts, so the adapter
     * gets the list from that load. A new end dialog is created on each call.
     */
    public final void initData() {
        syncEndDialog = new QDSyncEndDialog(context, this);
        ContactUtils.loadRawContacts(context);
        adapter.setContacts(ContactUtils.getCompanyContacts());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 162 matches the request code given to showPermissionDialog. The permission is
        // rechecked because returning from settings does not mean it was granted.
        if (requestCode == 162 && AndPermission.hasPermissions(context, Permission.Group.CONTACTS)) {
            group.setVisibility(View.VISIBLE);
            noPermissionLayout.setVisibility(View.GONE);
            initData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSync = true;
        tvTitleBack.setText(R.string.sync_contact);
        limit = 50;
        if (!AndPermission.hasPermissions(context, Permission.Group.CONTACTS)) {
            // has not granted permission
            group.setVisibility(View.GONE);
            noPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            initData();
        }
        permissionButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // A granted request shows the list and loads it right away. A denied one opens the
                // settings dialog, whose return is handled in onActivityResult.
                PermissionUtil.requestPermission(context, new QDResultCallBack() {
                    @Override
                    public void onError(String error) {
                        // request permission failed
                        PermissionUtil.showPermissionDialog(context, 162,"通讯录",Permission.Group.CONTACTS );
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // request permission success
                        group.setVisibility(View.VISIBLE);
                        noPermissionLayout.setVisibility(View.GONE);
                        initData();
                    }
                }, Permission.Group.CONTACTS);
            }
        });
        sureButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // An empty selection only shows a warning, so syncContacts always receives at
                // least one user.
                if (selectedUserList.size() == 0) {
                    QDUtil.showToast(context, R.string.warn_select_user_or_dept_first);
                    return;
                }
                ContactUtils.syncContacts(context, getWarnDialog(), syncEndDialog, selectedUserList);
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every String posted on the default bus reaches this subscriber; only finishSync, in any
     * letter case, closes the screen.
     */
    @Subscribe
    public void onInfoEvent(String key) {
        //同步完成
        if (key.equalsIgnoreCase("finishSync")) {
            onBackPressed();
        }
    }

    @Override
    public void onSyncEnd(boolean sure) {
        if (!sure) {
            onBackPressed();
        } else {
            ContactUtils.loadRawContacts(context);
            selectedIdList.clear();
            selectedUserList.clear();
            adapter.setSelectedIds(selectedIdList);
            updateCount();
        }
    }
}
