/*
 * Loading dialog. setMessage sets or hides the text. Every show alias goes through showDialog and
 * every hide or dismiss alias through dismissDialog, each guarded by isShowing.
 */
package com.qd.teamwork.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * 加载中提示框：转圈与一行提示文字，点击外部不关闭。
 */
public class QDWaitingDialog extends Dialog {

    public TextView messageView;

    public QDWaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        // Outside taps do not close it; cancelable is left at its default, so the back key is not
        // blocked here.
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the text view, leaving only the spinner.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    /**
     * Repeated show calls are ignored while the dialog is already showing.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void showLoading() {
        showDialog();
    }

    public void showWaiting() {
        showDialog();
    }

    /**
     * Dismisses only while showing, so every hide alias below is safe to call repeatedly.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void hideDialog() {
        dismissDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }

    public void dismissLoading() {
        dismissDialog();
    }

    public void hideWaiting() {
        dismissDialog();
    }

    public void dismissWaiting() {
        dismissDialog();
    }
}
