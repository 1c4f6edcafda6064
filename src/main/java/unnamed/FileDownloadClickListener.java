/*
 * Handles the open/download button of a file message bubble. A local file whose length equals the
 * body's size counts as downloaded and opens through FileUtils.openLocalFile. Otherwise, unless
 * the login bans mobile file downloads, the bubble's actions are disabled and the cancel icon is
 * shown. ChatMessageViews.downloadMessageFile then starts with the callback passed in.
 * FileActionListener restores these views when the download is cancelled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.io.File;

/**
 * The open/download button of a file bubble: opens the local copy when it is complete, otherwise
 * downloads it to targetFilePath (not allowed under restriction 16).
 */
public class FileDownloadClickListener implements View.OnClickListener {
    public TextView openView;
    public Context context;
    public QDMessage message;
    public String targetFilePath;
    public QDFileBody body;
    public File file;
    public QDFileDownLoadCallBack callBack;
    public TextView previewView;
    public TextView editView;
    public ImageView cancelView;
    public TextView sizeView;
    public TextView statusView;

    public FileDownloadClickListener(TextView openView, Context context, QDMessage message, String targetFilePath, QDFileBody body, File file,
                                     QDFileDownLoadCallBack callBack, TextView previewView, TextView editView, ImageView cancelView,
                                     TextView sizeView, TextView statusView) {
        this.openView = openView;
        this.context = context;
        this.message = message;
        this.targetFilePath = targetFilePath;
        this.body = body;
        this.file = file;
        this.callBack = callBack;
        this.previewView = previewView;
        this.editView = editView;
        this.cancelView = cancelView;
        this.sizeView = sizeView;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        // Equal size is the only test of completeness. A partial file left by an interrupted
        // download falls through and is downloaded again.
        if (file.exists() && file.length() == body.getSize()) {
            FileUtils.openLocalFile(context, file.getPath(), body.getName());
            return;
        }
        // The ban comes from the msgace mask of the login config. When the bit is set, only the
        // toast appears and the bubble stays unchanged.
        if (FileUtils.hasRestriction(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            QDUtil.showToast(context, R.string.ban_mobile_download_file);
            return;
        }
        // Disabling the open button first means a second tap cannot start another download of the
        // same file while this one runs.
        openView.setEnabled(false);
        previewView.setEnabled(false);
        editView.setEnabled(false);
        cancelView.setVisibility(View.VISIBLE);
        // Clears any earlier status text, such as the cancelled label that FileActionListener
        // sets.
        statusView.setText("");
        ChatMessageViews.downloadMessageFile(message, targetFilePath, callBack);
    }
}
