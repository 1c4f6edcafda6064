/*
 * Drives the screen for booking one meeting room on one date. The room and date arrive in the
 * launching intent, and the room's existing meetings are expanded into half-hour slot strings that
 * are handed to the time dialog as already taken. The user types a theme and picks slots, a
 * reminder option, departments and users, and up to five local files. Each of these picks comes
 * back through the dialog listener or through onActivityResult. On submit the inputs are checked,
 * local files are uploaded one at a time with each result posted to uploadHandler, and after the
 * last upload the booking request is sent. filePaths, attachments and uploadIndex are shared along
 * that chain, and a successful booking is returned to the caller before the activity finishes.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDMeetingRoomEntity;
import com.qd.teamwork.fragment.QDSelectTimeDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.FilePaths;
import unnamed.MultiClickListener;
import unnamed.SettingItemHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 会议室预定页面
 */
public class QDMeetingRoomReserveActivity extends QDBaseActivity implements View.OnClickListener {

    //选择附件请求码
    private static final int SELECT_FILE_CODE = 104;

    //会议提醒设置请求码
    private static final int REMIND_CODE = 114;
    //选择用户或部门请求码
    private static final int SELECT_USER_CODE = 100;

    //会议室信息
    public QDMeetingRoomEntity room;
    //被选中的会议时间
    public List<String> selectedTimes;

    //会议主题输入框
    public EditText themeInput;
    //会议时间区域
    public View timeView;
    //会议室区域
    public View roomView;
    //会议提醒区域
    public View reminderView;
    //选择日期
    public String date;

    //提醒选项列表
    public String[] remindInfo;
    //已选提醒选项的索引
    public int remindIndex = 1;
    //各提醒选项对应的提前分钟数
    public int[] remindMinutes = new int[]{-1, 5, 15, 30, 60};

    //会议室已被预定的时间段
    public List<String> timeSlots;

    //已经选择的部门id
    public List<String> deptIds;
    //已经选择的用户id
    public List<String> userIds;
    //已经选择的部门
    public List<QDContact> selectedDepts;
    //已经选择的用户
    public List<QDContact> selectedUsers;

    //已经选择的文件
    public List<String> filePaths;
    //附件显示列表
    public LinearLayout attachContainer;
    //附件列表
    public List<Map<String, String>> attachments;
    //下一个待上传文件的索引
    public int uploadIndex;
    //附件区域
    public View attachView;
    //显示附件数量的textView
    public TextView attachCountView;

    //显示已经选择时间段的TextView
    public TextView timeText;

    //显示会议室名称的TextView
    public TextView roomText;

    //会议提醒配置TextView
    public TextView reminderText;

    //会议成员区域
    public View memberView;

    //会议成员数量textview
    public TextView memberText;

