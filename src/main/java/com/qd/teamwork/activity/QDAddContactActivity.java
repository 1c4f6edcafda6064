/*
 * Shows whom the request goes to, then sends it from the title bar's send button with the trimmed
 * greeting from the text field. The mode extra picks the target: with mode 1, userId is a group id
 * and the call goes to the group manager, and any other mode goes to the friend manager. A waiting
 * indicator covers the request; on success the screen closes, and on error a toast is shown.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.ImageLoader;
import unnamed.MultiClickListener;

/**
 * Sends a friend request (mode 0) or a request to join a group (mode 1, userId is the group id)
 * with a greeting, then finishes.
 */
public class QDAddContactActivity extends QDBaseActivity {

    /**
     * In mode 1 this holds the group id, not a user id.
     */
    public String userId;
    public int mode;
    public EditText reasonEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        initTitleView();

        userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        String userAvatar = getIntent().getStringExtra("userAvatar");
        // A missing mode extra counts as 0, so the friend-request path is the default.
        mode = getIntent().getIntExtra("mode", 0);

        ImageView iconView = findViewById(R.id.iv_icon);
        TextView nameText = findViewById(R.id.tv_name);
        TextView descText = findViewById(R.id.tv_desc);
        reasonEdit = findViewById(R.id.et_reason);

        nameText.setText(userName);
        // In group mode the header shows the group picture and its description; the friend path
        // hides the description.
        if (mode == 1) {
            tvTitleBack.setText(R.string.apply_join_group);
            ImageLoader.getInstance().loadImage(context, userAvatar, iconView);
            descText.setText(getIntent().getStringExtra("groupDesc"));
        } else {
            tvTitleBack.setText(R.string.add_friend);
            // A friend's avatar is loaded with the id and name as well as the picture URL.
            ImageLoader.getInstance().loadAvatar(context, userId, userName, userAvatar, iconView);
            descText.setVisibility(View.GONE);
        }
        tvTitleRight.setText(R.string.str_send);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                sendRequest();
            }
        });
    }

    public final void sendRequest() {
        // The greeting is trimmed; an empty greeting is still sent.
        String reason = reasonEdit.getText().toString().trim();
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, R.string.request_sent);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                // A server error with no text falls back to the generic failure string.
                QDUtil.showToast(context, TextUtils.isEmpty(error) ? getString(R.string.request_failed) : error);
            }
        };
        // The loading indicator is shown before either request and hidden in both callbacks.
        getWaitingDialog().showLoading();
        if (mode == 1) {
            QDClient.getInstance().getGroupManager().applyJoinGroup(userId, reason, callBack);
        } else {
            // The third argument of inviteFriend is always passed as an empty string here.
            QDClient.getInstance().getFriendManager().inviteFriend(userId, reason, "", callBack);
        }
    }
}
