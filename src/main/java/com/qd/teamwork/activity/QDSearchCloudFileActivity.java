/*
 * Lets the user search a cloud drive by keyword and act on the returned entries. Typing echoes the
 * query into an info line; the keyboard search action sends the keyword with the rootId extra to
 * the cloud manager, and each JSON result is mapped to a QDCloud, optionally filtered by secret
 * level, then handed to the adapter. Tapping a row opens the file, while the adapter's own click
 * listener stores the row index in position and shows an action menu. The rename result handler
 * and the delete confirmation both read that stored index later, so they act on the row last
 * chosen from the menu.
 */
package com.qd.teamwork.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDCloudFileTrans;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDCloudFileTransDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudAdapter;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.FilePaths;
import unnamed.MultiItemClickListener;

/**
 * 搜索云盘里的文件
 */
public class QDSearchCloudFileActivity extends QDBaseActivity {

    public EditText searchEdit;
    public TextView cancelView;
    public ImageView clearView;
    public TextView infoView;
    public ListView listView;

    public QDCloudAdapter adapter;
    /**
     * Permission bits read from the launching intent, defaulting to 0. A value of 0 skips every
     * permission check; otherwise the 4 bit allows rename and delete, and the 1 bit allows
     * download.
     */
    public int power;
    /**
     * Row index of the entry chosen through the adapter's click listener. renamePopup and
     * deleteListener read it after their dialogs return.
     */
    public int position;
    /**
     * Sent with every search request, together with the keyword.
     */
    public String rootId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_remote);
        initView();

        adapter = new QDCloudAdapter(context);
        adapter.setListener(itemClickListener);
        listView.setAdapter(adapter);
        setListener();

        power = getIntent().getIntExtra("power", 0);
        rootId = getIntent().getStringExtra("rootId");

        // The shared warn dialog becomes the delete confirmation, and its sure button runs
        // deleteListener.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setOnSureListener(deleteListener);
    }

    public final void initView() {
        searchEdit = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearView = findViewById(R.id.iv_clear);
        infoView = findViewById(R.id.tv_info);
        listView = findViewById(R.id.lv_list);
    }

    public QDCloudAdapter.OnCloudClickListener itemClickListener = new QDCloudAdapter.OnCloudClickListener() {
        @Override
        public void onCloudClick(int position, QDCloud cloud) {
            // The index must be stored before the menu opens, because rename and delete finish
            // asynchronously and look the row up again by this index.
            QDSearchCloudFileActivity.this.position = position;
            showPopupMenu(cloud);
        }
    };

    /**
     * Colours the whole source with one foreground span so the typed query stands out after the
     * fixed prompt. An empty source gives an empty span range.
     */
    public final SpannableString getText(CharSequence source) {
        SpannableString span = new SpannableString(source);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#4D81EB")), 0, source.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    public final void setListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the info line. Otherwise the line is rebuilt from the
                // prompt string plus the coloured query, so typing "plan" shows the prompt
                // followed by "plan" in the highlight colour.
                if (s.length() == 0) {
                    infoView.setVisibility(View.GONE);
                } else {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(R.string.search_remote_cloud);
                    infoView.append(getText(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a request, but returning true consumes every editor
                // action, whether it is a search or not.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCloudFile(searchEdit.getText().toString());
                }
                return true;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with length 0, which hides the info line.
                searchEdit.setText("");
            }
        });

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A plain row tap opens the file for viewing with isDownload false. The action menu comes
        // from the adapter's listener instead.
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDCloud cloud = adapter.getItem(position);
                openFile(cloud, false);
            }
        });
    }

    public final void searchCloudFile(String keyword) {
        // Both callbacks hide the loading dialog, so it closes whether the request succeeds or
        // fails.
        getWaitingDialog().showLoading();
        QDClient.getInstance().getCloudManager().searchCloudFile(keyword, rootId, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray result) {
                getWaitingDialog().hideLoading();
                List<QDCloud> cloudList = new ArrayList<>();
                for (JsonElement item : result) {
                    JsonObject dataItem = item.getAsJsonObject();
                    QDCloud cloud = getCloudFile(dataItem);

                    // 该模式下过滤掉密级高于当前用户的文件
                    if (FileUtils.getSecretMode() == 1) {
                        // Keeps a file only when its level does not exceed the user's. With a user
                        // level of 2, a level 2 file stays and a level 3 file is dropped. Any
                        // other secret mode keeps every result.
                        if (cloud.getMmLevel() <= QDLoginInfo.getInstance().getMmLevel())
                            cloudList.add(cloud);
                    } else {
                        cloudList.add(cloud);
                    }
                }

                // Replaces the adapter content with the filtered list, so an empty result empties
                // the list.
                adapter.setClouds(cloudList);
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * Maps one search result object onto a QDCloud. The type is fixed at 3, which the rename and
     * delete paths send to the file calls. mm_level is the only optional key and defaults to 0, so
     * such files pass the level filter for any user level of 0 or more.
     */
    public final QDCloud getCloudFile(JsonObject dataItem) {
        QDCloud cloud = new QDCloud();
        cloud.setType(3);
        cloud.setId(dataItem.get("id").getAsString());
        cloud.setName(dataItem.get("name").getAsString());
        cloud.setCreateName(dataItem.get("create_uname").getAsString());
        cloud.setCreateId(dataItem.get("create_uid").getAsString());
        cloud.setCreateTime(dataItem.get("create_time").getAsLong());
        cloud.setRootId(dataItem.get("root_id").getAsString());
        cloud.setpId(dataItem.get("folder_id").getAsString());
        cloud.setStatus(3);
        cloud.setSize(dataItem.get("size").getAsLong());
        cloud.setUrl(dataItem.get("url_original").getAsString());
        cloud.setMd5(dataItem.get("md5").getAsString());
        cloud.setMmLevel(dataItem.has("mm_level") ? dataItem.get("mm_level").getAsInt() : 0);

        return cloud;
    }

    public final void showPopupMenu(final QDCloud cloud) {
        String[] mArrays;
        // Type 2 entries, which rename and delete send to the folder calls, offer only rename and
        // delete.
        if (cloud.getType() == 2) {
            mArrays = new String[]{getResources().getString(R.string.cloud_rename), getResources().getString(R.string.str_del)};
        } else {
            // Preview and online edit each need the size within the preview limit, the matching
            // feature flag and a name the helper accepts. The two flags pick one of four lists,
            // and every list ends with share, rename, download, forward and delete.
            boolean isPreview = cloud.getSize() <= FileUtils.getPreviewMaxSize() &&
                    FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW) && FileUtils.isPreviewable(cloud.getName());
            boolean isOnline = cloud.getSize() <= FileUtils.getPreviewMaxSize() &&
                    FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_OPEN_ONLINE_EDIT) && FileUtils.isEditable(cloud.getName());

            if (isPreview && isOnline) {
                mArrays = new String[]{getResources().getString(R.string.online_preview), getResources().getString(R.string.online_edit), getResources().getString(R.string.str_share), getResources().getString(R.string.cloud_rename), getResources().getString(R.string.cloud_download), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_del)};
            } else if (isPreview) {
                mArrays = new String[]{getResources().getString(R.string.online_preview), getResources().getString(R.string.str_share), getResources().getString(R.string.cloud_rename), getResources().getString(R.string.cloud_download), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_del)};
            } else if (isOnline) {
                mArrays = new String[]{getResources().getString(R.string.online_edit), getResources().getString(R.string.str_share), getResources().getString(R.string.cloud_rename), getResources().getString(R.string.cloud_download), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_del)};
            } else {
                mArrays = new String[]{getResources().getString(R.string.str_share), getResources().getString(R.string.cloud_rename), getResources().getString(R.string.cloud_download), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_del)};
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(cloud.getName());
        final String[] finalArray = mArrays;
        builder.setItems(mArrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Actions are matched by label text rather than by index, because the list varies.
                // This relies on the labels being distinct.
                String value = finalArray[which];
                if (value.equalsIgnoreCase(getResources().getString(R.string.cloud_rename))) {
                    // Rename is blocked only when power is non-zero and lacks the 4 bit. For
                    // example, power 5 allows it, while power 1 shows the no-permission toast.
                    if (power != 0 && (power & 4) == 0) {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                        return;
                    }
                    Intent intent = new Intent(context, QDCloudSetNameActivity.class);
                    intent.putExtra("info", cloud.getName());
                    intent.putExtra("title", getResources().getString(R.string.cloud_rename));
                    intent.putExtra("isFile", cloud.getType() == 3);
                    // Request code 141 is matched in onActivityResult, which passes the new name
                    // to renamePopup.
                    startActivityForResult(intent, 141);
                } else if (value.equalsIgnoreCase(getResources().getString(R.string.str_del))) {
                    if (power != 0 && (power & 4) == 0) {
                        QDUtil.showToast(context, R.string.cloud_no_permission_modify);
                        return;
                    }
                    // This only opens the confirmation. The delete itself runs in deleteListener
                    // on confirm, using the stored position.
                    getWarnDialog().showWarn();
                } else if (value.equalsIgnoreCase(getResources().getString(R.string.str_forward))) {
                    forwardCloudFile(cloud);
                } else if (value.equalsIgnoreCase(getResources().getString(R.string.cloud_download))) {
                    // Download reuses openFile with isDownload true, so a complete local copy only
                    // produces a toast.
                    openFile(cloud, true);
                } else if (value.equalsIgnoreCase(getString(R.string.online_preview)) || value.equalsIgnoreCase(getString(R.string.online_edit))) {
                    // Preview passes mode 1 and online edit passes mode 2 to the base activity's
                    // remote preview, along with the constant 3.
                    remotePreviewFile(cloud.getId(),
                            value.equalsIgnoreCase(getString(R.string.online_preview)) ? 1 : 2,
                            3);
                } else if (value.equalsIgnoreCase(getResources().getString(R.string.str_share))) {
                    Intent intent = new Intent(context, QDCloudShareActivity.class);
                    intent.putExtra("cloud", cloud);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * 本地已有完整文件时直接打开，否则进入下载
     */
    public final void openFile(QDCloud cloud, boolean isDownload) {
        // The cache path is the md5 plus the suffix taken from the name, so entries with the same
        // md5 and suffix map to one local file.
        String filePath = FilePaths.CLOUD_PATH + cloud.getMd5() + FileUtils.getFileSuffix(cloud.getName());
        File file = new File(filePath);
        if (file.exists()) {
            // Matching sizes count as complete. For a size of 2048, a 2048-byte file opens, or
            // only toasts when downloading, while an 800-byte file resumes.
            if (file.length() == cloud.getSize()) {
                if (isDownload) {
                    QDUtil.showToast(context, R.string.cloud_downloaded_open);
                } else {
                    FileUtils.openLocalFile(context, filePath, cloud.getName());
                }
            } else {
                // 文件未下载完整，从已下载的位置继续
                cloud.setReadLength(file.length());
                // readLength carries the bytes already on disk, for example 800, into downloadFile
                // and on to the download screen inside the cloud extra. This branch downloads even
                // when isDownload is true.
                downloadFile(cloud);
            }
        } else {
            // With no cache file, a transfer record keyed by md5 may point to a copy stored
            // elsewhere. That copy is used only if its path still exists; otherwise the file is
            // downloaded.
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().getTransById(cloud.getMd5());
            if (trans != null) {
                File transFile = new File(trans.getFilePath());
                if (transFile.exists()) {
                    if (isDownload) {
                        QDUtil.showToast(context, R.string.cloud_downloaded_open);
                    } else {
                        FileUtils.openLocalFile(context, transFile.getPath(), cloud.getName());
                    }
                } else {
                    downloadFile(cloud);
                }
            } else {
                downloadFile(cloud);
            }
        }
    }

    public final void downloadFile(QDCloud cloud) {
        // Previewable files within the size limit, with remote preview enabled, are previewed
        // remotely instead. This return happens before the download permission check.
        if (FileUtils.isPreviewable(cloud.getName()) &&
                FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW) && cloud.getSize() <= FileUtils.getPreviewMaxSize()) {
            ((QDBaseActivity) context).remotePreviewFile(cloud.getId());
            return;
        }

        // A non-zero power without the 1 bit blocks the download. For example, power 4 is refused,
        // while power 5 or 0 proceeds.
        if (power != 0 && (power & 1) == 0) {
            QDUtil.showToast(context, R.string.cloud_no_permission_download);
            return;
        }

        // 插入下载文件信息到数据库
        QDCloudFileTrans cloudFile = new QDCloudFileTrans();
        cloudFile.setFolderId(cloud.getpId());
        cloudFile.setRootId(cloud.getRootId());
        cloudFile.setName(cloud.getName());
        cloudFile.setStatus(4);
        cloudFile.setCreateTime(cloud.getCreateTime());
        cloudFile.setCreateId(cloud.getCreateId());
        cloudFile.setCreateName(cloud.getCreateName());
        cloudFile.setDirection(0);
        cloudFile.setSize(cloud.getSize());
        cloudFile.setMd5(cloud.getMd5());
        // The record is stored before the download screen opens. It is keyed by md5, matching the
        // lookup in openFile and the removal in deleteListener.
        QDCloudFileTransDao.getInstance().insertTrans(cloudFile);

        // The download screen receives the cloud, including any resume length, and the same power
        // value.
        Intent intent = new Intent(context, QDCloudFileDownloadActivity.class);
        intent.putExtra("cloud", cloud);
        intent.putExtra("power", power);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled, so a cancelled rename leaves the
        // list unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 141) {
                String info = data.getStringExtra("info");
                renamePopup(info);
            }
        }
    }

    /**
     * 重命名文件或文件夹
     */
    public final void renamePopup(final String info) {
        // Acts on the row at position, which was set when the menu opened. The adapter entry is
        // renamed only after the server succeeds, so a failure keeps the old name and shows the
        // error.
        final QDCloud cloud = adapter.getItem(position);
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().hideLoading();
                adapter.renameCloud(position, info);
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, errorMsg);
            }
        };
        getWaitingDialog().showLoading();
        if (cloud.getType() == 2) {
            QDClient.getInstance().getCloudManager().renameFolder(cloud.getId(), info, callBack);
        } else if (cloud.getType() == 3) {
            QDClient.getInstance().getCloudManager().renameFile(cloud.getId(), info, callBack);
        }
    }

    /**
     * Runs when the warn dialog is confirmed. It deletes the entry at position on the server and
     * removes the row only after success; a failure shows the error instead.
     */
    public QDWarnDialog.SureListener deleteListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            final QDCloud cloud = adapter.getItem(position);
            QDResultCallBack callBack = new QDResultCallBack() {
                @Override
                public void onSuccess(Object result) {
                    getWaitingDialog().hideLoading();
                    adapter.removeCloud(position);
                    // For files, the cached copy at the md5-based path and the transfer record
                    // with that md5 are also removed, so a later openFile cannot reuse them.
                    if (cloud.getType() == 3) {
                        String fileName = FilePaths.CLOUD_PATH + cloud.getMd5() + FileUtils.getFileSuffix(cloud.getName());
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        QDCloudFileTransDao.getInstance().deleteTransByMd5(cloud.getMd5());
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    getWaitingDialog().hideLoading();
                    QDUtil.showToast(context, errorMsg);
                }
            };
            getWaitingDialog().showLoading();
            if (cloud.getType() == 2) {
                QDClient.getInstance().getCloudManager().deleteFolder(cloud.getId(), callBack);
            } else if (cloud.getType() == 3) {
                QDClient.getInstance().getCloudManager().deleteFile(cloud.getId(), callBack);
            }
        }
    };
}
