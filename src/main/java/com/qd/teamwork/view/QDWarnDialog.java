/*
 * Confirm dialog. Title, content, button texts and input are configured through the setters, many
 * of which are aliases that write the same view or field. onClick closes the dialog and then calls
 * sureListener for the confirm button or stateListener for the cancel button. showDialog guards
 * against showing twice.
 */
package com.qd.teamwork.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.qd.teamwork.R;

/**
 * 确认提示框：标题、内容、可选输入框，取消与确定按钮。确定后先关闭再回调 SureListener。
 */
public class QDWarnDialog extends Dialog implements View.OnClickListener {

    public interface SureListener {
        void onSure();
    }

    public interface WarnDialogStateListener {
        void onCancel();
    }

    public TextView titleView;
    public TextView contentView;
    public EditText inputView;
    public TextView cancelView;
    public TextView sureView;
    public SureListener sureListener;
    public WarnDialogStateListener stateListener;

    public QDWarnDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warn);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        inputView = findViewById(R.id.et_input);
        cancelView = findViewById(R.id.tv_cancel);
        sureView = findViewById(R.id.tv_sure);
        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    /**
     * The dialog is dismissed before either listener runs. Closing by back key or outside tap does
     * not pass through here, so no callback fires in that case.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_sure) {
            if (sureListener != null) {
                sureListener.onSure();
            }
        } else if (stateListener != null) {
            stateListener.onCancel();
        }
    }

    /**
     * Redirects Dialog.setTitle(int) to the layout's title view, because the window title bar is
     * removed in the constructor.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public void setTitleRes(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public void setTitleText(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    /**
     * A null or empty title hides the title view.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Content setters taking an int treat it as a string resource id; the String overloads set the
     * text as given.
     */
    public void setContent(int resId) {
        contentView.setText(resId);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContentRes(int resId) {
        contentView.setText(resId);
    }

    public void setContentText(int resId) {
        contentView.setText(resId);
    }

    public void setMessage(int resId) {
        contentView.setText(resId);
    }

    public void setMessage(String message) {
        contentView.setText(message);
    }

    public void setShowCancel(boolean show) {
        // GONE rather than INVISIBLE, so the cancel button takes no space in the layout.
        cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        setShowCancel(visible);
    }

    public void setCancelText(int resId) {
        cancelView.setText(resId);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setCancelTextRes(int resId) {
        cancelView.setText(resId);
    }

    public void setSureText(int resId) {
        sureView.setText(resId);
    }

    public void setSureText(String text) {
        sureView.setText(text);
    }

    /**
     * setSureListener and setOnSureListener write the same field, so the later call wins.
     */
    public void setSureListener(SureListener listener) {
        sureListener = listener;
    }

    public void setOnSureListener(SureListener listener) {
        sureListener = listener;
    }

    public void setStateListener(WarnDialogStateListener listener) {
        stateListener = listener;
    }

    public void setInputVisible(boolean visible) {
        // The input starts in whatever state the layout gives it; this switches it between VISIBLE
        // and GONE.
        inputView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    public String getInputText() {
        // Returns the current text of the input, whether or not the input is visible.
        return inputView.getText().toString();
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Alias of showDialog with the same isShowing guard.
     */
    public void showWarn() {
        showDialog();
    }
}