    /**
     * @brief 初始化视图
     */
    public final void initView() {
        themeInput = findViewById(R.id.et_theme);

        timeView = findViewById(R.id.view_time);

        reminderView = findViewById(R.id.view_meeting_reminder);

        roomView = findViewById(R.id.view_meeting_room);

        attachView = findViewById(R.id.view_attach);

        memberView = findViewById(R.id.view_meeting_count);

        attachContainer = findViewById(R.id.ll_container);

        // The views must be found before these calls, since each section wraps one of them in a
        // SettingItemHolder and keeps its content TextView for later updates.
        initTimeSection();

        initRoomSection();

        initRemindSection();

        initAttachSection();

        initMemberSection();

        //事件监听
        timeView.setOnClickListener(this);
        // These four rows and the submit button are routed to onClick by view id. The attachment
        // row is left out because only its add icon reacts, through its own listener.
        roomView.setOnClickListener(this);
        reminderView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * @brief 初始化会议时间选择区域
     */
    public final void initTimeSection() {
        SettingItemHolder holder = new SettingItemHolder(timeView);
        holder.titleText.setText(R.string.str_time);
        holder.indicatorView.setVisibility(View.VISIBLE);
        holder.contentText.setHint(R.string.meeting_member_hint);
        // Kept so the time dialog's listener can write the chosen range into this row.
        timeText = holder.contentText;
    }

    /**
     * @brief 初始化会议室选择区域
     */
    public final void initRoomSection() {
        SettingItemHolder holder = new SettingItemHolder(roomView);
        holder.titleText.setText(R.string.meeting_room);
        holder.contentText.setHint(R.string.meeting_member_hint);
        // No indicator is shown here, and onClick has no branch for this row, so tapping it does
        // nothing; the room is fixed by the launching intent.
        roomText = holder.contentText;
    }

    /**
     * @brief 初始化会议室预定页面
     * @param savedInstanceState
     *        状态保存
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_reserve);

        initTitleView();

        initView();

        tvTitleBack.setText(R.string.book_meeting_room);

        // The lists are created after initView, which only binds views; every click and result
        // handler depends on them being non-null.
        filePaths = new ArrayList<>();
        attachments = new ArrayList<>();
        selectedTimes = new ArrayList<>();
        timeSlots = new ArrayList<>();
        deptIds = new ArrayList<>();
        userIds = new ArrayList<>();
        selectedDepts = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        //获取页面传递参数
        Intent intent = getIntent();
        date = intent.getStringExtra("date");
        // The room extra is required: its name, meetings, capacity and opening hours are read
        // without a null check here and in onClick.
        room = (QDMeetingRoomEntity) intent.getSerializableExtra("info");
        roomText.setText(room.getName());

        // Each booked meeting is split into half-hour slots, e.g. a 0900 to 1030 meeting adds
        // 0900~0930, 0930~1000 and 1000~1030; the collected list goes to the time dialog as
        // timeSlots.
        for (QDMeetingRoomEntity.Meeting meeting : room.getMeetings()) {
            timeSlots.addAll(splitMeetingSlots(meeting));
        }
    }

    /**
     * 格式化小时
     */
    public final String formatHour(int hour, String tail) {
        // Zero-pads the hour and appends the minute text, e.g. (9, "30") gives "0930" and (14,
        // "00") gives "1400".
        if (hour < 10) {
            return "0" + hour + tail;
        }
        return hour + tail;
    }

    /**
     * 格式化时间段
     */
    public final String formatTimeRange(int hour, boolean isHalfHour) {
        // true yields the first half of the hour, e.g. 9 gives 0900~0930; false yields the second
        // half running into the next hour, e.g. 9 gives 0930~1000.
        if (isHalfHour) {
            return formatHour(hour, "00") + "~" + formatHour(hour, "30");
        } else {
            return formatHour(hour, "30") + "~" + formatHour(hour + 1, "00");
        }
    }

    /**
     * 将会议时间段拆分成半小时的时间段
     */
    public final List<String> splitMeetingSlots(QDMeetingRoomEntity.Meeting meeting) {
        List<String> timeSlots = new ArrayList<>();

        // Times are read as HHmm: the first two characters give the hour and the rest give the
        // minute.
        String beginTime = meeting.getBeginTime();
        String endTime = meeting.getEndTime();

        //解析开始和结束的小时、分钟
        int beginHour = QDStringUtil.strToInt(beginTime.substring(0, 2));
        int beginMinute = QDStringUtil.strToInt(beginTime.substring(2));

        int endHour = QDStringUtil.strToInt(endTime.substring(0, 2));
        int endMinute = QDStringUtil.strToInt(endTime.substring(2));

        // A meeting inside a single hour is kept as one range with its own start and end, not
        // re-cut into halves.
        if (beginHour == endHour) {
            timeSlots.add(beginTime + "~" + endTime);
        } else {
            // Minutes are only compared with zero. A start with any non-zero minute skips the
            // first half of its hour, and an end with any non-zero minute adds the first half of
            // its last hour. Trace for 0930 to 1100: hour 9 adds only 0930~1000, hour 10 adds
            // 1000~1030 and 1030~1100, and hour 11 adds nothing.
            for (int hour = beginHour; hour <= endHour; hour++) {
                if (hour == beginHour) {
                    if (beginMinute == 0) {
                        timeSlots.add(formatTimeRange(hour, true));
                    }
                    timeSlots.add(formatTimeRange(hour, false));
                } else if (hour == endHour) {
                    if (endMinute != 0) {
                        timeSlots.add(formatTimeRange(hour, true));
                    }
                } else {
                    timeSlots.add(formatTimeRange(hour, true));
                    timeSlots.add(formatTimeRange(hour, false));
                }
            }
        }
        return timeSlots;
    }

    /**
     * @brief 初始化会议提醒时间选择区域
     */
    public final void initRemindSection() {
        // The labels load before the text is set from them. remindIndex indexes both this array
        // and remindMinutes, so the two must keep the same length and order. The default of 1
        // shows the second label and sends 5 minutes.
        remindInfo = getResources().getStringArray(R.array.meeting_remind_info);
        SettingItemHolder holder = new SettingItemHolder(reminderView);
        holder.titleText.setText(R.string.meeting_remind);
        holder.indicatorView.setVisibility(View.VISIBLE);
        holder.contentText.setHint(R.string.meeting_member_hint);
        holder.contentText.setText(remindInfo[remindIndex]);
        reminderText = holder.contentText;
    }

    /**
     * @brief 初始化附件区域
     */
    public final void initAttachSection() {
        SettingItemHolder holder = new SettingItemHolder(attachView);
        // The count starts at zero and is rewritten from the container's child count whenever an
        // attachment view is added or removed.
        holder.titleText.setText(getString(R.string.meeting_attach_count, "0"));
        holder.iconView.setImageResource(R.mipmap.ic_task_attach_add);
        attachCountView = holder.titleText;
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Caps attachments at five views: once the container holds five, the file picker
                // is not opened.
                if (attachContainer.getChildCount() >= 5) {
                    return;
                }

                // The chosen path comes back in onActivityResult under SELECT_FILE_CODE.
                Intent intent = new Intent(context, QDFilesActivity.class);
                startActivityForResult(intent, SELECT_FILE_CODE);
            }
        });
    }

    /**
     * @brief 初始化会议成员区域
     */
    public final void initMemberSection() {
        SettingItemHolder holder = new SettingItemHolder(memberView);
        holder.titleText.setText(R.string.meeting_member);
        holder.indicatorView.setVisibility(View.VISIBLE);
        // Starts at zero departments and zero users; onActivityResult rewrites it with the
        // returned counts.
        holder.contentText.setText(getString(R.string.had_selected_dept_and_user, "0", "0"));
        memberText = holder.contentText;
    }

    /**
     * @brief 添加待上传附件
     * @param attachName
     *        附件名称
     * @param fileSize
     *        文件大小
     * @param url
     *        文件地址
     * @param isLocal
     *        是否本地文件
     */
    public final void addAttachmentView(String attachName, long fileSize, final String url, final boolean isLocal) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //附件显示视图
        final View attachItem = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        // Each item gets a 10dp margin on the left, top and right, converted to pixels for the
        // screen density.
        params.setMargins(FileUtils.dip2px(context, 10), FileUtils.dip2px(context, 10),
                FileUtils.dip2px(context, 10), 0);
        attachItem.setLayoutParams(params);

        TextView tvName = attachItem.findViewById(R.id.tv_name);

        TextView tvSize = attachItem.findViewById(R.id.tv_size);

        tvName.setText(attachName);

        tvSize.setText(FileUtils.formatFileSize(fileSize));

        //设置删除按钮
        View ivDel = attachItem.findViewById(R.id.iv_del);

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views sit in the container with uploaded entries first and local files after, so
                // the view index maps onto the two lists. For example, with 1 uploaded attachment
                // and 2 local paths, removing view 2 drops filePaths[1].
                int index = attachContainer.indexOfChild(attachItem);
                attachContainer.removeViewAt(index);
                //如果小于attachments的大小则为已经上传的附件
                if (index < attachments.size()) {
                    attachments.remove(index);
                } else {
                    filePaths.remove(index - attachments.size());
                }

                attachCountView.setText(getString(R.string.meeting_attach_count, attachContainer.getChildCount() + ""));

                // The list is hidden once it is empty; addAttachmentView makes it visible again.
                if (attachContainer.getChildCount() == 0) {
                    attachContainer.setVisibility(View.GONE);
                }
            }
        });

        attachContainer.addView(attachItem);

        // The label counts views, so uploaded and local entries are counted alike.
        attachCountView.setText(getString(R.string.meeting_attach_count, attachContainer.getChildCount() + ""));
        attachContainer.setVisibility(View.VISIBLE);

        //设置点击事件
        attachItem.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                //如果为本地附件直接打开
                if (isLocal) {
                    // For local entries the url argument is the file path itself.
                    FileUtils.openFile(context, url);
                } else {
                    //检查地址
                    if (TextUtils.isEmpty(url)) {
                        QDUtil.showToast(context, R.string.file_url_empty);
                        return;
                    }

                    // Remote files are cached in the download directory under the last path
                    // segment of their download URL, so a second tap opens the saved copy instead
                    // of downloading again. A URL with no slash uses the whole string as the file
                    // name.
                    String downloadPath = FileUtils.getDownloadUrl(url);
                    int fileNameIndex = downloadPath.lastIndexOf("/");
                    String fileName = fileNameIndex != -1 ? downloadPath.substring(fileNameIndex + 1) : downloadPath;
                    final String savePath = FilePaths.downloadDir + fileName;
                    File file = new File(savePath);
                    if (file.exists()) {
                        FileUtils.openFile(context, savePath);
                    } else {
                        // The waiting dialog is dismissed on both download success and download
                        // failure.
                        getWaitingDialog().show();
                        //下载文件
                        QDClient.getInstance().getFileManager().downloadFile(savePath, downloadPath, new QDFileDownLoadCallBack() {
                            @Override
                            public void onDownLoadSuccess(String path) {
                                getWaitingDialog().dismiss();
                                FileUtils.openFile(context, path);
                            }

                            @Override
                            public void onDownLoading(int progress) {

                            }

                            @Override
                            public void onDownLoadFailed(String reason) {
                                getWaitingDialog().dismiss();
                                QDUtil.showToast(context, R.string.file_download_failed);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * @brief 处理页面返回事件
     * @param requestCode
     *        请求码
     * @param resultCode
     *        结果码
     * @param data
     *        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored, so the current selections stay
        // as they are.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case SELECT_USER_CODE://选择用户和部门
                    //清空数据
                    userIds.clear();
                    selectedUsers.clear();
                    deptIds.clear();
                    selectedDepts.clear();

                    userIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                    selectedUsers.addAll(data.<QDContact>getParcelableArrayListExtra("selectedUserList"));
                    selectedDepts.addAll(data.<QDContact>getParcelableArrayListExtra("selectedDeptList"));
                    deptIds.addAll(data.getStringArrayListExtra("selectedDeptIdList"));
                    // Department count comes first and user count second, both taken from the id
                    // lists.
                    memberText.setText(getString(R.string.had_selected_dept_and_user, String.valueOf(deptIds.size()), String.valueOf(userIds.size())));
                    break;
                case SELECT_FILE_CODE://选择文件(本地文件)
                    // New local files are added to the end of filePaths and their views to the end
                    // of the container, which keeps the order the delete handler in
                    // addAttachmentView relies on.
                    String filePath = data.getStringExtra("filePath");
                    filePaths.add(filePath);
                    File file = new File(filePath);
                    addAttachmentView(file.getName(), file.length(), filePath, true);
                    break;
                case REMIND_CODE://会议提醒设置
                    // The returned index selects both the label and, at booking, the minutes in
                    // remindMinutes; a missing extra falls back to 1.
                    remindIndex = data.getIntExtra("index", 1);
                    reminderText.setText(remindInfo[remindIndex]);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The current index is passed along with mode 2, and the choice comes back under
        // REMIND_CODE.
        if (view.getId() == R.id.view_meeting_reminder) {
            Intent intent = new Intent(context, QDScheduleRemindActivity.class);
            intent.putExtra("mode", 2);
            intent.putExtra("index", remindIndex);
            startActivityForResult(intent, REMIND_CODE);
        } else if (view.getId() == R.id.view_time) {
            // The dialog gets the booked slots, the current selection, the date, a title made of
            // the room name and its capacity, and the room's begin and end times.
            QDSelectTimeDialogFragment dialogFragment = QDSelectTimeDialogFragment.newInstance(
                    timeSlots, selectedTimes, date, room.getName() + " (" + context.getString(R.string.people_count, room.getMaxNum() + "") + ")",
                    room.getBeginTime(), room.getEndTime());
            dialogFragment.setListener(new QDSelectTimeDialogFragment.TimeSelectListener() {
                @Override
                public void onTimeSelected(List<String> times) {
                    // The list is refilled in place, so the same object that was passed to the
                    // dialog and is later read by bookMeeting stays in use.
                    selectedTimes.clear();
                    selectedTimes.addAll(times);

                    //设置已选时间
                    String beginTime = selectedTimes.get(0).split("~")[0];
                    // The range runs from the start of the first slot to the end of the last, so
                    // the list must be non-empty and in time order.
                    String endTime = selectedTimes.get(selectedTimes.size() - 1).split("~")[1];
                    String timeRange = beginTime + "~" + endTime;
                    StringBuilder builder = new StringBuilder(timeRange);
                    // The right-hand offset is taken from the unmodified string, so that colon
                    // must go in first. 0900~1000 becomes 0900~10:00, then 09:00~10:00, and then
                    // the date and a space are added in front.
                    builder.insert(timeRange.length() - 2, ":");
                    builder.insert(2, ":");
                    builder.insert(0, date + " ");
                    timeText.setText(builder.toString());
                }
            });
            dialogFragment.showNow(getSupportFragmentManager(),"QDSelectTimeDialogFragment");
        } else if (view.getId() == R.id.view_meeting_count) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            // These casts hold because the lists are created as ArrayLists in onCreate and are
            // only cleared and refilled afterwards.
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) userIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) selectedUsers);
            intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList<String>) deptIds);
            intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList<? extends Parcelable>) selectedDepts);
            intent.putExtra("selectMode", 1000);
            startActivityForResult(intent, SELECT_USER_CODE);
        } else if (view.getId() == R.id.btn_submit) {
            startReservation();
        }
    }


    /**
     * @brief 开始预定
     */
    public final void startReservation() {
        String theme = themeInput.getText().toString();

        // Checks run in the order theme, time, members; the first failure shows its warning and
        // stops, and nothing is uploaded until all of them pass.
        if (TextUtils.isEmpty(theme)) {
            QDUtil.showToast(context, R.string.theme_empty_warn);
            return;
        }

        if (selectedTimes.size() == 0) {
            QDUtil.showToast(context, R.string.book_time_warn);
            return;
        }

        if (deptIds.size() == 0 && userIds.size() == 0) {
            //请选择用户或部门
            QDUtil.showToast(context, R.string.warn_select_user_or_dept_first);
            return;
        }
        // uploadIndex restarts at zero on every submit. After a failed upload, filePaths still
        // holds the failed file and later ones, so a resubmit continues from them while files
        // already uploaded stay in attachments.
        uploadIndex = 0;
        // The dialog stays up through all uploads and the booking request; only the upload failure
        // branch or the booking callbacks dismiss it.
        getWaitingDialog().show();
        //如果有附件先上传附件
        if (filePaths.size() != 0) {
            // The head path is uploaded and uploadIndex becomes 1; the handler steps it back to 0
            // to remove that head.
            String filePath = filePaths.get(uploadIndex++);
            uploadAttachment(filePath);
        } else {
            bookMeeting();
        }
    }

    /**
     * @brief 预定会议
     */
    public final void bookMeeting() {
        final String beginTime;
        final String endTime;
        // Slot strings are HHmm~HHmm. The request sends the start of the first slot and the end of
        // the last, without colons, e.g. 0900 and 1000 for 0900~0930 and 0930~1000.
        String selectBeginTime = selectedTimes.get(0);
        String selectEndTime = selectedTimes.get(selectedTimes.size() - 1);

        beginTime = selectBeginTime.split("~")[0];
        endTime = selectEndTime.split("~")[1];


        // Departments are added before users in the members array.
        JsonArray members = new JsonArray();

        for (QDContact dept : selectedDepts) {
            members.add(toContactJson(dept));
        }

        for (QDContact user : selectedUsers) {
            members.add(toContactJson(user));
        }

        Map<String, Object> param = new HashMap<>();
        param.put("title", themeInput.getText().toString());
        param.put("room_id", room.getId());
        param.put("dt", date);
        param.put("begin_time", beginTime);
        param.put("end_time", endTime);
        // The reminder is sent as minutes in advance, read at remindIndex; index 0 sends -1.
        param.put("remind", remindMinutes[remindIndex]);
        // Members and attachments are sent as JSON text inside the parameter map. attachments
        // holds only files already uploaded, each with id, name, url and size.
        param.put("users", QDGson.getGson().toJson(members));
        param.put("attachs", QDGson.getGson().toJson(attachments));

        QDClient.getInstance().getWorkManager().bookMeetingRoom(param, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                getWaitingDialog().dismiss();
                Intent intent = new Intent();
                //返回获取的会议
                QDMeetingRoomEntity.Meeting meeting = QDGson.getGson().fromJson(data, QDMeetingRoomEntity.Meeting.class);
                intent.putExtra("meetingModel", meeting);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                // On error the message is shown and the form is left as it is, so the user can
                // submit again, with uploaded files still kept in attachments.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, errorInfo);
            }
        });
    }

    /**
     * 将联系人转换成Json
     */
    public final JsonObject toContactJson(QDContact contact) {
        JsonObject result = new JsonObject();

        //类型7为部门
        if (contact.getType() == 7) {
            // Any type other than 7 is sent as a user.
            result.addProperty("type", "d");
        } else {
            result.addProperty("type", "u");
        }
        result.addProperty("id", contact.getId());
        result.addProperty("name", contact.getName());
        // The contact's icon is sent under the avatar key.
        result.addProperty("avatar", contact.getIcon());
        return result;
    }

    /**
     * @brief 上传附件
     */
    public final void uploadAttachment(String attachPath) {
        File attachFile = new File(attachPath);
        Map<String, String> params = new HashMap<>();
        // Each file is uploaded with type app and its own file name.
        params.put("type", "app");
        params.put("name", attachFile.getName());
        QDClient.getInstance().getFileManager().uploadFile(attachFile, params, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploading(String fileName, int progress) {

            }

            @Override
            public void onUploadSuccess(QDFileModel attach) {
                // The returned id, name, url and size become one attachment entry, in the shape
                // that bookMeeting serializes.
                Map<String, String> attData = new HashMap<>();
                attData.put("id", attach.getGid());
                attData.put("name", attach.getName());
                attData.put("url", attach.getUrl());
                attData.put("size", String.valueOf(attach.getSize()));

                attachments.add(attData);
                // Results go through uploadHandler instead of continuing here, so the next step
                // runs on the handler's thread. Message 1 means success and 0 means failure.
                uploadHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUploadFailed(String reason) {
                uploadHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * @brief 文件上传处理
     */
    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates the activity, the
        // main thread, so the upload chain and bookMeeting continue there.
        @Override
        public void handleMessage(Message msg) {
            // Only the head of filePaths is ever in flight. uploadIndex is 1 during an upload and
            // drops to 0 when that head is removed, so the check below means no paths remain. With
            // [a, b]: when a is done, b becomes the head and is uploaded; when b is done,
            // filePaths is empty and booking starts.
            if (msg.what == 1) {
                // The uploaded file is now held in attachments, so it leaves filePaths.
                filePaths.remove(--uploadIndex);
                //如果上传完毕
                if (filePaths.size() == uploadIndex) {
                    bookMeeting();
                } else {
                    uploadAttachment(filePaths.get(uploadIndex++));
                }
            } else {
                // A failed upload stops the chain without booking, and the failed file stays in
                // filePaths for the next submit.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };
}
