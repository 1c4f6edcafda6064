/*
 * Bottom-sheet dialog listing actions for one cloud file or folder: preview, forward, edit, share,
 * delete, rename and download. The host must call setCloud, and setMode if needed, before the
 * dialog shows, because onViewCreated reads both to decide which rows stay visible. Each row click
 * is forwarded to the OperationListener and then the dialog dismisses itself. For files, a request
 * for the latest update info may replace the creator name and time shown at first.
 */
package com.qd.teamwork.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloud;

import unnamed.DateUtils;
import unnamed.FileOperationItem;
import unnamed.FileUtils;
import com.google.gson.JsonObject;

public class QDCloudOperationDialogFragment extends DialogFragment implements View.OnClickListener {

    public ImageView iconView;
    public TextView nameText;
    public TextView sizeText;
    public TextView senderText;
    public TextView timeText;
    public ImageView closeIcon;
    public View previewView;
    public View forwardView;
    public View editView;
    public View shareView;
    public View deleteView;
    public View renameView;
    public View downloadView;

    /**
     * cloud must be non-null by onViewCreated. mode is compared only with 1 and defaults to 0,
     * which hides forward.
     */
    public QDCloud cloud;
    public int mode;
    public OperationListener listener;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The host implements one callback per action row; onDelete is the only one that is not given
     * the item.
     */
    public interface OperationListener {
        void onPreview(QDCloud cloud);

        void onForward(QDCloud cloud);

        void onEdit(QDCloud cloud);

        void onShare(QDCloud cloud);

        void onDelete();

        void onRename(QDCloud cloud);

