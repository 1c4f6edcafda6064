/*
 * Upgrade prompt built once and reused. setDesc and setCancelVisibility configure it, reset puts
 * the text and the cancel button back, and onClick closes the dialog and routes the tapped button
 * to onSure or onCancel.
 */
package com.qd.teamwork.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * 版本更新提示：更新说明，"以后再说"回调 onCancel，"立即更新"回调 onSure。不能点外部或返回键关闭。
 */
public class QDUpgradeDialog extends Dialog implements View.OnClickListener {

    public interface UpgradeListener {
        void onCancel();

        void onSure();
    }

    public UpgradeListener listener;
    public TextView descView;
    public TextView cancelView;

    public QDUpgradeDialog(Context context, UpgradeListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade);
        // Not cancelable, so the dialog closes only through its buttons and one of the two
        // callbacks always fires.
        setCancelable(false);
        descView = findViewById(R.id.tv_desc);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    /**
     * Clears the description and shows the cancel button again, undoing an earlier
     * setCancelVisibility before the dialog is reused.
     */
    public void reset() {
        descView.setText("");
        cancelView.setVisibility(View.VISIBLE);
    }

    public void setCancelVisibility(int visibility) {
        // Takes a View visibility constant; View.GONE leaves the update button as the only way
        // out.
        cancelView.setVisibility(visibility);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any view other than tv_sure is treated as cancel.
        if (v.getId() == R.id.tv_sure) {
            listener.onSure();
        } else {
            listener.onCancel();
        }
    }
}
