/*
 * A tap on the album entry starts the photo picker for a single image. On a successful return the
 * chosen file is uploaded. The uploaded file's URL is then sent as the conversation's background
 * in a second request. The waiting dialog stays up across both requests and is hidden by whichever
 * step ends the chain; the screen closes only after the setting is saved.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.MediaPicker;
import unnamed.MultiClickListener;

/**
 * 设置聊天背景: one picture from the album is uploaded and its address stored as the
 * conversation's bgimg (api/users/set_conversion.html). Started with chatId, and isGroup for a group.
 */
public class QDSetChatBackgroundActivity extends QDBaseActivity {

    public String chatId;
    public boolean isGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_chat_background);
        initTitleView();
        tvTitleName.setText(R.string.set_chat_background);
        chatId = getIntent().getStringExtra("chatId");
        // Without the "isGroup" extra the chat counts as one-to-one and conversion_type is sent as
        // 0.
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        findViewById(R.id.tv_album).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDPhotosActivity.class);
                intent.putExtra("limit", 1);
                intent.putExtra("isOnlyImg", true);
                // Request code 103 is the one onActivityResult checks; changing one without the
                // other means the result is ignored.
                startActivityForResult(intent, 103);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is read from the static MediaPicker.selectedPhotos, not from the result
        // intent; an empty list does nothing, and only the first entry is used.
        if (resultCode == RESULT_OK && requestCode == 103 && !MediaPicker.selectedPhotos.isEmpty()) {
            uploadBackground(MediaPicker.selectedPhotos.get(0).getPath());
        }
    }

    public final void uploadBackground(String path) {
        // The upload success path does not hide this dialog; saveBackground's callbacks do.
        getWaitingDialog().showWaiting();
        // No extra upload parameters are sent, only the file.
        QDClient.getInstance().getFileManager().uploadFile(new File(path), new HashMap<String, String>(), new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel file) {
                saveBackground(file.getUrl());
            }

            @Override
            public void onUploading(String fileName, int rate) {

            }

            @Override
            public void onUploadFailed(String msg) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, R.string.file_upload_failed);
            }
        });
    }

    public final void saveBackground(String url) {
        Map<String, Object> map = new HashMap<>();
        // conversion_type is 1 for a group and 0 otherwise.
        map.put("conversion_type", isGroup ? 1 : 0);
        map.put("conversion_id", chatId);
        map.put("bgimg", url);
        QDClient.getInstance().getSelfManager().setConversation(map, new QDResultCallBack<QDConversation>() {
            @Override
            public void onSuccess(QDConversation conversation) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, R.string.str_set_success);
                // The screen closes only on success; after an error it stays open so another
                // picture can be chosen.
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, error);
            }
        });
    }
}