        void onDownload(QDCloud cloud);
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * A missing listener makes a click a no-op, but every click, close included, still dismisses
     * the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_preview && listener != null) {
            listener.onPreview(cloud);
        } else if (v.getId() == R.id.view_forward && listener != null) {
            listener.onForward(cloud);
        } else if (v.getId() == R.id.view_edit && listener != null) {
            listener.onEdit(cloud);
        } else if (v.getId() == R.id.view_share && listener != null) {
            listener.onShare(cloud);
        } else if (v.getId() == R.id.view_del && listener != null) {
            listener.onDelete();
        } else if (v.getId() == R.id.view_rename && listener != null) {
            listener.onRename(cloud);
        } else if (v.getId() == R.id.view_download && listener != null) {
            listener.onDownload(cloud);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cloud_operation, container, false);
        // Touches outside do not cancel; only a row click or the close icon dismisses.
        getDialog().setCanceledOnTouchOutside(false);
        final Window window = getDialog().getWindow();
        // The window becomes a transparent, full-width, content-height panel pinned to the bottom
        // with zero decor padding and a push-up animation.
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.getWindowManager().getDefaultDisplay().getSize(new Point());
        window.setWindowAnimations(R.style.Animations_BottomPush);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the view from onCreateView, so all fields are bound before the branches
        // below use them.
        bindViews(getView());
        // Type 2 is a folder
        if (cloud.getType() == 2) {
            previewView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            forwardView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.ic_file_folder);
            sizeText.setVisibility(View.GONE);
        } else {
            // Preview and edit each need three checks: size within the online limit, the feature
            // flag on and a supported name. A file over the limit loses both rows whatever the
            // flags are.
            boolean isOnlinePreview = cloud.getSize() <= FileUtils.getOnlineFileMaxSize()
                    && FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_REMOTE_PREVIEW)
                    && FileUtils.isPreviewable(cloud.getName());
            boolean isOnlineEdit = cloud.getSize() <= FileUtils.getOnlineFileMaxSize()
                    && FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_OPEN_ONLINE_EDIT)
                    && FileUtils.isEditable(cloud.getName());
            if (!isOnlinePreview) {
                previewView.setVisibility(View.GONE);
            }
            if (!isOnlineEdit) {
                editView.setVisibility(View.GONE);
            }
            iconView.setImageResource(FileUtils.getFileIconRes(getContext(), cloud.getName()));
            // The update lookup only runs for files; folders keep the creator name and creation
            // time.
            loadLastUpdate();
            if (mode != 1) {
                forwardView.setVisibility(View.GONE);
            }
        }
        nameText.setText(cloud.getName());
        // Size text is still set for folders even though the row is hidden there.
        sizeText.setText(FileUtils.formatFileSize(cloud.getSize()));
        senderText.setText(cloud.getCreateName());
        // createTime is scaled by 1000, from seconds to milliseconds, before formatting.
        timeText.setText(DateUtils.formatTime(getContext(), cloud.getCreateTime() * 1000L));
    }

    /**
     * Binding, row labelling and click registration happen together, so every row has its icon,
     * label and listener before any visibility change.
     */
    public final void bindViews(View view) {
        iconView = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_name);
        senderText = view.findViewById(R.id.tv_sender_name);
        sizeText = view.findViewById(R.id.tv_size);
        timeText = view.findViewById(R.id.tv_time);
        closeIcon = view.findViewById(R.id.iv_close);
        previewView = view.findViewById(R.id.view_preview);
        forwardView = view.findViewById(R.id.view_forward);
        editView = view.findViewById(R.id.view_edit);
        shareView = view.findViewById(R.id.view_share);
        deleteView = view.findViewById(R.id.view_del);
        renameView = view.findViewById(R.id.view_rename);
        downloadView = view.findViewById(R.id.view_download);
        setupPreview();
        setupForward();
        setupEdit();
        setupShare();
        setupDelete();
        setupRename();
        setupDownload();
        previewView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        editView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        renameView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Each setup method wraps one row in FileOperationItem to set its icon and label text.
     */
    public final void setupPreview() {
        FileOperationItem holder = new FileOperationItem(previewView);
        holder.icon.setImageResource(R.mipmap.ic_file_preview);
        holder.label.setText(R.string.online_preview);
    }

    public final void setupForward() {
        FileOperationItem holder = new FileOperationItem(forwardView);
        holder.icon.setImageResource(R.mipmap.ic_file_forward);
        holder.label.setText(R.string.str_forward);
    }

    public final void setupEdit() {
        FileOperationItem holder = new FileOperationItem(editView);
        holder.icon.setImageResource(R.mipmap.ic_file_rename);
        holder.label.setText(R.string.online_edit);
    }

    public final void setupShare() {
        FileOperationItem holder = new FileOperationItem(shareView);
        holder.icon.setImageResource(R.mipmap.ic_file_share);
        holder.label.setText(R.string.str_share);
    }

    public final void setupDelete() {
        FileOperationItem holder = new FileOperationItem(deleteView);
        holder.icon.setImageResource(R.mipmap.ic_file_del);
        holder.label.setText(R.string.str_del);
    }

    public final void setupRename() {
        FileOperationItem holder = new FileOperationItem(renameView);
        holder.icon.setImageResource(R.mipmap.ic_file_edit);
        holder.label.setText(R.string.cloud_rename);
    }

    public final void setupDownload() {
        FileOperationItem holder = new FileOperationItem(downloadView);
        holder.icon.setImageResource(R.mipmap.ic_file_download);
        holder.label.setText(R.string.cloud_download);
    }

    /**
     * The reply is parsed as a JSON object. The sender is replaced only by a non-empty
     * update_uname, and the time only by a positive update_time, which is scaled from seconds to
     * milliseconds.
     */
    public final void loadLastUpdate() {
        QDClient.getInstance().getCloudManager().getLastTime(cloud.getId(), new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject object = QDGson.getGson().fromJson(result, JsonObject.class);
                if (object.has("update_uname") && !TextUtils.isEmpty(object.get("update_uname").getAsString())) {
                    senderText.setText(object.get("update_uname").getAsString());
                }
                if (object.has("update_time") && object.get("update_time").getAsLong() > 0L) {
                    // The update time is shown with a fixed label prefix, unlike the bare creation
                    // time set in onViewCreated.
                    timeText.setText("最后更新时间 " + DateUtils.formatTime(getContext(), object.get("update_time").getAsLong() * 1000L));
                }
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    /**
     * Must be called before the dialog is shown, since onViewCreated dereferences cloud without a
     * null check.
     */
    public void setCloud(QDCloud cloud) {
        this.cloud = cloud;
    }
}
