/*
 * Shows one meeting fetched from the server by id and lets the user join it or open its attendee
 * list. The id comes from the "meetingId" extra, or from an "id" query parameter on the launch Uri
 * when that is present; with neither, the screen closes. meetingDetail stays null until
 * getMeetingDetail succeeds, and both click actions return early while it is null. Joining opens
 * either a web view or an audio screen depending on FileUtils.getMeetingMode(), and is refused
 * once the meeting's end time has passed.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDMeetingDetailModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.FileUtils;

public class QDMeetingDetailActivity extends QDBaseActivity implements View.OnClickListener {

    public String meetingId;
    public QDMeetingDetailModel meetingDetail;

    public TextView titleView, contentView, startTimeView, endTimeView, memberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.meeting_detail);

        meetingId = getIntent().getStringExtra("meetingId");
        // A non-empty "id" query parameter on the launch Uri overrides the extra.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(id)) {
                meetingId = id;
            }
        }

        if (TextUtils.isEmpty(meetingId)) {
            QDUtil.showToast(context, "meeting id为空");
            finish();
            return;
        }

        getWaitingDialog().showDialog();
        QDClient.getInstance().getSelfManager().getMeetingDetail(meetingId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The join button is shown on any success and then hidden again below if the
                // meeting has already ended.
                findViewById(R.id.btn_mc_start).setVisibility(View.VISIBLE);
                getWaitingDialog().dismissDialog();
                meetingDetail = QDGson.getGson().fromJson(s, QDMeetingDetailModel.class);
                titleView.setText(meetingDetail.getTitle());
                contentView.setText(meetingDetail.getContent());

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                // 转换为毫秒
                startTimeView.setText(format.format(new Date(meetingDetail.getStartTime() * 1000L)));
                endTimeView.setText(format.format(new Date(meetingDetail.getEndTime() * 1000L)));
                memberView.setText(String.format(getResources().getString(R.string.had_selected_user), "" + meetingDetail.getUsers().size()));

                // Compares the current time with the end time in milliseconds; an ended meeting
                // hides its join button.
                if (System.currentTimeMillis() > meetingDetail.getEndTime() * 1000L) {
                    findViewById(R.id.btn_mc_start).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, "获取会议详情失败: " + msg);
            }
        });
    }

    public final void initView() {
        titleView = findViewById(R.id.tv_mc_title);
        contentView = findViewById(R.id.tv_mc_content);
        startTimeView = findViewById(R.id.tv_mc_start_time);
        endTimeView = findViewById(R.id.tv_mc_end_time);
        memberView = findViewById(R.id.tv_mc_member);
        findViewById(R.id.btn_mc_start).setOnClickListener(this);
        findViewById(R.id.ll_mc_member).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_mc_start) {
            // The end time is checked again on click because the screen can stay open past the
            // meeting's end.
            if (meetingDetail == null || System.currentTimeMillis() > meetingDetail.getEndTime() * 1000L) {
                return;
            }

            // In mode 1, the placeholders in the mobile URL are replaced with the login's media
            // server, then FileUtils.buildWebUrl wraps the URL for QDAVWebViewActivity.
            if (FileUtils.getMeetingMode() == 1) {
                String url = meetingDetail.getMobileUrl();
                url = url.replace("[meida_server]", QDLoginInfo.getInstance().getMediaServer()).replace("[meeting_server]", QDLoginInfo.getInstance().getMediaServer());

                Intent intent = new Intent(context, QDAVWebViewActivity.class);

                intent.putExtra("webUrl", FileUtils.buildWebUrl(url));
                startActivity(intent);
            } else {

                // The role is "2" by default and "1" when the creator's id matches the logged-in
                // user's id, ignoring case. It is substituted for "[role]" after buildAvUrl runs.
                String urlRole = "2";
                if (meetingDetail.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    // 创建者
                    urlRole = "1";
                }

                String avUrl = meetingDetail.getMobileUrl();
                avUrl = FileUtils.buildAvUrl(avUrl).replace("[role]", urlRole);

                Intent intent = new Intent(context, QDAudioActivity.class);
                intent.putExtra("avUrl", avUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_mc_member) {
            if (meetingDetail == null) {
                return;
            }
            Intent intent = new Intent(context, QDMeetingMemberActivity.class);
            // The attendee list is serialised to JSON under "info", and QDMeetingMemberActivity
            // parses it back into a JsonArray.
            intent.putExtra("info", QDGson.getGson().toJson(meetingDetail.getUsers()));
            startActivity(intent);
        }
    }

}
