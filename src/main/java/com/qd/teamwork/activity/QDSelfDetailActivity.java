/*
 * Shows the signed-in user's profile from QDLoginInfo and lets parts of it be changed.
 * refreshViews rebuilds the header and detail rows from that stored info, and it runs again after
 * each change. The status row opens the note editor (request 129). An edited field arriving under
 * request 127 is saved to the server by saveField and, once accepted, is written into QDLoginInfo.
 * Both paths set RESULT_OK so the caller can reload.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ImageLoader;
import unnamed.MultiClickListener;

/**
 * My profile, opened from the self tab header (request 128): avatar, name, status and note, and
 * the profile rows of QDBaseActivity.setUserDetailLayout. An edited row comes back from
 * QDUpdateSelfInfoActivity (request 127) and is saved with setUserInfo; any change returns
 * RESULT_OK so the self tab reloads.
 */
public class QDSelfDetailActivity extends QDBaseActivity {

    public ImageView avatarView;
    public TextView nameView;
    public TextView noteView;
    public LinearLayout detailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_detail);
        initTitleView();
        tvTitleBack.setText(R.string.self_info);

        avatarView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        noteView = findViewById(R.id.tv_note);
        detailLayout = findViewById(R.id.layout_detail);

        findViewById(R.id.view_status).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The current intro is passed as "fileInfo" so the note editor starts from the
                // saved text.
                Intent intent = new Intent(context, QDSettingSelfNoteActivity.class);
                intent.putExtra("fileInfo", QDLoginInfo.getInstance().getIntro());
                startActivityForResult(intent, 129);
            }
        });
        refreshViews();
    }

    /**
     * Can run many times; each run reads QDLoginInfo fresh and fills the detail layout again.
     */
    public final void refreshViews() {
        QDLoginInfo info = QDLoginInfo.getInstance();
        nameView.setText(info.getUserName());
        noteView.setText(info.getIntro());
        ImageLoader.getInstance().loadAvatar(context, info.getUserId(), info.getUserName(), info.getUserIcon(), avatarView);

        Map<String, Object> map = new HashMap<>();
        map.put("id", info.getUserId());
        map.put("name", info.getUserName());
        map.put("mobile", info.getMobile());
        map.put("phone", info.getPhone());
        map.put("email", info.getEmail());
        // The job is stored under "title", the same key saveField uses for it.
        map.put("title", info.getJob());
        map.put("intro", info.getIntro());
        setUserDetailLayout(map, detailLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits change nothing and leave the result unset.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 127 && data != null) {
            saveField(data.getStringExtra("mode"), data.getStringExtra("info"));
        } else if (requestCode == 129) {
            refreshViews();
            setResult(RESULT_OK);
        }
    }

    /**
     * Sends the one edited field to the server and, once accepted, keeps it in QDLoginInfo.
     */
    public final void saveField(final String key, final String value) {
        // Only the one edited key and its value are sent.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        getWaitingDialog().show();
        QDClient.getInstance().getSelfManager().setUserInfo(params, new QDResultCallBack() {
            @Override
            public void onError(String message) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, message);
            }

            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismiss();
                QDLoginInfo info = QDLoginInfo.getInstance();
                // Only these five keys are copied into the local profile. Any other key is still
                // sent to the server, but the local profile is left unchanged.
                if (TextUtils.equals(key, "mobile")) {
                    info.setMobile(value);
                } else if (TextUtils.equals(key, "phone")) {
                    info.setPhone(value);
                } else if (TextUtils.equals(key, "email")) {
                    info.setEmail(value);
                } else if (TextUtils.equals(key, "title")) {
                    info.setJob(value);
                } else if (TextUtils.equals(key, "intro")) {
                    info.setIntro(value);
                }
                // The info is saved first and then redrawn, so the rows show the stored value.
                // setResult tells the caller to reload.
                info.save();
                refreshViews();
                setResult(RESULT_OK);
            }
        });
    }
}
