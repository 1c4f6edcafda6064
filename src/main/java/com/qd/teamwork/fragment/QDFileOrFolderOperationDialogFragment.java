/*
 * Shows a bottom-sheet dialog of actions for one group file or folder: preview, forward, online
 * edit, move, delete, rename and download. The caller creates it with newInstance, then calls
 * setFileModel and, where needed, setOperationListener before the dialog reaches
 * onActivityCreated, because that step reads fileModel to choose which rows to show. Row taps go
 * to onClick, and edit, move, rename and delete run only when the current user created the file or
 * groupRole is nonzero. Results leave the dialog through OperationListener, an EventBus FileEvent,
 * or by starting another activity, and most actions then dismiss the dialog.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDFileOrFolderTransActivity;
import com.qd.teamwork.activity.QDOnlineWebActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.view.QDWaitingDialog;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileEvent;
import unnamed.FileUtils;
import unnamed.DateUtils;
import unnamed.MultiClickListener;
import unnamed.FileOperationItem;
import unnamed.WpsFileApi;
import com.google.gson.JsonObject;

public class QDFileOrFolderOperationDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the download request (onFileOpen) and the delete result (onOperationSelected with
     * 0); the download row checks it for null before use.
     */
    public OperationListener listener;
    public TextView nameText;
    public TextView senderNameText;
    public TextView timeText;
    public TextView sizeText;
    public ImageView iconView;
    public ImageView closeView;
    public View previewView;
    public View forwardView;
    public View editView;
    public View transView;
    public View deleteView;
    public View renameView;
    public View downloadView;
    /**
     * Created on first use by getWarnDialog and getWaitingDialog; read these through the getters
     * so the lazy creation happens.
     */
    public QDWarnDialog warnDialog;
    public QDWaitingDialog waitingDialog;
    /**
     * Must be set before onActivityCreated runs; every row, label and request in this dialog reads
     * it.
     */
    public QDFileModel fileModel;
    /**
     * 0 limits edit, move, rename and delete to the file's creator; any other value lets the user
     * act on any file.
     */
    public int groupRole;

    /**
     * Only arguments are stored here; groupRole is read back from them in onAttach, and the file
     * itself comes later through setFileModel.
     */
    public static QDFileOrFolderOperationDialogFragment newInstance(String groupId, String folderId, int role) {
        QDFileOrFolderOperationDialogFragment fragment = new QDFileOrFolderOperationDialogFragment();
        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putInt("groupRole", role);
        args.putString("folderId", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFileModel(QDFileModel fileModel) {
        this.fileModel = fileModel;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getArguments().getString("groupId");
        // A missing role defaults to 0, the most restrictive value for the permission checks.
        groupRole = getArguments().getInt("groupRole", 0);
        getArguments().getString("folderId");
    }

    /**
     * Needs the inflated layout, so it runs from onActivityCreated; this fragment becomes the
     * click handler for the seven action rows, while the close icon gets its own listener
     * afterwards.
     */
    public final void bindViews(View container) {
        iconView = container.findViewById(R.id.iv_icon);
        nameText = container.findViewById(R.id.tv_name);
        senderNameText = container.findViewById(R.id.tv_sender_name);
        sizeText = container.findViewById(R.id.tv_size);
        timeText = container.findViewById(R.id.tv_time);
        closeView = container.findViewById(R.id.iv_close);
        previewView = container.findViewById(R.id.view_preview);
        forwardView = container.findViewById(R.id.view_forward);
        editView = container.findViewById(R.id.view_edit);
        transView = container.findViewById(R.id.view_trans);
        deleteView = container.findViewById(R.id.view_del);
        renameView = container.findViewById(R.id.view_rename);
        downloadView = container.findViewById(R.id.view_download);

        bindPreviewRow();
        bindForwardRow();
        bindEditRow();
        bindTransRow();
        bindDeleteRow();
        bindRenameRow();
        bindDownloadRow();

        previewView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        editView.setOnClickListener(this);
        transView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    /**
     * Each bind*Row method wraps a row in FileOperationItem and sets only its icon and label;
     * visibility is decided later in onActivityCreated.
     */
    public final void bindDeleteRow() {
        FileOperationItem deleteRow = new FileOperationItem(deleteView);
        deleteRow.icon.setImageResource(R.mipmap.ic_file_del);
        deleteRow.label.setText(R.string.str_del);
    }

    public final void bindRenameRow() {
        FileOperationItem renameRow = new FileOperationItem(renameView);
        renameRow.icon.setImageResource(R.mipmap.ic_file_edit);
        renameRow.label.setText(R.string.cloud_rename);
    }

    public final void bindTransRow() {
        FileOperationItem transRow = new FileOperationItem(transView);
        transRow.icon.setImageResource(R.mipmap.ic_file_trans);
        transRow.label.setText(R.string.str_trans);
    }

    public final void bindForwardRow() {
        FileOperationItem forwardRow = new FileOperationItem(forwardView);
        forwardRow.icon.setImageResource(R.mipmap.ic_file_forward);
        forwardRow.label.setText(R.string.str_forward);
    }

    public final void bindEditRow() {
        FileOperationItem editRow = new FileOperationItem(editView);
        editRow.icon.setImageResource(R.mipmap.ic_file_rename);
        editRow.label.setText(R.string.online_edit);
    }

    public final void bindPreviewRow() {
        FileOperationItem previewRow = new FileOperationItem(previewView);
        previewRow.icon.setImageResource(R.mipmap.ic_file_preview);
        previewRow.label.setText(R.string.online_preview);
    }

    public final void bindDownloadRow() {
        FileOperationItem downloadRow = new FileOperationItem(downloadView);
        downloadRow.icon.setImageResource(R.mipmap.ic_file_download);
        downloadRow.label.setText(R.string.cloud_download);
    }

    /**
     * Packs the model into a QDFileBody, serialises it as JSON into a "file" message and hands it
     * to the contact picker in selectMode 1003; the dialog closes without waiting for the message
     * to be sent.
     */
    public final void forwardFile() {
        QDFileBody fileBody = new QDFileBody();
        fileBody.setId(fileModel.getGid());
        fileBody.setDuration(0L);
        fileBody.setIsFolder(fileModel.getIsFolder());
        fileBody.setIsToWord(0);
        fileBody.setName(fileModel.getName());
        fileBody.setOrgId(QDUtil.getOwnOrgId());
        fileBody.setSize(fileModel.getSize());
        fileBody.setUrl(fileModel.getUrl());

        QDMessage message = QDClient.getInstance().createMessage();
        message.setType("file");
        String[] subjectArray = getResources().getStringArray(R.array.chat_msg_subject);
        // Uses the third entry of chat_msg_subject, so that array needs at least three items.
        String subject = subjectArray[2];
        message.setSubject(subject);
        message.setFileInfo(QDGson.getGson().toJson(fileBody));
        Intent intent = new Intent(getContext(), QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1003);
        intent.putExtra("message", message);
        startActivity(intent);

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_or_folder_operation, container, false);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        View decorView = window.getDecorView();
        // Zero padding on the decor view lets MATCH_PARENT reach both screen edges.
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        window.setWindowAnimations(R.style.Animations_BottomPush);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists only after onCreateView, so rows are bound here rather than earlier.
        bindViews(getView());
        // A folder keeps only move, delete and rename and shows the folder icon; a file loses
        // rename, and preview and edit show only if their checks pass.
        if (fileModel.getIsFolder() == 1) {
            downloadView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.ic_file_folder);
            sizeText.setVisibility(View.GONE);
        } else {
            renameView.setVisibility(View.GONE);

            // All three must hold: size within the online limit, the remote-preview feature flag
            // on, and a supported name. A file over the limit stays hidden whatever its type.
            if (fileModel.getSize() <= FileUtils.getMaxOnlineSize() &&
                    FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW) &&
                    FileUtils.isPreviewSupported(fileModel.getName())) {
                previewView.setVisibility(View.VISIBLE);
            } else {
                previewView.setVisibility(View.GONE);
            }

            if (fileModel.getSize() <= FileUtils.getMaxOnlineSize() &&
                    FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_OPEN_ONLINE_EDIT) &&
                    FileUtils.isEditSupported(fileModel.getName())) {
                editView.setVisibility(View.VISIBLE);
            } else {
                editView.setVisibility(View.GONE);
            }
            iconView.setImageResource(FileUtils.getFileIcon(getContext(), fileModel.getName()));
            // Runs for files only; its reply can later replace the creator name and time set
            // below.
            loadLastUpdateInfo();
        }
        nameText.setText(fileModel.getName());
        // Also set for folders, but the size text is hidden for them.
        sizeText.setText(FileUtils.formatFileSize(fileModel.getSize()));

        senderNameText.setText(fileModel.getCreateUname());
        // createTime is in seconds and is multiplied by 1000 for milliseconds, so 1500 becomes
        // 1500000.
        timeText.setText(DateUtils.formatTime(getContext(), fileModel.getCreateTime() * 1000L));

        // The warn dialog is set up once here; onClick swaps its text before each showing, and
        // confirming runs deleteFile, which repeats the permission check.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                deleteFile();
            }
        });

        closeView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's id; only the rows registered in bindViews can arrive
        // here.
        int id = v.getId();
        if (id == R.id.view_del) {
            // Folder deletion uses a different warning text from file deletion.
            if (fileModel.getIsFolder() == 1) {
                getWarnDialog().setContent(R.string.delete_file_warn);
            } else {
                getWarnDialog().setContent(R.string.is_del);
            }
            getWarnDialog().showDialog();
        } else if (id == R.id.view_forward) {
            forwardFile();
        } else if (id == R.id.view_preview) {
            openOnlineFile(fileModel.getGid(), 1);
        } else if (id == R.id.view_edit) {
            // Allowed when the creator account equals the current user id, ignoring case, or
            // groupRole is nonzero. With role 0 and another user's file, only a toast appears.
            if (!fileModel.getCreateUaccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
                QDUtil.showToast(getContext(), R.string.cloud_no_permission_modify);
                return;
            }
            openOnlineFile(fileModel.getGid(), 2);
        } else if (id == R.id.view_trans) {
            if (!fileModel.getCreateUaccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
                QDUtil.showToast(getContext(), R.string.cloud_no_permission_modify);
                return;
            }
            Intent intent = new Intent(getContext(), QDFileOrFolderTransActivity.class);
            intent.putExtra("fileInfo", fileModel);
            ArrayList<String> labelTitleList = new ArrayList<>();
            labelTitleList.add(getString(R.string.files_in_this_group));
            intent.putStringArrayListExtra("labelTitleList", labelTitleList);
            // Started from the host activity with request code 100, so the result goes to the
            // activity rather than to this dialog, which closes at once.
            getActivity().startActivityForResult(intent, 100);
            dismiss();
        } else if (id == R.id.view_rename) {
            if (!fileModel.getCreateUaccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
                QDUtil.showToast(getContext(), R.string.cloud_no_permission_modify);
                return;
            }
            // The rename dialog starts with the current name; this dialog stays open so renameFile
            // can update its title.
            QDRenameFileOrFolderDialogFragment fragment = QDRenameFileOrFolderDialogFragment.newInstance(fileModel.getName());
            fragment.setCallback(renameCallback);
            fragment.showNow(getActivity().getSupportFragmentManager(), "QDRenameFileOrFolderDialogFragment");
        } else if (id == R.id.view_download) {
            // Download is left to the listener; the dialog closes whether or not a listener is
            // set.
            if (listener != null) {
                listener.onFileOpen(fileModel);
            }
            dismiss();
        }
    }

    /**
     * Fetches the latest update record for the file and parses it as JSON. A non-empty
     * update_uname replaces the creator name, and an update_time above 0 (seconds, times 1000)
     * replaces the time with the last_update_time text. Errors are ignored and the creator details
     * stay.
     */
    public final void loadLastUpdateInfo() {
        QDClient.getInstance().getGroupManager().getLastTime(fileModel.getGid(), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                JsonObject jsonObject = QDGson.getGson().fromJson(data, JsonObject.class);
                if (jsonObject.has("update_uname") && !TextUtils.isEmpty(jsonObject.get("update_uname").getAsString())) {
                    senderNameText.setText(jsonObject.get("update_uname").getAsString());
                }
                if (jsonObject.has("update_time") && jsonObject.get("update_time").getAsLong() > 0L) {
                    timeText.setText(getString(R.string.last_update_time, DateUtils.formatTime(getContext(), jsonObject.get("update_time").getAsLong() * 1000L)));
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * onReplySaved delivers the name typed in the rename dialog and passes it straight to
     * renameFile.
     */
    public QDAddQuickReplyDialogFragment.OnQuickReplyAddListener renameCallback = new QDAddQuickReplyDialogFragment.OnQuickReplyAddListener() {
        @Override
        public void onReplySaved(final String content) {
            renameFile(content);
        }
    };

    public final void renameFile(final String newName) {
        // The local model and title change only after the server confirms. A FileEvent of type 2
        // carrying the updated model is then passed to EventBus.
        QDClient.getInstance().getGroupManager().renameFileOrFolder(fileModel.getGid(), newName, new QDResultCallBack() {
            @Override
            public void onSuccess(Object data) {
                fileModel.setName(newName);
                nameText.setText(newName);

                FileEvent event = new FileEvent();
                event.setAction(2);
                event.setFile(fileModel);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(String error) {
                // On failure the name stays unchanged and the server's message is shown.
                QDUtil.showToast(getContext(), error);
            }
        });
    }

    /**
     * One QDWarnDialog per fragment, created on first call with the current context and reused
     * afterwards.
     */
    public final QDWarnDialog getWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new QDWarnDialog(getContext());
        }
        return warnDialog;
    }

    /**
     * 在线打开文件
     *
     * @param fileId
     */
    public void openOnlineFile(final String fileId, final int type) {
        // Type is 1 for preview and 2 for edit, as passed by onClick. With no file service address
        // set, only a toast appears and no waiting dialog is shown.
        if (TextUtils.isEmpty(FileUtils.getFileServiceUrl())) {
            QDUtil.showToast(getContext(), R.string.cannot_request_file_service_empty);
            return;
        }
        getWaitingDialog().showDialog();
        // The request runs on a background thread; onPostExecute runs on the main thread and
        // closes the waiting dialog first, so it closes on every outcome.
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                return WpsFileApi.requestFileRead(fileId, type, 2);
            }

            @Override
            public void onPostExecute(String data) {
                super.onPostExecute(data);
                getWaitingDialog().dismissDialog();

                // An empty reply shows file_data_error. Otherwise a code of 200 opens data.wpsUrl
                // in QDOnlineWebActivity and closes this dialog, and any other code shows the
                // reply's msg.
                if (!TextUtils.isEmpty(data)) {
                    String jsonData = data;
                    JsonObject jsonObject = QDGson.getGson().fromJson(jsonData, JsonObject.class);
                    int code = jsonObject.get("code").getAsInt();
                    if (code == 200) {
                        QDFileBody fileBody = new QDFileBody();
                        fileBody.setId(fileModel.getGid());
                        fileBody.setDuration(0L);
                        fileBody.setIsFolder(fileModel.getIsFolder());
                        fileBody.setIsToWord(0);
                        fileBody.setName(fileModel.getName());
                        String ownOrgId = QDUtil.getOwnOrgId();
                        fileBody.setOrgId(ownOrgId);
                        fileBody.setSize(fileModel.getSize());
                        fileBody.setUrl(fileModel.getUrl());

                        String wpsUrl = jsonObject.get("data").getAsJsonObject().get("wpsUrl").getAsString();
                        Intent intent = new Intent(getContext(), QDOnlineWebActivity.class);
                        intent.putExtra("webUrl", wpsUrl);
                        intent.putExtra("fileInfo", fileBody.toString());
                        startActivity(intent);

                        dismiss();
                    } else {
                        QDUtil.showToast(getContext(), jsonObject.get("msg").getAsString());
                    }
                } else {
                    QDUtil.showToast(getContext(), R.string.file_data_error);
                }
            }
        }.execute();
    }

    /**
     * Same lazy single instance as getWarnDialog, shared by online opening and delete.
     */
    public final QDWaitingDialog getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new QDWaitingDialog(getContext());
        }
        return waitingDialog;
    }

    /**
     * Reached from the warn dialog's confirm button and checks the same creator-or-role rule
     * again. On success it shows a toast, reports 0 to the listener and closes. On error it shows
     * the server message and the dialog stays open.
     */
    public final void deleteFile() {
        if (!fileModel.getCreateUaccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && groupRole == 0) {
            QDUtil.showToast(getContext(), R.string.cloud_no_permission_del);
            return;
        }
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().deleteGroupFile(fileModel.getGroupId(), fileModel.getGid(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(getContext(), R.string.delete_success);
                listener.onOperationSelected(0);
                dismiss();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(getContext(), error);
            }
        });
    }

    /**
     * onOperationSelected gets 0 after a successful delete; onFileOpen gets the model when the
     * download row is tapped.
     */
    public interface OperationListener {
        void onOperationSelected(int position);

        void onFileOpen(QDFileModel fileModel);
    }
}
