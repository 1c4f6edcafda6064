/*
 * Result dialog after a contact sync. The count setters format the success and failure counts
 * through string resources, and the two buttons share onClick, which closes the dialog and reports
 * the choice to the listener passed in at construction.
 */
package com.qd.teamwork.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * 通讯录同步结束提示：成功与失败条数，"完成"回调 onSyncEnd(false)，"继续同步"回调 onSyncEnd(true)。
 */
public class QDSyncEndDialog extends Dialog implements View.OnClickListener {

    public interface OnSyncEndListener {
        void onSyncEnd(boolean syncAgain);
    }

    public OnSyncEndListener listener;
    public TextView successView;
    public TextView failedView;

    public QDSyncEndDialog(Context context, OnSyncEndListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sync_end);
        // With cancel disabled, neither the back key nor an outside tap can close the dialog, so
        // it ends through one of the two buttons and the listener is called.
        setCancelable(false);
        successView = findViewById(R.id.tv_success);
        failedView = findViewById(R.id.tv_failed);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    public void setSuccessCount(int count) {
        // The count is passed as the format argument of the string resource.
        successView.setText(getContext().getString(R.string.sync_success_count, count));
    }

    public void setFailedCount(int count) {
        failedView.setText(getContext().getString(R.string.sync_failed_count, count));
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback; tv_sure reports true (sync again) and
        // tv_cancel reports false.
        dismiss();
        listener.onSyncEnd(v.getId() == R.id.tv_sure);
    }
}
