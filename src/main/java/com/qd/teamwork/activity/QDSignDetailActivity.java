/*
 * Shows one user's sign records: a header with avatar, name and record count, and a list whose
 * rows open a single-record detail screen. The record JSON comes from the "info" extra, or, when
 * that is empty, from a server request by date and user id, whose first array element becomes
 * info. setData parses info into the header and adapter, so info must be set before it runs.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSelfRecordAdapter;

import unnamed.ImageLoader;
import unnamed.MultiItemClickListener;
import com.google.gson.JsonArray;
import unnamed.UserHeaderView;
import com.google.gson.JsonObject;

/**
 * 签到详情
 */
public class QDSignDetailActivity extends QDBaseActivity {
    public ListView listView;
    public UserHeaderView userHeader;

    public QDSelfRecordAdapter adapter;
    /**
     * Read from the "isNew" extra, false when absent, and passed both to the record request and to
     * each detail screen opened from the list.
     */
    public boolean isNew;
    /**
     * JSON text of one sign object holding a "user" object and a "sign_list" array; setData reads
     * only this field.
     */
    public String info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail);
        initTitleView();
        tvTitleBack.setText(R.string.sign_detail);

        listView = findViewById(R.id.lv_list);
        userHeader = new UserHeaderView(findViewById(R.id.view_user));

        isNew = getIntent().getBooleanExtra("isNew", false);
        info = getIntent().getStringExtra("info");

        adapter = new QDSelfRecordAdapter(context);
        listView.setAdapter(adapter);
        // Without a preloaded record, fetch it from the server
        if (TextUtils.isEmpty(info)) {
            requestSignRecords();
        } else {
            setData();
        }
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, QDSignSingleDetailActivity.class);
                // Each adapter item is a JSON object whose "id" member is handed on as the
                // "signId" extra.
                intent.putExtra("signId", adapter.getItem(position).get("id").getAsString());
                intent.putExtra("isNew", isNew);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("StringFormatMatches")
    public final void setData() {
        // User needs id, name and avatar; Gson's get returns null for a missing member, so a
        // chained getAs call would throw.
        JsonObject signObj = QDGson.getGson().fromJson(info, JsonObject.class);
        JsonObject userObj = signObj.get("user").getAsJsonObject();
        ImageLoader.getInstance().loadAvatar(context, userObj.get("id").getAsString(), userObj.get("name").getAsString(), userObj.get("avatar").getAsString(), userHeader.avatar);
        userHeader.nameText.setText(userObj.get("name").getAsString());
        userHeader.subtitle.setVisibility(View.GONE);
        // The count is the size of sign_list; for example, three records fill clock_count with 3.
        userHeader.countText.setText(String.format(context.getResources().getString(R.string.clock_count),
                signObj.get("sign_list").getAsJsonArray().size()));

        adapter.setRecords(signObj.get("sign_list").getAsJsonArray());
    }

    public final void requestSignRecords() {
        final String date = getIntent().getStringExtra("date");
        final String userId = getIntent().getStringExtra("userId");
        // The date and userId extras choose whose records, and for which day, are fetched.
        QDSignManager.getInstance().getSignRecordList(date, userId, isNew, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                JsonArray jsonArr = QDGson.getGson().fromJson(obj, JsonArray.class);
                // An empty result closes the screen, as there is nothing to show; otherwise only
                // the first element is kept.
                if (jsonArr.size() <= 0) {
                    finish();
                } else {
                    info = jsonArr.get(0).getAsJsonObject().toString();
                    setData();
                }
            }

            @Override
            public void onError(String desc) {

            }
        });
    }
}
