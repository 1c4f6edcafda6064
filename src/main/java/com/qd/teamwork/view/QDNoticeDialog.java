/*
 * Notice dialog for a message. The constructor inflates the layout and wires the confirm button to
 * dismissDialog, setMessage fills the title and body, and the show and dismiss wrappers skip calls
 * that would not change the state.
 */
package com.qd.teamwork.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldanix.base.bean.QDMessage;
import com.qd.teamwork.R;

/**
 * 消息、系统通知弹框：显示通知消息的标题与正文，"知道了"关闭。
 */
public class QDNoticeDialog extends Dialog {

    public TextView titleView;
    public TextView contentView;

    public QDNoticeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void setMessage(QDMessage message) {
        // An empty subject falls back to the sender name; when both are empty the title row is
        // hidden.
        String title = TextUtils.isEmpty(message.getSubject()) ? message.getSenderName() : message.getSubject();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(message.getText());
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
