/*
 * Shows one level of a cloud space and acts on it. folderStack holds the folder ids entered so
 * far, and its last entry is the folder on screen; rootId names the space that folder belongs to.
 * loadRoot fills the first entry, a folder tap adds one, back removes one, and each change calls
 * loadFolder, which lists folders and then files of that entry. Create, upload and save-to-cloud
 * act on the last entry and do nothing while the stack is empty. In multi mode, taps on files
 * change the static CloudSelection list, which other cloud screens also read. The confirm button
 * and onMultiClick post "finishCloud" so that the whole chain of cloud screens closes.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.bean.QDCloudFileTrans;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDCloudFileTransDao;
import com.eldanix.base.http.QDCloudFileManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudAdapter;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.fragment.QDCloudOperationDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.CloudSelection;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiClickListener;

/**
 * Browses the personal cloud (type 0), the company cloud (type 1) or a shared space (type 2, rootId):
 * folders first, then files; new folder, upload with a secrecy level, and the per-file sheet.
 */
public class QDCloudDetailActivity extends QDBaseActivity implements QDCloudAdapter.OnCloudClickListener {
    /**
     * Request codes that onActivityResult uses to tell results apart; a REQUEST_FILE result starts
     * the screen that answers with REQUEST_SECRET.
     */
    public static final int REQUEST_CREATE_FOLDER = 101;
    public static final int REQUEST_RENAME = 141;
    public static final int REQUEST_FILE = 104;
    public static final int REQUEST_SECRET = 105;
    public static final int REQUEST_SELECTED = 106;

