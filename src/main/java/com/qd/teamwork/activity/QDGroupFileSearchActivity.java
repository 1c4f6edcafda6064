/*
 * Searches a group's files by keyword and lists the matches sorted, with the same row operation
 * dialog and local open-or-download behaviour as the folder screen. The search runs when the
 * keyboard's search action fires and calls getGroupFile with the typed key, the groupId from the
 * Intent and folder id "-1"; an empty key clears the list instead. The field position holds the
 * row handed to the operation dialog so that choosing operation 0 removes it.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDFileOrFolderOperationDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.FileListAdapter;
import unnamed.MultiClickListener;

public class QDGroupFileSearchActivity extends QDBaseActivity implements QDFileOrFolderOperationDialogFragment.OperationListener {

    public EditText searchInput;
    public ListView listView;

    /**
     * Row index saved by showFileOperationDialog for onOperationSelected.
     */
    public int position;
    public FileListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file_search);
        searchInput = findViewById(R.id.et_content);
        listView = findViewById(R.id.lv_list);
        adapter = new FileListAdapter(context, itemActionListener);
        listView.setAdapter(adapter);
        findViewById(R.id.tv_cancel).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                finish();
            }
        });
        // Returning true consumes every editor action, but only IME_ACTION_SEARCH starts a search.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFiles();
                }
                return true;
            }
        });
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists when the adapter is built.
     */
    public FileListAdapter.ItemActionListener itemActionListener = new FileListAdapter.ItemActionListener() {
        @Override
        public void onItemAction(int position, QDFileModel model) {
            showFileOperationDialog(position, model);
        }
    };

    /**
     * The parameter is the chosen operation; the row comes from this.position, and only choice 0
     * changes the list.
     */
    @Override
    public void onOperationSelected(int position) {
        if (position == 0) {
            adapter.removeItem(this.position);
        }
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator keeps a sibling directory
     * sharing the prefix from passing. Any IOException counts as outside.
     */
    private static boolean isInFileDir(File file) {
        try {
            String base = new File(FilePaths.fileDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onFileOpen(QDFileModel model) {
        // Only the last name component is kept, appended straight to fileDir.
        String filePath = FilePaths.fileDir + new File(model.getName()).getName();
        File file = new File(filePath);
        if (!isInFileDir(file)) {
            QDUtil.showToast(context, R.string.file_download_failed);
            return;
        }
        // A local copy is reused only when its length equals the model's size; otherwise it is
        // downloaded to the same path.
        if (file.exists() && file.length() == model.getSize()) {
            FileUtils.openFile(context, filePath);
        } else {
            downloadFile4(filePath, model.getUrl());
        }
    }

    /**
     * Opens the path reported by the success callback; on failure the partial file is only
     * scheduled for deletion at VM exit.
     */
    public final void downloadFile4(final String path, String url) {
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

    /**
     * No waiting dialog is shown here, though both callbacks hide it.
     */
    public final void searchFiles() {
        String key = searchInput.getText().toString();
        if (TextUtils.isEmpty(key)) {
            adapter.clearData();
            return;
        }
        QDClient.getInstance().getGroupManager().getGroupFile(key, getIntent().getStringExtra("groupId"), "-1", new QDResultCallBack<List<QDFileModel>>() {

            @Override
            public void onSuccess(List<QDFileModel> models) {
                getWaitingDialog().hideWaiting();
                // An empty result shows a hint and leaves the previous matches on screen.
                if (models.size() == 0) {
                    QDUtil.showToast(context, "暂无搜索内容，请检查后再试");
                    return;
                }
                CollectionUtils.sortFileModels(models);
                adapter.setData(models);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, error);
            }
        });
    }

    public final void showFileOperationDialog(int position, QDFileModel model) {
        this.position = position;
        // Results can come from different folders, so each row's own parent id is passed instead
        // of a single folder id; the role comes from the Intent, defaulting to 0.
        QDFileOrFolderOperationDialogFragment fragment = QDFileOrFolderOperationDialogFragment.newInstance(getIntent().getStringExtra("groupId"), model.getPid(), getIntent().getIntExtra("groupRole", 0));
        fragment.setFileModel(model);
        fragment.setOperationListener(this);
        fragment.showNow(getSupportFragmentManager(), "QDFileOrFolderOperationDialogFragment");
    }
}
