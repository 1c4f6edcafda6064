/*
 * Prefills the edit box from the "nickname" extra with the cursor at the end. Save sends the
 * trimmed text for "userId" through the friend manager, with a loading dialog shown for the
 * request. On success the trimmed text goes back as the "nickname" result. On error a toast shows
 * the message and the screen stays open.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.MultiClickListener;

/**
 * Sets the note name of a friend; finishes with RESULT_OK and the saved "nickname".
 */
public class QDSetNicknameActivity extends QDBaseActivity {

    public String userId;
    public EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_set_name);
        initTitleView();

        userId = getIntent().getStringExtra("userId");
        tvTitleBack.setText(R.string.set_note_and_label);
        nameEdit = findViewById(R.id.et_name);
        nameEdit.setText(getIntent().getStringExtra("nickname"));
        // The cursor is put after the last character so typing appends to the current name.
        nameEdit.setSelection(nameEdit.length());
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Leading and trailing spaces are cut, so an entry of only spaces is sent as an
                // empty name.
                final String nickname = nameEdit.getText().toString().trim();
                getWaitingDialog().showLoading();
                QDClient.getInstance().getFriendManager().updateFriendInfo(userId, nickname, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        getWaitingDialog().hideLoading();
                        Intent intent = new Intent();
                        // The value returned is the text that was sent, not anything read from the
                        // server reply.
                        intent.putExtra("nickname", nickname);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, error);
                    }
                });
            }
        });
    }
}
