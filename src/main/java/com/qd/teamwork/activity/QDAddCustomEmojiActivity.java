package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;

import com.eldanix.base.database.QDEmojiDao;

import unnamed.MediaPicker;

/**
 * 添加自定义表情: the add cell of the custom emoji page opens this screen (request 144). It lets the
 * user pick one picture from the album, stores it as a custom emoji and returns RESULT_OK so the
 * caller reloads the emoji page.
 */
public class QDAddCustomEmojiActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker starts only on first creation. After a recreation its pending result still
        // arrives here, so it is not opened twice.
        if (savedInstanceState == null) {
            Intent intent = new Intent(context, QDPhotosActivity.class);
            intent.putExtra("limit", 1);
            intent.putExtra("isOnlyImg", true);
            startActivityForResult(intent, 103);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and do not close the screen.
        if (requestCode != 103) return;
        // Only the first selected photo is stored. A cancel or an empty selection finishes without
        // RESULT_OK, so the caller does not reload.
        if (resultCode == RESULT_OK && !MediaPicker.selectedPhotos.isEmpty()) {
            QDEmojiDao.getInstance().insertEmoji(MediaPicker.selectedPhotos.get(0).getPath());
            setResult(RESULT_OK, new Intent());
        }
        // The screen finishes in every case for request 103; it never shows a layout of its own.
        finish();
    }
}
