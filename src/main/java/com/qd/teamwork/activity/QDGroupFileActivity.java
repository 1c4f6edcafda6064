/*
 * Shows the files and subfolders of one group folder as a sorted list, and lets the user open,
 * download and upload files, create folders and act on single entries. onCreate reads groupId,
 * folderId, groupRole and title from the launching Intent, wires the list, search, upload and
 * pull-to-refresh handlers, loads the folder through the group manager and registers on the
 * EventBus. Tapping a folder starts another instance of this activity for that folder. Tapping a
 * file either calls remotePreviewFile or opens a local copy under FilePaths.fileDir, downloading
 * it first when it is missing or of another size. The field position holds the row last handed to
 * the operation dialog, and later removals and renames from the dialog, events and activity
 * results all act on that row.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDCreateFolderDialogFragment;
import com.qd.teamwork.fragment.QDFileOrFolderOperationDialogFragment;
import com.qd.teamwork.view.QDBottomPushPopupWindow;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.FileEvent;
import unnamed.CollectionUtils;
import unnamed.FilePaths;
import unnamed.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.FileListAdapter;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import unnamed.PermissionUtil;

public class QDGroupFileActivity extends QDBaseActivity implements QDFileOrFolderOperationDialogFragment.OperationListener {

    /**
     * Overwritten in onCreate by the folderId extra, which can be null; null and empty are treated
     * alike when matching events, and both become an empty pid when uploading.
     */
    public String folderId = "";
    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    public View emptyView;

    public FileListAdapter adapter;
    public int groupRole;
    /**
     * Row index saved by showFileOperationDialog and read later by onTransEvent,
     * onOperationSelected and onActivityResult.
     */
    public int position;

    /**
     * Appends the new folder, re-sorts the adapter's own list in place and passes it back through
     * setData so the list redraws in sorted order.
     */
    public QDCreateFolderDialogFragment.FolderCreatedCallback createFolderListener = new QDCreateFolderDialogFragment.FolderCreatedCallback() {
        @Override
        public void onFolderCreated(QDFileModel model) {
            adapter.getData().add(model);
            List<QDFileModel> list = adapter.getData();
            CollectionUtils.sortFileModels(list);
            adapter.setData(list);
        }
    };

    /**
     * A row's action control opens the operation dialog for that row.
     */
    public FileListAdapter.ItemActionListener itemActionListener = new FileListAdapter.ItemActionListener() {
        @Override
        public void onItemAction(int position, QDFileModel model) {
            showFileOperationDialog(position, model);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file);
        initTitleView();
        initView();
        findViewById(R.id.fl_container).setVisibility(View.VISIBLE);
        // Without the extra the role is 0.
        groupRole = getIntent().getIntExtra("groupRole", 0);
        folderId = getIntent().getStringExtra("folderId");

        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            tvTitleBack.setText(R.string.group_file);
        } else {
            tvTitleBack.setText(title);
        }
        // The upload button is hidden while C_FLAG_BAN_GROUP_FILE is set; its click handler below
        // is still attached.
        if (FileUtils.isFlagSet(QDAceConfig.C_FLAG_BAN_GROUP_FILE)) {
            ivTitleRight.setVisibility(View.GONE);
        } else {
            ivTitleRight.setVisibility(View.VISIBLE);
        }
        ivTitleRight.setImageResource(R.mipmap.ic_upload);
        adapter = new FileListAdapter(context, itemActionListener);
        listView.setAdapter(adapter);


        // The first load shows the waiting dialog; pull-to-refresh below does not.
        reloadFiles();

        findViewById(R.id.tv_search).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent i = new Intent(context, QDGroupFileSearchActivity.class);
                // The search screen gets the group and role, not this folder's id.
                i.putExtra("groupId", getIntent().getStringExtra("groupId"));
                i.putExtra("groupRole", groupRole);
                startActivity(i);
            }
        });

        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 大于 11 且没有所以文件权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    // Returns without opening the popup, so after granting the permission the user
                    // has to tap upload again.
                    PermissionUtil.requestManageStorage(context);
                    return;
                }
                // When the storage check fails nothing is shown.
                PermissionUtil.checkStoragePermission(context, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        showUploadPopup();
                    }

                    @Override
                    public void onError(String error) {

                    }
                });

            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDFileModel model = adapter.getItem(position);
                // A value of 1 marks a folder.
                if (model.getIsFolder() == 1) {
                    // Each folder level is a new activity instance, so Back returns to the parent
                    // folder.
                    Intent intent = new Intent(context, QDGroupFileActivity.class);
                    intent.putExtra("folderId", model.getGid());
                    intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                    intent.putExtra("groupRole", groupRole);
                    intent.putExtra("title", model.getName());
                    startActivity(intent);
                } else {
                    // Remote preview needs all three: size within the preview limit, the flag set
                    // and a matching name type; this check asks for mode 1, the PDF check below
                    // for mode 2. A file over the size limit skips both and goes to the local
                    // copy.
                    if (model.getSize() <= FileUtils.getPreviewSizeLimit() && FileUtils.isFlagSet(QDAceConfig.C_FLAG_REMOTE_PREVIEW) && FileUtils.isOnlinePreviewType(model.getName())) {
                        remotePreviewFile(model.getGid(), 1, 2);
                        return;
                    }
                    if (model.getSize() <= FileUtils.getPreviewSizeLimit() && FileUtils.isFlagSet(QDAceConfig.C_FLAG_OPEN_ONLINE_EDIT) && FileUtils.isPdfPreviewType(model.getName())) {
                        remotePreviewFile(model.getGid(), 2, 2);
                        return;
                    }
                    // Only the last name component is kept, so a name of "a/b.txt" gives fileDir +
                    // "b.txt"; the plain concatenation needs fileDir to end with a separator,
                    // otherwise the path lands beside the directory and the check below rejects
                    // it.
                    String filePath = FilePaths.fileDir + new File(model.getName()).getName();
                    File file = new File(filePath);
                    if (!isInFileDir(file)) {
                        QDUtil.showToast(context, R.string.file_download_failed);
                        return;
                    }
                    // A cached copy is reused only when its length equals the model's size; a
                    // partial or stale copy leads to a fresh download to the same path.
                    if (file.exists() && file.length() == model.getSize()) {
                        FileUtils.openFile(context, filePath);
                    } else {
                        downloadFile(filePath, model.getUrl());
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // true skips the waiting dialog and ends the refresh animation when the result
                // arrives.
                loadFiles(true);
            }
        });
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Action 2 renames the remembered row when the destination matches. Any other action adds the
     * file when the destination is this folder, and action 0 also removes the remembered row when
     * the source is this folder. Example: action 0 from this folder to another only removes the
     * row; action 0 with both ids equal to this folder adds and removes.
     */
    @Subscribe
    public void onTransEvent(FileEvent event) {
        if (event.getAction() != 2) {
            // TextUtils.equals(null, "") is false, so the second clause lets a root view with a
            // null or empty id match an event whose id is null or empty.
            if (TextUtils.equals(folderId, event.getToFolderId()) || (TextUtils.isEmpty(folderId) && TextUtils.isEmpty(event.getToFolderId()))) {
                // The file's parent is set to this folder before it joins the list.
                event.getFile().setPid(folderId);
                adapter.getData().add(event.getFile());
                List<QDFileModel> list = adapter.getData();
                CollectionUtils.sortFileModels(list);
                adapter.setData(list);
            }
        }
        if (event.getAction() == 0) {
            if (TextUtils.equals(folderId, event.getFromFolderId()) || (TextUtils.isEmpty(folderId) && TextUtils.isEmpty(event.getFromFolderId()))) {
                adapter.removeItem(position);
            }
        }
        if (event.getAction() == 2) {

            if (TextUtils.equals(folderId, event.getToFolderId()) || (TextUtils.isEmpty(folderId) && TextUtils.isEmpty(event.getToFolderId()))) {
                adapter.updateName(position, event.getFile().getName());
            }
        }

    }



    /**
     * Opens the path reported by the success callback. On failure, File.deleteOnExit only
     * schedules removal of the partial file for when the VM exits.
     */
    public final void downloadFile(final String path, String url) {
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getFileManager().downloadFile(path, FileUtils.getFileUrl(url), new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoading(int progress) {

            }

            @Override
            public void onDownLoadSuccess(String filePathId) {
                getWaitingDialog().hideWaiting();
                FileUtils.openFile(context, filePathId);
            }

            @Override
            public void onDownLoadFailed(String msg) {
                getWaitingDialog().hideWaiting();
                new File(path).deleteOnExit();
                QDUtil.showToast(context, R.string.file_download_failed);
            }
        });
    }

    public final void reloadFiles() {
        loadFiles(false);
    }

    /**
     * Asks the group manager for this folder with an empty keyword, then sorts the result and
     * replaces the whole adapter content; on error the server message is shown and the list is
     * kept.
     */
    public final void loadFiles(final boolean isRefresh) {

        if (!isRefresh) {
            getWaitingDialog().showWaiting();
        }
        QDClient.getInstance().getGroupManager().getGroupFile("", getIntent().getStringExtra("groupId"), folderId, new QDResultCallBack<List<QDFileModel>>() {

            @Override
            public void onSuccess(List<QDFileModel> models) {
                // Hidden on both paths, even when refresh never showed it.
                getWaitingDialog().hideWaiting();
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                }
                CollectionUtils.sortFileModels(models);
                adapter.setData(models);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                }
                QDUtil.showToast(context, error);
            }
        });
    }


    /**
     * Sends the file with form fields for type, name, group, uploading user and parent folder; on
     * success the returned model is added and the list re-sorted.
     */
    public final void uploadGroupFile(String filePath) {
        File file = new File(filePath);
        Map<String, String> map = new HashMap<>();
        map.put("type", "group");
        map.put("name", file.getName());
        map.put("group_id", getIntent().getStringExtra("groupId"));
        map.put("user_id", QDLoginInfo.getInstance().getUserId());
        // A null folderId is sent as an empty pid.
        map.put("pid", TextUtils.isEmpty(folderId) ? "" : folderId);

        getWaitingDialog().showWaiting();
        QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() { // 第二个参数补充组文件信息
            @Override
            public void onUploadSuccess(QDFileModel file) {
                getWaitingDialog().hideWaiting();
                adapter.getData().add(file);
                List<QDFileModel> list = adapter.getData();
                CollectionUtils.sortFileModels(list);
                adapter.setData(list);
            }

            @Override
            public void onUploading(String fileName, int rate) {

            }

            @Override
            public void onUploadFailed(String msg) {
                getWaitingDialog().hideWaiting();
                // A message of the form "id_reason" names a file record that is then deleted from
                // the group, with the result ignored, and only the reason is shown. Example:
                // "42_timeout" deletes id 42 and shows "timeout".
                if (msg.contains("_")) {
                    String id = msg.split("_")[0];
                    QDClient.getInstance().getGroupManager().deleteGroupFile(getIntent().getStringExtra("groupId"), id, new QDResultCallBack() {
                        @Override
                        public void onSuccess(Object o) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    QDUtil.showToast(context, "上传失败 : " + msg.split("_")[1]);
                } else {
                    QDUtil.showToast(context, "上传失败 : " + msg);
                }

            }
        });
    }

    /**
     * The row index is stored before the dialog is shown so its callbacks act on this row. showNow
     * adds the fragment at once.
     */
    public final void showFileOperationDialog(int position, QDFileModel model) {
        this.position = position;
        QDFileOrFolderOperationDialogFragment fragment = QDFileOrFolderOperationDialogFragment.newInstance(getIntent().getStringExtra("groupId"), folderId, groupRole);
        fragment.setFileModel(model);
        fragment.setOperationListener(this);
        fragment.showNow(getSupportFragmentManager(), "QDFileOrFolderOperationDialogFragment");
    }

    /**
     * Bottom popup with two choices: pick a file in QDFilesActivity under request code 104,
     * handled in onActivityResult, or open the create-folder dialog bound to createFolderListener.
     * Either choice closes the popup.
     */
    public final void showUploadPopup() {
        final QDBottomPushPopupWindow popupWindow = new QDBottomPushPopupWindow(context);
        View view = popupWindow.inflateContent(R.layout.dialog_upload);
        view.findViewById(R.id.tv_upload).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDFilesActivity.class);
                startActivityForResult(intent, 104);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_create).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                QDCreateFolderDialogFragment fragment = QDCreateFolderDialogFragment.newInstance(folderId, getIntent().getStringExtra("groupId"));
                fragment.setCallback(createFolderListener);
                fragment.showNow(getSupportFragmentManager(), "QDCreateFolderDialogFragment");
                popupWindow.dismiss();
            }
        });


        popupWindow.showAtBottom(this);
    }

    /**
     * The parameter is the chosen operation, not a row, so the saved row comes from this.position;
     * only choice 0 changes the list here.
     */
    @Override
    public void onOperationSelected(int position) {
        if (position == 0) {
            adapter.removeItem(this.position);
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and links, and the base gets a trailing
     * separator so a sibling such as /data/files2/x does not pass for /data/files. Any IOException
     * counts as outside.
     */
    private static boolean isInFileDir(File file) {
        try {
            String base = new File(FilePaths.fileDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same local open-or-download path as a tap in the list, without the remote preview checks.
     */
    @Override
    public void onFileOpen(QDFileModel model) {
        String filePath = FilePaths.fileDir + new File(model.getName()).getName();
        File file = new File(filePath);
        if (!isInFileDir(file)) {
            QDUtil.showToast(context, R.string.file_download_failed);
            return;
        }
        if (file.exists() && file.length() == model.getSize()) {
            FileUtils.openFile(context, filePath);
        } else {
            downloadFile(filePath, model.getUrl());
        }
    }

    /**
     * Must run before onCreate sets the adapter; the stub view appears whenever the adapter is
     * empty.
     */
    public final void initView() {
        listView = findViewById(R.id.lv_list);
        emptyView = findViewById(R.id.view_stub);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 104 uploads the path picked in QDFilesActivity; code 100 removes the remembered
        // row.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                uploadGroupFile(data.getStringExtra("filePath"));
            } else if (requestCode == 100) {
                adapter.removeItem(position);
            }
        }
    }
}
