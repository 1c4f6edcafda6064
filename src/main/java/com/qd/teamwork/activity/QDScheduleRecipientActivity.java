/*
 * Lists the recipients of a schedule passed as the serializable "schedule" extra, split into
 * unconfirmed and confirmed groups. Two tabs switch the adapter between the groups. The schedule's
 * creator can send a reminder to every unconfirmed recipient: the warn dialog calls onSure, which
 * posts an id and user list to tipSchedule.
 */
package com.qd.teamwork.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSchedule;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDScheduleRecipientAdapter;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

public class QDScheduleRecipientActivity extends QDBaseActivity implements View.OnClickListener, QDWarnDialog.SureListener {

    public TextView unconfirmText, confirmedText;
    public ImageView unconfirmIcon, confirmedIcon;

    public ListView recipientList;

    public LinearLayout bottomLayout, titleLayout;

    /**
     * 0 shows the unconfirmed tab and 1 the confirmed tab; it starts at 0 by default.
     */
    public int currentTab;
    public QDScheduleRecipientAdapter adapter;

    public List<QDSchedule.Bean> unconfirmedRecipients;
    public List<QDSchedule.Bean> confirmedRecipients;
    public QDSchedule schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_recipent);
        initTitleView();
        initViews();

        // Must be read before initData and the checks below, which all dereference it.
        schedule = (QDSchedule) getIntent().getSerializableExtra("schedule");

        tvTitleBack.setText(R.string.str_recipient);

        adapter = new QDScheduleRecipientAdapter(context);
        recipientList.setAdapter(adapter);

        initData();

        // The screen opens on the unconfirmed group; updateTab is not called here, so the tab
        // styling starts as the layout defines it.
        adapter.setRecipients(unconfirmedRecipients);

        // The remind button appears only for the schedule's creator and only while someone is
        // unconfirmed.
        if (schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && unconfirmedRecipients.size() != 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // When the schedule needs no confirmation, initData puts every recipient in the
        // unconfirmed group, so the tab header is hidden.
        if (schedule.getIsConfirm() == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(this);
        getWarnDialog().setContent(R.string.schedule_remind_unread);

        findViewById(R.id.ll_unconfirm).setOnClickListener(this);
        findViewById(R.id.ll_had_confirm).setOnClickListener(this);

        findViewById(R.id.btn_remind).setOnClickListener(this);
    }

    public final void initViews() {
        unconfirmText = findViewById(R.id.tv_unconfirm);
        confirmedText = (TextView) findViewById(R.id.tv_had_confirm);
        unconfirmIcon = findViewById(R.id.iv_unconfirm);
        confirmedIcon = (ImageView) findViewById(R.id.iv_had_confirm);

        recipientList = (ListView) findViewById(R.id.lv_list);

        bottomLayout = findViewById(R.id.ll_bottom);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
    }

    public final void initData() {
        unconfirmedRecipients = new ArrayList<>();
        confirmedRecipients = new ArrayList<>();

        List<QDSchedule.Bean> recipientList = schedule.getRecv();

        if (schedule.getIsConfirm() == 0) {
            // Without confirmation the whole recv list becomes the unconfirmed group and the
            // confirmed group stays empty; otherwise each recipient is sorted by its own isConfirm
            // flag.
            unconfirmedRecipients = recipientList;
        } else {
            for (QDSchedule.Bean recipient : recipientList) {
                if (recipient.getIsConfirm() == 0) {
                    unconfirmedRecipients.add(recipient);
                } else {
                    confirmedRecipients.add(recipient);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already shown does nothing.
        if (v.getId() == R.id.ll_unconfirm && currentTab != 0) {
            currentTab = 0;
            updateTab();
        } else if (v.getId() == R.id.ll_had_confirm && currentTab != 1) {
            currentTab = 1;
            updateTab();
        } else if (v.getId() == R.id.btn_remind) {
            getWarnDialog().showDialog();
        }
    }

    @Override
    public void onSure() {
        // The waiting dialog stays up until either callback dismisses it.
        getWaitingDialog().showDialog();

        List<String> recipientIds = new ArrayList<>();
        for (QDSchedule.Bean bean : unconfirmedRecipients) {
            recipientIds.add(bean.getId());
        }

        // Builds a body such as {"id": <schedule id>, "users": ["u1", "u2"]} from the unconfirmed
        // recipients' ids.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", schedule.getId());
        jsonObject.add("users", QDGson.getGson().toJsonTree(recipientIds));

        QDClient.getInstance().getWorkManager().tipSchedule(QDGson.getGson().toJson(jsonObject), new QDResultCallBack() {
            @Override
            public void onError(String s) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, s);
            }

            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.send_success);
                // On success the screen closes; on error it stays open so the user can retry.
                finish();
            }
        });
    }

    public final void resetTabStyles() {
        unconfirmText.setTextColor(getResources().getColor(R.color.colorTextGray));
        confirmedText.setTextColor(getResources().getColor(R.color.colorTextGray));

        unconfirmIcon.setVisibility(View.GONE);
        confirmedIcon.setVisibility(View.GONE);
    }

    public final void updateTab() {
        resetTabStyles();

        if (currentTab == 0) {
            unconfirmText.setTextColor(Color.parseColor("#6E9EFF"));
            unconfirmIcon.setVisibility(View.VISIBLE);
            adapter.setRecipients(unconfirmedRecipients);

            // Uses the same creator and non-empty rule as onCreate to show the remind button.
            if (schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && unconfirmedRecipients.size() != 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            confirmedText.setTextColor(Color.parseColor("#6E9EFF"));
            confirmedIcon.setVisibility(View.VISIBLE);

            adapter.setRecipients(confirmedRecipients);
            // The confirmed tab never shows the remind button.
            bottomLayout.setVisibility(View.GONE);

        }
    }
}