    public QDCloudAdapter adapter;
    /**
     * Only 0 and 2 are tested in loadRoot, so any other value takes the company branch.
     */
    public int type;
    /**
     * Not used here beyond being passed to the download screen.
     */
    public int power;
    /**
     * Starts as the intent extra, is replaced by the personal root id or by the company root
     * tapped, and is taken from each folder entered.
     */
    public String rootId;
    /** Folder ids entered so far; the last one is shown, "" is the root. */
    public List<String> folderStack = new ArrayList<>();
    /**
     * The entry whose sheet was opened last; the rename result is applied to it.
     */
    public QDCloud selectedCloud;
    /** A chat file to save into the folder shown (from the chat menu through QDCloudSelectActivity). */
    public QDMessage message;
    /** Picking files into CloudSelection to send to a chat. */
    public boolean isMulti;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_detail);
        initTitleView();
        tvTitleBack.setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        power = getIntent().getIntExtra("power", 0);
        rootId = getIntent().getStringExtra("rootId");
        message = getIntent().getParcelableExtra("message");
        isMulti = getIntent().getBooleanExtra("isMulti", false);

        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDCloudAdapter(context);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            QDCloud cloud = adapter.getItem(position);
            if (cloud.getType() == QDCloud.TYPE_OF_FOLDER) {
                // Company roots carry id "" and their own rootId, so entering one switches the
                // space and pushes "" as its top level.
                rootId = cloud.getRootId();
                folderStack.add(cloud.getId());
                loadFolder();
            } else if (isMulti) {
                toggleSelection(cloud);
            } else {
                openCloudFile(cloud);
            }
        });
        TextView confirmView = findViewById(R.id.tv_confirm);
        // Shown only when there is a chat file to save or files are being picked; the text follows
        // the mode.
        confirmView.setVisibility(message != null || isMulti ? View.VISIBLE : View.GONE);
        confirmView.setText(isMulti ? R.string.str_send : R.string.save_to_cloud);
        confirmView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (isMulti) {
                    // the picks stay in CloudSelection; the chain of cloud screens closes
                    EventBus.getDefault().post("finishCloud");
                    finish();
                } else {
                    saveMessageFile();
                }
            }
        });
        // Picks made on earlier screens are already in CloudSelection, so refreshSelection marks
        // them as soon as the list loads.
        if (isMulti) {
            adapter.setMultiSelect(true);
            tvTitleRight.setVisibility(View.VISIBLE);
            tvTitleRight.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    startActivityForResult(new Intent(context, QDCloudSelectedActivity.class), REQUEST_SELECTED);
                }
            });
            refreshSelection();
        }
        findViewById(R.id.tv_create_folder).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                intent.putExtra("title", getString(R.string.cloud_create_folder));
                startActivityForResult(intent, REQUEST_CREATE_FOLDER);
            }
        });
        findViewById(R.id.tv_upload).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivityForResult(new Intent(context, QDFilesActivity.class), REQUEST_FILE);
            }
        });
        // Called last, so the listeners above are in place before any result arrives.
        loadRoot();
    }

    /**
     * Type 2 lists the root of the space given by the intent; type 0 first asks the server for the
     * personal root id; other types list the company roots without pushing anything, so the stack
     * stays empty until a root is entered.
     */
    public void loadRoot() {
        if (type == 2) {
            folderStack.add("");
            loadFolder();
        } else if (type == 0) {
            QDCloudManager.getInstance().getPersonCloud(new QDResultCallBack<JsonObject>() {
                @Override
                public void onError(String error) {
                    QDUtil.showToast(context, error);
                }

                @Override
                public void onSuccess(JsonObject result) {
                    rootId = result.get("id").getAsString();
                    // Pushed only after the root id is known; if the request fails, the stack
                    // stays empty and the screen shows nothing.
                    folderStack.add("");
                    loadFolder();
                }
            });
        } else {
            QDCloudManager.getInstance().getCompanyCloud(new QDResultCallBack<JsonArray>() {
                @Override
                public void onError(String error) {
                    QDUtil.showToast(context, error);
                }

                @Override
                public void onSuccess(JsonArray result) {
                    // Each company root is shown as a folder; entering it opens that root.
                    List<QDCloud> roots = new ArrayList<>();
                    for (JsonElement element : result) {
                        JsonObject json = element.getAsJsonObject();
                        QDCloud cloud = new QDCloud();
                        cloud.setType(QDCloud.TYPE_OF_FOLDER);
                        cloud.setId("");
                        cloud.setRootId(json.get("id").getAsString());
                        cloud.setName(json.get("name").getAsString());
                        roots.add(cloud);
                    }
                    adapter.setClouds(roots);
                }
            });
        }
    }

    /** Folders (isfile 0) then files (isfile 1) of the current folder. */
    public void loadFolder() {
        // Needs a non-empty stack; every caller runs after an entry has been pushed, and back
        // never removes the last one.
        final String folderId = folderStack.get(folderStack.size() - 1);
        // Two requests run in turn, folders (0) and then files (1); the adapter is updated only
        // after both succeed, so if either fails, the previous list stays on screen with a toast.
        QDCloudManager.getInstance().getFolderList(rootId, folderId, 0, new QDResultCallBack<JsonObject>() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(JsonObject folders) {
                final List<QDCloud> clouds = parseList(folders, QDCloud.TYPE_OF_FOLDER);
                QDCloudManager.getInstance().getFolderList(rootId, folderId, 1, new QDResultCallBack<JsonObject>() {
                    @Override
                    public void onError(String error) {
                        QDUtil.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(JsonObject files) {
                        clouds.addAll(parseList(files, QDCloud.TYPE_OF_FILE));
                        adapter.setClouds(clouds);
                    }
                });
            }
        });
    }

    /** Saves the chat file (its server url) into the folder shown, then closes the cloud screens. */
    public void saveMessageFile() {
        // Nothing happens while the company roots are listed, because no folder has been entered
        // yet.
        if (folderStack.isEmpty()) {
            return;
        }
        // The chat message's fileInfo JSON gives the name, size and server url, so the file is
        // saved by reference and not uploaded again.
        QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
        QDCloudManager.getInstance().saveToCloud(rootId, folderStack.get(folderStack.size() - 1), body.getName(), body.getSize(), body.getUrl(), new QDResultCallBack<Object>() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post("finishCloud");
                finish();
            }
        });
    }

    public void toggleSelection(QDCloud cloud) {
        // removeIf returns true when an entry with the same id was already picked, so a first tap
        // adds the file and a second tap removes it; matching is by id because the picks may be
        // different objects.
        if (!CloudSelection.selected.removeIf(c -> c.getId().equals(cloud.getId()))) {
            CloudSelection.selected.add(cloud);
        }
        refreshSelection();
    }

    /** Marks the rows held in CloudSelection and shows their count. */
    public void refreshSelection() {
        // Rebuilt from the whole list, so removals made on the selected-files screen also show
        // here; for example, three picks give the label text followed by "(3)".
        adapter.selectedIds.clear();
        for (QDCloud c : CloudSelection.selected) {
            adapter.selectedIds.add(c.getId());
        }
        adapter.notifyDataSetChanged();
        tvTitleRight.setText(getString(R.string.selected_file) + "(" + CloudSelection.selected.size() + ")");
    }

    /**
     * Reads the "list" array; each entry gets the current rootId and the stack top at the time of
     * parsing as its parent. Only files read size, md5, url and level; mm_level is 0 when missing.
     */
    public List<QDCloud> parseList(JsonObject data, int cloudType) {
        List<QDCloud> clouds = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("list")) {
            JsonObject json = element.getAsJsonObject();
            QDCloud cloud = new QDCloud();
            cloud.setType(cloudType);
            cloud.setId(json.get("id").getAsString());
            cloud.setName(json.get("name").getAsString());
            cloud.setRootId(rootId);
            cloud.setpId(folderStack.get(folderStack.size() - 1));
            cloud.setCreateId(json.get("create_uid").getAsString());
            cloud.setCreateName(json.get("create_uname").getAsString());
            cloud.setCreateTime(json.get("create_time").getAsLong());
            if (cloudType == QDCloud.TYPE_OF_FILE) {
                cloud.setSize(json.get("size").getAsLong());
                cloud.setMd5(json.get("md5").getAsString());
                cloud.setUrl(json.get("url_original").getAsString());
                cloud.setMmLevel(json.has("mm_level") ? json.get("mm_level").getAsInt() : 0);
                cloud.setStatus(QDCloud.STATUS_OF_UNDOWNLOAD);
            }
            clouds.add(cloud);
        }
        return clouds;
    }

    @Override
    public void onBackPressed() {
        // Removes one level and reloads; at the top level, back leaves the screen. This is also
        // true inside a company root, whose stack holds only "".
        if (folderStack.size() > 1) {
            folderStack.remove(folderStack.size() - 1);
            loadFolder();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCloudClick(int position, final QDCloud cloud) {
        // Kept for onActivityResult, because the rename screen returns only the new name.
        selectedCloud = cloud;
        QDCloudOperationDialogFragment dialog = new QDCloudOperationDialogFragment();
        dialog.setCloud(cloud);
        // The isForward extra defaults to 1; any non-zero value gives mode 1, and only 0 gives
        // mode 0.
        dialog.setMode(getIntent().getIntExtra("isForward", 1) != 0 ? 1 : 0);
        dialog.setListener(new QDCloudOperationDialogFragment.OperationListener() {
            @Override
            public void onPreview(QDCloud c) {
                // Preview and edit differ only in the second argument to remotePreviewFile.
                remotePreviewFile(c.getId(), 1, 3);
            }

            @Override
            public void onForward(QDCloud c) {
                forwardCloudFile(c);
            }

            @Override
            public void onEdit(QDCloud c) {
                remotePreviewFile(c.getId(), 2, 3);
            }

            @Override
            public void onShare(QDCloud c) {
                Intent intent = new Intent(context, QDCloudShareActivity.class);
                intent.putExtra("cloud", c);
                startActivity(intent);
            }

            @Override
            public void onDelete() {
                // Deletes the entry captured when the sheet opened and reloads the folder on
                // success.
                QDResultCallBack<Object> callBack = new QDResultCallBack<Object>() {
                    @Override
                    public void onError(String error) {
                        QDUtil.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        loadFolder();
                    }
                };
                if (cloud.getType() == QDCloud.TYPE_OF_FOLDER) {
                    QDCloudManager.getInstance().deleteFolder(cloud.getId(), callBack);
                } else {
                    QDCloudManager.getInstance().deleteFile(cloud.getId(), callBack);
                }
            }

            @Override
            public void onRename(QDCloud c) {
                Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                intent.putExtra("title", getString(R.string.cloud_rename));
                intent.putExtra("info", c.getName());
                // Tells the name screen whether it is renaming a file or a folder.
                intent.putExtra("isFile", c.getType() != QDCloud.TYPE_OF_FOLDER);
                startActivityForResult(intent, REQUEST_RENAME);
            }

            @Override
            public void onDownload(QDCloud c) {
                openCloudFile(c);
            }
        });
        dialog.show(getSupportFragmentManager(), "cloudOperation");
    }

    /** Opens the local copy, resumes a partial one, or records a download and opens the download screen. */
    public void openCloudFile(QDCloud cloud) {
        // The local name is the content md5 plus the suffix FileUtils takes from the name, so
        // files with the same content share one local copy.
        File file = new File(FilePaths.CLOUD_PATH + cloud.getMd5() + FileUtils.getFileSuffix(cloud.getName()));
        // A copy counts as complete only when its length equals the server size. For example, size
        // 2000 with 800 bytes on disk gives readLength 800, and a missing file gives 0.
        if (file.exists() && file.length() == cloud.getSize()) {
            FileUtils.openLocalFile(context, file.getPath(), cloud.getName());
            return;
        }
        cloud.setReadLength(file.exists() ? file.length() : 0);
        QDCloudFileTrans trans = new QDCloudFileTrans();
        trans.setFolderId(cloud.getpId());
        trans.setRootId(cloud.getRootId());
        trans.setName(cloud.getName());
        // Direction 0 marks a download record; upload uses 1.
        trans.setStatus(4);
        trans.setCreateTime(cloud.getCreateTime());
        trans.setCreateId(cloud.getCreateId());
        trans.setCreateName(cloud.getCreateName());
        trans.setDirection(0);
        trans.setSize(cloud.getSize());
        trans.setMd5(cloud.getMd5());
        // A record is added on every open that needs a download, before the download screen
        // starts.
        QDCloudFileTransDao.getInstance().insertTrans(trans);
        Intent intent = new Intent(context, QDCloudFileDownloadActivity.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("power", power);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the data test below, because this result may come back without an Intent.
        if (requestCode == REQUEST_SELECTED && resultCode == RESULT_OK) {
            refreshSelection();
        }
        // A cancel, or a result without data, ends here for all the other requests.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        QDResultCallBack<Object> reload = new QDResultCallBack<Object>() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {
                loadFolder();
            }
        };
        if (requestCode == REQUEST_CREATE_FOLDER) {
            // The new folder is created under the stack top; while no root is entered, nothing is
            // created.
            if (folderStack.isEmpty()) {
                return;
            }
            QDCloudManager.getInstance().createFolder(rootId, folderStack.get(folderStack.size() - 1), data.getStringExtra("info"), reload);
        } else if (requestCode == REQUEST_RENAME) {
            // Chooses the folder or file rename call from the type of the entry whose sheet was
            // opened.
            if (selectedCloud.getType() == QDCloud.TYPE_OF_FOLDER) {
                QDCloudManager.getInstance().renameFolder(selectedCloud.getId(), data.getStringExtra("info"), reload);
            } else {
                QDCloudManager.getInstance().renameFile(selectedCloud.getId(), data.getStringExtra("info"), reload);
            }
        } else if (requestCode == REQUEST_FILE) {
            // The picked path is passed on to the secrecy screen, which must return it with the
            // chosen level, 0 by default.
            Intent intent = new Intent(context, QDCloudSecretActivity.class);
            intent.putExtra("filePath", data.getStringExtra("filePath"));
            startActivityForResult(intent, REQUEST_SECRET);
        } else if (requestCode == REQUEST_SECRET) {
            upload(new File(data.getStringExtra("filePath")), data.getIntExtra("level", 0));
        }
    }

    /** Records the upload (direction 1) and sends the file, in 1 MiB chunks when larger than that. */
    public void upload(File file, final int level) {
        // Like folder creation, upload needs a folder to have been entered.
        if (folderStack.isEmpty()) {
            return;
        }
        // Hashes the whole file on the calling thread before recording the transfer.
        final String md5 = fileMd5(file);
        final String folderId = folderStack.get(folderStack.size() - 1);
        QDCloudFileTrans trans = new QDCloudFileTrans();
        trans.setMd5(md5);
        trans.setName(file.getName());
        trans.setSize(file.length());
        trans.setFilePath(file.getPath());
        trans.setRootId(rootId);
        trans.setFolderId(folderId);
        trans.setDirection(1);
        trans.setStatus(0);
        trans.setCreateId(QDLoginInfo.getInstance().getUserId());
        trans.setCreateName(QDLoginInfo.getInstance().getUserName());
        // The time is stored in seconds, not milliseconds.
        trans.setCreateTime(System.currentTimeMillis() / 1000);
        QDCloudFileTransDao.getInstance().insertTrans(trans);
        // 1048576 bytes is 1 MiB: a file of exactly 1048576 bytes is sent whole, and one of
        // 1048577 bytes is chunked.
        final boolean chunked = file.length() > 1048576L;
        final String name = file.getName();
        final long size = file.length();
        // Upload progress is ignored; results are posted with runOnUiThread before they touch
        // views.
        QDFileCallBack<Object> callBack = new QDFileCallBack<Object>() {
            @Override
            public void onUploading(String md5, int per) {
            }

            @Override
            public void onUploadSuccess(Object data) {
                runOnUiThread(() -> {
                    // A whole upload already carried the folder and level, so only a reload is
                    // needed.
                    if (!chunked) {
                        loadFolder();
                        return;
                    }
                    // every chunk is on the server: join them into the file
                    QDCloudManager.getInstance().mergeChunkFile(rootId, folderId, name, md5, size, level, new QDResultCallBack<Object>() {
                        @Override
                        public void onError(String error) {
                            QDUtil.showToast(context, error);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            loadFolder();
                        }
                    });
                });
            }

            @Override
            public void onUploadFailed(String msg) {
                runOnUiThread(() -> QDUtil.showToast(context, msg));
            }
        };
        if (chunked) {
            // The chunk upload receives no folder or level; those are sent later with
            // mergeChunkFile.
            QDCloudFileManager.getInstance().uploadChunkFile(md5, rootId, file, 1, callBack);
        } else {
            QDCloudFileManager.getInstance().uploadFile(rootId, folderId, md5, file, level, callBack);
        }
    }

    /**
     * Streams the file in 8192-byte blocks into an MD5 digest and returns lowercase hex, 32
     * characters. Any exception, such as a missing file, falls back to QDUtil.getMd5 on the path.
     */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and 0 never occurs with a non-empty
            // buffer, so this loop reads to the end.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two digits per byte: 0x0a becomes "0a", and the byte -1 becomes "ff", because
                // the formatter treats negative bytes as unsigned.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return QDUtil.getMd5(file.getPath());
        }
    }
}
