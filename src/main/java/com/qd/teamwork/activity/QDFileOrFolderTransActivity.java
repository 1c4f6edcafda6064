/*
 * folderIds and labelTitleList work as two stacks that move together: a folder tap pushes an id
 * and a title, and back pops both until only the root "" is left. loadFolders shows the path, then
 * lists the folders under the top id, so the list always matches the top of the stacks. moveHere
 * compares that top id with the entry's current parent and calls the server only when they differ.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDFileOrFolderTransAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.FileEvent;

/**
 * Moves one group file or folder (extra fileInfo) into another folder of the same group. It starts
 * at the group's root (labelTitleList holds the path titles); a tap on a folder opens it, back goes
 * up, and the button moves the entry into the folder shown. The result is RESULT_OK once moved, and
 * a FileEvent (action 1) adds the entry to the target folder's screen.
 */
public class QDFileOrFolderTransActivity extends QDBaseActivity {
    /**
     * The entry being moved; its group id, gid and pid drive the listing and the move.
     */
    public QDFileModel fileModel;
    /**
     * Titles passed in stay as a prefix, because back pops only titles that were pushed here.
     */
    public ArrayList<String> labelTitleList;
    /**
     * "" stands for the group's root folder and is never popped.
     */
    public List<String> folderIds = new ArrayList<>();
    public TextView pathView;
    public QDFileOrFolderTransAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_or_folder_trans);
        initTitleView();
        tvTitleBack.setText(R.string.str_trans);
        fileModel = (QDFileModel) getIntent().getSerializableExtra("fileInfo");
        labelTitleList = getIntent().getStringArrayListExtra("labelTitleList");
        if (labelTitleList == null) {
            labelTitleList = new ArrayList<>();
        }
        pathView = findViewById(R.id.tv_path);
        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDFileOrFolderTransAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDFileModel folder = adapter.getItem(position);
                // Only folders are listed, so this check keeps taps on anything else from changing
                // the stacks.
                if (folder.getIsFolder() == 1) {
                    folderIds.add(folder.getGid());
                    labelTitleList.add(folder.getName());
                    loadFolders();
                }
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveHere();
            }
        });
        folderIds.add("");
        loadFolders();
    }

    @Override
    public void onBackPressed() {
        if (folderIds.size() > 1) {
            folderIds.remove(folderIds.size() - 1);
            labelTitleList.remove(labelTitleList.size() - 1);
            loadFolders();
        } else {
            super.onBackPressed();
        }
    }

    public final String currentFolderId() {
        // Never empty after onCreate, because the root entry is never removed.
        return folderIds.get(folderIds.size() - 1);
    }

    /**
     * Only folders are listed, and never the entry being moved, so a folder cannot go into itself.
     */
    public final void loadFolders() {
        // For example, the titles "Team" and "Docs" show as "Team > Docs".
        pathView.setText(TextUtils.join(" > ", labelTitleList));
        QDClient.getInstance().getGroupManager().getGroupFile("", fileModel.getGroupId(), currentFolderId(), new QDResultCallBack<List<QDFileModel>>() {
            @Override
            public void onSuccess(List<QDFileModel> models) {
                List<QDFileModel> folders = new ArrayList<>();
                for (QDFileModel model : models) {
                    // Compared by gid, so the moved folder is hidden wherever it appears and
                    // cannot be entered.
                    if (model.getIsFolder() == 1 && !TextUtils.equals(model.getGid(), fileModel.getGid())) {
                        folders.add(model);
                    }
                }
                CollectionUtils.sortFileModels(folders);
                adapter.setFiles(folders);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void moveHere() {
        final String targetId = currentFolderId();
        // A null or empty pid is treated as the root "", so it matches the root entry in
        // folderIds.
        final String sourceId = TextUtils.isEmpty(fileModel.getPid()) ? "" : fileModel.getPid();
        // Moving into the current parent finishes without a request and without RESULT_OK.
        if (TextUtils.equals(targetId, sourceId)) {
            finish();
            return;
        }
        // The waiting dialog is hidden on success and on error.
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getGroupManager().moveFileOrFolder(fileModel.getGid(), targetId, sourceId, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideWaiting();
                FileEvent event = new FileEvent();
                // The event carries both folder ids so that the listening screens can update the
                // source folder and the target folder.
                event.setAction(1);
                event.setFile(fileModel);
                event.setFromFolderId(sourceId);
                event.setToFolderId(targetId);
                EventBus.getDefault().post(event);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, error);
            }
        });
    }
}
