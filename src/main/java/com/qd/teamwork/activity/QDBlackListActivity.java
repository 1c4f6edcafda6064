/*
 * Shows blocked contacts in one of two modes chosen by the isGray extra: black entries of type 0,
 * or gray entries of type 1 still inside a configured time window. onCreate chooses the titles,
 * starts the server load, attaches the adapter and adds a header row for the count, and the load
 * callback later fills the adapter. The Add button opens a contact picker; the picked contact is
 * blocked on the server and then appended locally. Removal asks for confirmation first and then
 * calls the server. After each change the header is reformatted from titleFormat with the new
 * count.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDBlackEntity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BlackListAdapter;
import unnamed.FileUtils;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import com.google.gson.reflect.TypeToken;

public class QDBlackListActivity extends QDBaseActivity {

    public ListView listView;

    public BlackListAdapter adapter;
    /**
     * Format string with one numeric placeholder, filled with the number of listed entries.
     */
    public String titleFormat;
    public TextView countView;
    /**
     * Comes from the isGray extra. It also chooses the type sent to setBlack (1 for gray, 0 for
     * black) and which entries loadBlackList keeps.
     */
    public boolean gray;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        gray = getIntent().getBooleanExtra("isGray", false);

        initTitleView();
        tvTitleBack.setText(R.string.black_list);
        if (gray) {
            tvTitleBack.setText(R.string.gray_list);
        }

        listView = findViewById(R.id.lv_list);
        titleFormat = getString(R.string.black_list_title);
        if (gray) {
            titleFormat = getString(R.string.gray_list_title);
        }

        // The load callback uses adapter and countView, which are only assigned below, so it must
        // not run before onCreate returns.
        loadBlackList();
        adapter = new BlackListAdapter(context, gray);
        listView.setAdapter(adapter);

        countView = new TextView(context);
        countView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        countView.setTextSize(12);
        countView.setPadding(FileUtils.dpToPx(context, 15), FileUtils.dpToPx(context, 10), 0, FileUtils.dpToPx(context, 10));
        // The header takes row 0 of the ListView, so ListView row numbers are one higher than
        // adapter indexes.
        listView.addHeaderView(countView);


        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_add);
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(final View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1003);
                // Request code 100 is the one onActivityResult checks for the picked contact.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one with no data is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            getWaitingDialog().showWaiting();
            final QDContact contact = data.getParcelableExtra("contact");
            QDClient.getInstance().getFriendManager().setBlack(contact.getId(), gray ? 1 : 0, new QDResultCallBack() {
                @Override
                public void onError(final String s) {
                    getWaitingDialog().dismissWaiting();
                    QDUtil.showToast(context, s);
                }

                @Override
                public void onSuccess(final Object o) {
                    getWaitingDialog().dismissWaiting();
                    addToBlackAdapter(contact);
                    countView.setText(String.format(titleFormat, adapter.getCount()));
                }
            });
        }
    }

    public final void addToBlackAdapter(QDContact contact) {
        QDBlackEntity blackEntity = new QDBlackEntity();
        blackEntity.setId(contact.getId());
        blackEntity.setName(contact.getName());
        blackEntity.setAvatar(contact.getIcon());
        // Stored in seconds, the same unit loadBlackList compares against when it measures a gray
        // entry's age.
        blackEntity.setTime(System.currentTimeMillis() / 1000);
        adapter.add(blackEntity);
    }

    public void showRemoveWarning(final String userId, final int position) {
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setContent(R.string.black_list_warn);
        // Removal runs only when the user confirms; cancelling leaves the list unchanged.
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                removeBlackUser(userId, position);
            }
        });
        getWarnDialog().showDialog();
    }

    public final void removeBlackUser(final String userId, final int position) {
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getFriendManager().removeBlack(userId, new QDResultCallBack() {
            @Override
            public void onError(final String s) {
                getWaitingDialog().dismissWaiting();
                QDUtil.showToast(context, s);
            }

            @Override
            public void onSuccess(final Object o) {
                getWaitingDialog().dismissWaiting();
                // position is the adapter index captured when the warning was shown, so it assumes
                // the list did not change in between.
                adapter.removeAt(position);
                countView.setText(String.format(titleFormat, adapter.getCount()));
            }
        });
    }

    public final void loadBlackList() {
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getFriendManager().getBlack(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(final String res) {
                getWaitingDialog().dismissWaiting();
                List<QDBlackEntity> data = QDGson.getGson().fromJson(res, new TypeToken<List<QDBlackEntity>>() {
                }.getType());
                List<QDBlackEntity> list = new ArrayList<>();

                String config = QDLoginInfo.getInstance().getConfig();
                // Default window is 43200 seconds (12 hours). The greyblocks_time setting is in
                // minutes and is multiplied by 60, so a value of 30 gives 1800 seconds.
                int greyblocks_time = 60 * 12 * 60;

                if (!TextUtils.isEmpty(config)) {
                    JsonObject configObject = QDGson.getGson().fromJson(config, JsonObject.class);
                    if (configObject.has("client_ext")) {
                        JsonObject extObject = QDGson.getGson().fromJson(configObject.get("client_ext").getAsString(), JsonObject.class);
                        if (extObject.has("greyblocks_time")) {
                            greyblocks_time = extObject.get("greyblocks_time").getAsInt() * 60;
                        }

                    }
                }


                for (QDBlackEntity entity : data) {
                    // Age in seconds. An entry blocked 1000 seconds ago has duration 1000, which
                    // is kept in gray mode under the 43200 default.
                    int duration = (int) (System.currentTimeMillis() / 1000 - (int) entity.getTime());
                    // The two checks need different types, so each entry is added at most once.
                    if (gray && entity.getType() == 1 && duration < greyblocks_time) {
                        list.add(entity);
                    }
                    if (!gray && entity.getType() == 0) {
                        list.add(entity);
                    }
                }
                adapter.setData(list);
                countView.setText(String.format(titleFormat, list.size()));
            }

            @Override
            public void onError(final String s) {
                getWaitingDialog().dismissWaiting();
                QDUtil.showToast(context, s);
                // On failure the header still shows, with a count of 0.
                countView.setText(String.format(titleFormat, 0));
            }
        });
    }
}
