/*
 * Handles a tap on the cancel icon of a file message bubble while its download runs. The
 * constructor takes the message, its file body, the local target file and the bubble's views.
 * onClick cancels the download through the client's file manager and deletes a local file that is
 * not complete. It then puts the buttons and labels back in the not-downloaded state and saves the
 * message with file status 6.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.database.QDMessageDao;
import com.qd.teamwork.R;

import java.io.File;

/**
 * The cancel icon of a file bubble: stops the running download, drops the partial file and marks
 * the message "download cancelled" (file status 6).
 */
public class FileActionListener implements View.OnClickListener {
    public QDMessage message;
    public ImageView cancelView;
    public TextView previewView;
    public TextView editView;
    public TextView openView;
    public TextView sizeView;
    public QDFileBody body;
    public File file;
    public TextView statusView;

    public FileActionListener(QDMessage message, ImageView cancelView, TextView previewView, TextView editView, TextView openView,
                              TextView sizeView, QDFileBody body, File file, TextView statusView) {
        this.message = message;
        this.cancelView = cancelView;
        this.previewView = previewView;
        this.editView = editView;
        this.openView = openView;
        this.sizeView = sizeView;
        this.body = body;
        this.file = file;
        this.statusView = statusView;
    }

    @Override
    public void onClick(View v) {
        // The download is found by its full URL: the file base URL for this body joined with the
        // body's relative URL.
        QDClient.getInstance().getFileManager().cancelDownload(ChatMessageViews.getFileBaseUrl(body) + body.getUrl());
        // A file of exactly body.getSize() bytes is kept as a finished download. A file of any
        // other length is partial and is deleted.
        if (file.exists() && file.length() != body.getSize()) {
            file.delete();
        }
        cancelView.setVisibility(View.GONE);
        previewView.setEnabled(true);
        editView.setEnabled(true);
        openView.setEnabled(true);
        openView.setText(R.string.cloud_download);
        sizeView.setText(FileUtils.formatFileSize(body.getSize()));
        statusView.setText(R.string.file_download_cancel);
        // The status is also written to the database, so the bubble still shows the cancelled
        // state when it is built again from the stored message.
        message.setFileStatus(6);
        QDMessageDao.getInstance().updateMessage(message);
    }
}
