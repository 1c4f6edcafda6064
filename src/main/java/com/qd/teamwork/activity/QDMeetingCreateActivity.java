/*
 * Collects a meeting's title, content, start and end times and attendees, checks them, and sends
 * them to the server through createMeeting; on success the created meeting goes back to the caller
 * with RESULT_OK. A single time picker serves both time rows, and pickingStart, set in onClick
 * just before the picker is shown, tells its select callback whether to fill startTime or endTime.
 * Attendees come back from QDSelectContactActivity under request code 1000. They are kept three
 * ways: as ids, as contacts, and as id/name/avatar maps. The maps are sent as JSON in the "users"
 * field.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDMeetingModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.DateUtils;
import unnamed.FileUtils;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

public class QDMeetingCreateActivity extends QDBaseActivity implements View.OnClickListener {

    public EditText titleEdit, contentEdit;
    public TextView startTimeView, endTimeView, memberView;

    public TimePickerView timePicker;
    /**
     * Epoch milliseconds taken from the picker; 0 means not chosen yet, which both onClick and
     * submitMeeting test for.
     */
    public long startTime, endTime;
    /**
     * True while the picker was opened from the start row, false from the end row; read only by
     * the picker's select callback.
     */
    public boolean pickingStart;

    /**
     * selectedIds is sent back to the selector so it can show the current choice; banIds holds
     * only the logged-in user's id and goes out as banIdList.
     */
    public List<String> selectedIds, banIds;
    public List<QDContact> selectedContacts;
    /**
     * One map per selected contact with keys id, name and avatar; this is the attendee payload,
     * and submission is refused while it is empty.
     */
    public List<Map<String, String>> memberMaps;
    /**
     * Format string that receives the selected count for memberView.
     */
    public String selectedHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_create);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.meeting_create);

        // Created before any selector result or click can arrive, since onActivityResult and
        // onClick use these lists with no null checks.
        selectedIds = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        memberMaps = new ArrayList<>();
        selectedHint = getResources().getString(R.string.had_selected_user);

        banIds = new ArrayList<>(1);
        banIds.add(QDLoginInfo.getInstance().getUserId());
        // The picker is built once here; onClick only resets its date and shows it.
        initTimePicker();
    }

    public final void initView() {
        titleEdit = findViewById(R.id.et_mc_title);
        contentEdit = findViewById(R.id.et_mc_content);
        startTimeView = findViewById(R.id.tv_mc_start_time);
        endTimeView = findViewById(R.id.tv_mc_end_time);
        memberView = findViewById(R.id.tv_mc_member);
        findViewById(R.id.btn_mc_start).setOnClickListener(this);
        findViewById(R.id.ll_mc_member).setOnClickListener(this);
        findViewById(R.id.ll_mc_start_time).setOnClickListener(this);
        findViewById(R.id.ll_mc_end_time).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed when onClick launches the contact selector.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (data != null) {
                // All three lists are cleared first, so each selector result replaces the earlier
                // selection rather than adding to it.
                selectedIds.clear();
                selectedContacts.clear();
                memberMaps.clear();

                // requireNonNull throws if an extra is missing, and by then the lists have already
                // been cleared.
                selectedIds.addAll(Objects.requireNonNull(data.getStringArrayListExtra("selectedIdList")));
                //遍历取出选取的联系人
                selectedContacts.addAll(Objects.requireNonNull(data.getParcelableArrayListExtra("selectedUserList")));
                //重新赋值选择的提示人数
                memberView.setText(String.format(selectedHint, selectedIds.size()));

                // id，name，avatar
                for (QDContact contact : selectedContacts) {
                    // For example, a contact with id "7" becomes {id=7, name=..., avatar=its
                    // icon}; the icon is stored under the key "avatar".
                    Map<String, String> map = new HashMap<>();
                    map.put("id", contact.getId());
                    map.put("name", contact.getName());
                    map.put("avatar", contact.getIcon());
                    memberMaps.add(map);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The start picker always opens at the current time, not at a previously chosen start.
            case R.id.ll_mc_start_time:
                hideSoftInput();
                pickingStart = true;
                timePicker.setDate(Calendar.getInstance());
                timePicker.show();
                break;
            case R.id.ll_mc_end_time:
                hideSoftInput();
                // The end time can only be picked after a start exists. Its picker opens at start
                // + 60000 ms, so a 10:00 start opens the end wheel at 10:01.
                if (startTime == 0) {
                    QDUtil.showToast(context, "请先选择开始时间");
                } else {
                    pickingStart = false;
                    Calendar selectedDate = Calendar.getInstance();
                    // 默认显示开始时间后一分钟
                    selectedDate.setTimeInMillis(startTime + 60000);
                    timePicker.setDate(selectedDate);
                    timePicker.show();
                }
                break;
            case R.id.ll_mc_member:
                // Opens the selector in mode 1001 with a cap of 100 attendees, forwarding the
                // groupId extra this screen was started with.
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                // 添加参会人的上限为100
                intent.putExtra("limit", 100);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                // The current selection is passed only when there is one; the casts to ArrayList
                // hold because onCreate created both fields as ArrayList.
                if (selectedContacts.size() != 0) {
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) selectedContacts);
                }
                // The current user's id is always sent as banned.
                intent.putStringArrayListExtra("banIdList", (ArrayList<String>) banIds);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_mc_start:
                submitMeeting();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows a toast and returns. Equal start and end
     * times are rejected because the end must be strictly later, and the picker has no seconds
     * column.
     */
    public final void submitMeeting() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            QDUtil.showToast(context, "请先填写会议主题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            QDUtil.showToast(context, "请先填写会议内容");
            return;
        }
        if (startTime == 0) {
            QDUtil.showToast(context, "请先选择会议开始时间");
            return;
        }
        if (endTime == 0) {
            QDUtil.showToast(context, "请先选择会议结束时间");
            return;
        }
        if (endTime <= startTime) {
            QDUtil.showToast(context, "会议结束时间必须大于开始时间");
            return;
        }
        if (memberMaps.size() == 0) {
            QDUtil.showToast(context, "请先选择参会者");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("content", content);
        // 转换为秒
        body.put("start_time", String.valueOf(startTime / 1000));
        body.put("end_time", String.valueOf(endTime / 1000));
        // users is a JSON array string built from memberMaps.
        body.put("users", QDGson.getGson().toJson(memberMaps));


        // Meeting mode 1 sends ver "2", and any other mode sends "1"; the detail screen uses the
        // same mode to choose how a meeting is joined.
        if (FileUtils.getMeetingMode() == 1) {
            body.put("ver", "2");
        } else {
            body.put("ver", "1");
        }

        // The waiting dialog stays up until one of the two callbacks dismisses it.
        getWaitingDialog().showDialog();
        QDClient.getInstance().getSelfManager().createMeeting(body, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                getWaitingDialog().dismissDialog();
                // The response is parsed into a QDMeetingModel and returned under "meetingModel";
                // the list screen reads it for request code 1000.
                QDMeetingModel model = QDGson.getGson().fromJson(s, QDMeetingModel.class);
                Intent intent = new Intent();
                intent.putExtra("meetingModel", model);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, "创建会议失败: " + msg);
            }
        });
    }

    /**
     * Builds the shared picker; which field a selection fills is decided at selection time through
     * pickingStart.
     */
    public final void initTimePicker() {
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The selection is stored as epoch milliseconds and also shown as "yyyy-MM-dd
                // HH:mm" text in the matching row.
                if (pickingStart) {
                    // 格式化时间
                    startTimeView.setText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
                    startTime = date.getTime();
                } else {
                    endTimeView.setText(DateUtils.format(date, "yyyy-MM-dd HH:mm"));
                    endTime = date.getTime();
                }
            }
        });

        // 显示年、月、日、时、分
        timePickerBuilder.setType(new boolean[]{true, true, true, true, true, false});

        // 设置文字
        timePickerBuilder.setCancelText(getResources().getString(R.string.str_cancel));
        timePickerBuilder.setSubmitText(getResources().getString(R.string.str_sure));

        // A colour int of 0 is fully transparent, so the area outside the picker is not tinted.
        timePickerBuilder.setOutSideColor(0);
        timePickerBuilder.setContentTextSize(15);

        // 设置文字颜色
        timePickerBuilder.setTextColorCenter(getResources().getColor(R.color.colorTextNormal));
        timePickerBuilder.setTextColorOut(getResources().getColor(R.color.colorTextTitle));

        timePickerBuilder.setLineSpacingMultiplier(2.5f);
        // The sixth label is empty because the seconds column is turned off in setType.
        timePickerBuilder.setLabel(getResources().getString(R.string.str_year),
                getResources().getString(R.string.str_month),
                getResources().getString(R.string.str_day),
                getResources().getString(R.string.str_hour),
                getResources().getString(R.string.str_minute),
                "");

        timePickerBuilder.setDate(Calendar.getInstance());
        // Cyclic wheels wrap around, so scrolling past the last value comes back to the first.
        timePickerBuilder.isCyclic(true);

        timePicker = timePickerBuilder.build();
    }

}
