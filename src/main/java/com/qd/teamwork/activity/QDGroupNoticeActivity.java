/*
 * Loads the group's notices into the adapter, and for a non-zero role wires the save button and a
 * long-press menu on the list. editPosition ties these together: the edit menu sets it and fills
 * the field, saveNotice picks add or update by it, and both save success and delete keep it in
 * line with adapter positions.
 */
package com.qd.teamwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroupNotice;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDGroupNoticeAdapter;

import java.util.List;

/**
 * The notices of a group (groupId, groupRole). Owner and managers (role not 0) publish a notice
 * from the field at the bottom, and edit or delete one by a long press on it.
 */
public class QDGroupNoticeActivity extends QDBaseActivity {
    public String groupId;
    public int groupRole;
    public ListView noticeList;
    public EditText contentEdit;
    public QDGroupNoticeAdapter adapter;
    // The position of the notice being edited, -1 while a new one is written.
    public int editPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        initTitleView();
        tvTitleBack.setText(R.string.group_notice);
        groupId = getIntent().getStringExtra("groupId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        noticeList = findViewById(R.id.lv_list);
        contentEdit = findViewById(R.id.et_content);
        adapter = new QDGroupNoticeAdapter(context);
        noticeList.setAdapter(adapter);
        // Role 0 hides the whole edit area and sets no listeners, so plain members can only read.
        if (groupRole == 0) {
            findViewById(R.id.view_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveNotice();
                }
            });
            noticeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The menu has two items: index 0 edits, any other index deletes.
                    new AlertDialog.Builder(context).setItems(new String[]{getString(R.string.str_edit), getString(R.string.str_del)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        editPosition = position;
                                        // Editing copies the notice text into the field; the next
                                        // save updates that notice instead of adding one.
                                        contentEdit.setText(adapter.getItem(position).getNotice());
                                    } else {
                                        deleteNotice(position);
                                    }
                                }
                            }).show();
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        loadNotices();
    }

    public final void loadNotices() {
        QDClient.getInstance().getGroupManager().getNoticeList(groupId, new QDResultCallBack<List<QDGroupNotice>>() {
            @Override
            public void onSuccess(List<QDGroupNotice> notices) {
                adapter.setNotices(notices);
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        });
    }

    public final void saveNotice() {
        // Text is trimmed, and blank or whitespace-only input is dropped silently without a
        // request.
        String text = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        QDResultCallBack<QDGroupNotice> callBack = new QDResultCallBack<QDGroupNotice>() {
            @Override
            public void onSuccess(QDGroupNotice notice) {
                getWaitingDialog().hideLoading();
                // editPosition is read when the reply arrives to choose between adding a row and
                // replacing the one at that position.
                if (editPosition == -1) {
                    adapter.addNotice(notice);
                } else {
                    adapter.replaceNotice(notice, editPosition);
                }
                // After a successful save the screen goes back to writing a new notice with an
                // empty field.
                editPosition = -1;
                contentEdit.setText("");
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, msg);
            }
        };
        getWaitingDialog().showLoading();
        if (editPosition == -1) {
            QDClient.getInstance().getGroupManager().addNotice(groupId, text, callBack);
        } else {
            // An update is addressed by the notice id alone, while a new notice is added by
            // groupId.
            QDClient.getInstance().getGroupManager().updateNotice(adapter.getItem(editPosition).getId(), text, callBack);
        }
    }

    public final void deleteNotice(final int position) {
        getWaitingDialog().showLoading();
        // Deletion sends both the groupId and the notice id.
        QDClient.getInstance().getGroupManager().deleteNotice(groupId, adapter.getItem(position).getId(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                adapter.removeNotice(position);
                // Removal shifts later rows up, so the edit position follows: editing position 3,
                // deleting 1 moves it to 2, deleting 3 cancels the edit and clears the field, and
                // deleting 5 leaves it at 3.
                if (position == editPosition) {
                    editPosition = -1;
                    contentEdit.setText("");
                } else if (position < editPosition) {
                    editPosition--;
                }
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, msg);
            }
        });
    }
}
