/*
 * Shows the user's meetings in two tabs, in progress and finished, backed by doingList and
 * doneList, which getMeetingList fills with type 1 and type 0 respectively. One adapter shows
 * whichever list matches currentTab. A network response or a newly created meeting updates its own
 * list, and the adapter is re-set only when that tab is showing. The right title button opens the
 * create screen, and its result under request code 1000 is put into the matching list by end time.
 * Tapping a row opens the detail screen with that meeting's id.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDMeetingListAdapter;
import com.qd.teamwork.entity.QDMeetingModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.CollectionUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.google.gson.JsonArray;

public class QDMeetingListActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * Both lists are null until their first fetch returns; null means the tab has not been loaded.
     */
    public List<QDMeetingModel> doingList, doneList;
    public QDMeetingListAdapter meetingAdapter;

    public ListView listView;
    public TextView doingTextView, doneTextView;
    public ImageView doingImageView, doneImageView;
    public SmartRefreshLayout refreshLayout;
    /**
     * 0 means the in-progress tab (request type 1) and 1 means the finished tab (request type 0).
     * loadMeetingList uses this only to decide whether a response is shown at once.
     */
    public int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.meeting_mine);

        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.meeting_create);

        meetingAdapter = new QDMeetingListAdapter(context);
        listView.setAdapter(meetingAdapter);

        // Only the in-progress list is fetched at start; the finished list is fetched the first
        // time its tab is opened.
        loadMeetingList(1);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh spinner is closed after a 1000 ms delay whatever the outcome of the
                // request started next.
                refreshlayout.finishRefresh(1000);
                // Refreshes only the list of the tab that is showing, mapping tab 0 to type 1 and
                // tab 1 to type 0.
                if (currentTab == 0) {
                    loadMeetingList(1);
                } else {
                    loadMeetingList(0);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QDMeetingModel meeting = meetingAdapter.getItem(position);
                Intent intent = new Intent(context, QDMeetingDetailActivity.class);
                intent.putExtra("meetingId", meeting.getId());
                startActivity(intent);
            }
        });
    }

    public final void initView() {
        doingTextView = findViewById(R.id.tv_ml_doing);
        doingImageView = findViewById(R.id.iv_ml_doing);
        doneTextView = findViewById(R.id.tv_ml_done);
        doneImageView = findViewById(R.id.iv_ml_done);
        listView = findViewById(R.id.lv_ml_list);
        refreshLayout = findViewById(R.id.refresh_layout);

        findViewById(R.id.ll_ml_doing_layout).setOnClickListener(this);
        findViewById(R.id.ll_ml_done_layout).setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // The created meeting is read back with getSerializableExtra and cast to
            // QDMeetingModel.
            QDMeetingModel model = (QDMeetingModel) data.getSerializableExtra("meetingModel");
            // Both sides are in seconds. For example, with an end time of 1000 and a current time
            // of 1001 s, the meeting goes to the finished list.
            if (System.currentTimeMillis() / 1000 > model.getEndTime()) {
                // 已完成
                if (doneList == null) {
                    return;
                }
                doneList.add(model);
                CollectionUtils.sortMeetings(doneList);
            } else {
                // 进行中
                if (doingList == null) {
                    return;
                }
                doingList.add(model);
                CollectionUtils.sortMeetings(doingList);
            }

            // Only the in-progress tab is pushed to the adapter here.
            if (currentTab == 0) {
                meetingAdapter.setMeetings(doingList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ml_doing_layout:
                // Tapping the tab that is already showing does nothing.
                if (currentTab != 0) {
                    currentTab = 0;
                    resetTabColors();
                    doingTextView.setTextColor(Color.parseColor("#0099FF"));
                    doingImageView.setBackgroundColor(Color.parseColor("#0099FF"));

                    // doingList can still be null if the first load has not returned; when it does
                    // return, the load callback sets the adapter because this tab is current.
                    meetingAdapter.setMeetings(doingList);
                }
                break;
            case R.id.ll_ml_done_layout:
                if (currentTab != 1) {
                    currentTab = 1;
                    resetTabColors();
                    doneTextView.setTextColor(Color.parseColor("#0099FF"));
                    doneImageView.setBackgroundColor(Color.parseColor("#0099FF"));

                    // The finished list is fetched on the first visit only; later visits reuse the
                    // cached list until a pull-to-refresh.
                    if (doneList == null) {
                        loadMeetingList(0);
                    } else {
                        meetingAdapter.setMeetings(doneList);
                    }
                }
                break;
            case R.id.tv_title_right:
                Intent intent = new Intent(context, QDMeetingCreateActivity.class);
                startActivityForResult(intent, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Both tabs go back to grey text on white before the chosen one is highlighted.
     */
    public final void resetTabColors() {
        doingTextView.setTextColor(Color.parseColor("#666666"));
        doneTextView.setTextColor(Color.parseColor("#666666"));
        doingImageView.setBackgroundColor(Color.WHITE);
        doneImageView.setBackgroundColor(Color.WHITE);
    }

    public final void loadMeetingList(final int type) {
        QDClient.getInstance().getSelfManager().getMeetingList(type, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The response text must be a JSON array, which is then re-read as typed meeting
                // models.
                JsonArray array = QDGson.getGson().fromJson(s, JsonArray.class);
                // The response is first parsed as JsonArray, then re-serialised and read as a list of
                // meetings.
                List<QDMeetingModel> models = QDGson.getGson().fromJson(array.toString(), new TypeToken<List<QDMeetingModel>>() {
                }.getType());

                // The result is filed under the list for the requested type. The adapter is
                // updated only when that list's tab is current.
                if (type == 1) {
                    // Each fetched list is sorted with sortMeetings before it is stored and shown.
                    CollectionUtils.sortMeetings(models);
                    doingList = models;
                    if (currentTab == 0) {
                        meetingAdapter.setMeetings(doingList);
                    }
                } else {
                    CollectionUtils.sortMeetings(models);
                    doneList = models;
                    if (currentTab == 1) {
                        meetingAdapter.setMeetings(doneList);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // A failed fetch leaves the earlier list and the adapter unchanged.
                QDUtil.showToast(context, "获取列表失败: " + msg);
            }
        });
    }

}
