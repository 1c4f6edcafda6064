/*
 * Builds a task from user input and either creates it or updates the task passed in the intent.
 * The input covers name, executors, cc recipients, deadline, reminder and attachments. onCreate
 * builds the views, the day list and the time picker, then fills them from an existing task if one
 * was given. onActivityResult takes contact lists, the reminder index and local file paths from
 * the activities it starts. submit uploads local files one at a time through uploadFile and
 * uploadHandler, appending each result to attachList, then saveTask sends one map to the work
 * manager. attachList, filePaths and uploadIndex together tie each attachment row to its data. On
 * success the task is posted on EventBus and the screen closes.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import unnamed.TaskUpdatedEvent;
import unnamed.FilePaths;
import unnamed.FileUtils;
import com.bigkoo.pickerview.view.OptionsPickerView;
import unnamed.MultiClickListener;
import unnamed.SettingItemHolder;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import unnamed.DateUtils;

public class QDTaskCreateActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which started activity is answering.
     */
    private static final int REQUEST_ATTACH = 104;
    private static final int REQUEST_REMIND_OPTIONS = 114;
    private static final int REQUEST_SELECT_EXECUTOR = 123;
    private static final int REQUEST_SELECT_RECIPIENT = 124;

    private View executorView;
    private TextView executorCountText;
    private View recipientView;
    private View endTimeView;
    private View remindView;
    private View attachView;

    private TextView deadlineText;
    private TextView remindText;
    private TextView ccCountText;
    private TextView attachCountText;

    /**
     * Indexed by remindIndex, which also indexes remindOptions; index 0 means no reminder and its
     * -1 is never sent. Example: remindIndex 3 sends 15.
     */
    private int[] remindMinutes = {-1, 0, 5, 15, 30, 60, 1440};
    private LinearLayout attachContainer;

    private String peopleCountFormat;
    private String attachCountFormat;
    private String[] remindOptions;
    private String dayFormat;
    private String timeFormat;
    /**
     * Parallel lists filled by initCalendars: the same index is the same day, and the picker's
     * first wheel position indexes both.
     */
    List<Calendar> calendars;
    List<String> dayLabels;

    /**
     * Deadline in epoch milliseconds. initDeadlineItem sets it to tomorrow 18:00 and a loaded task
     * overrides that. It is sent to the server in seconds.
     */
    private long deadlineMillis;
    /**
     * Index into both remindOptions and remindMinutes. The default 0 means no reminder.
     */
    private int remindIndex;
    private EditText nameEdit;

    /**
     * Ids and contacts are replaced together, so they hold the same people. The ids are used to
     * check the current user after saving, and the contacts are what saveTask sends.
     */
    private List<String> executorIds;
    private List<String> ccIds;
    private List<QDContact> executors;
    private List<QDContact> ccs;
    private OptionsPickerView<String> timePicker;
    private String parentId;
    private QDTask task;

    /**
     * options1 picks the day, options2 the hour and options3 a 5-minute step. Example: options2 9
     * and options3 3 append "0915" to the day's string, which the yyyyMMddHHmm pattern needs to
     * supply the first eight digits.
     */
    private OnOptionsSelectListener timeSelectListener = (options1, options2, options3, v) -> {

        Calendar calendar = calendars.get(options1);
        int minute = options3 * 5;
        long selectedMillis =
                DateUtils.parse(calendar.toString()
                        + (options2 < 10 ? "0" + options2 : options2)
                        + (minute < 10 ? "0" + minute : minute), "yyyyMMddHHmm");
        // A past time is refused with a toast, and the previous deadline stays.
        if (selectedMillis < System.currentTimeMillis()) {
            QDUtil.showToast(context, R.string.warn_deadline_not_less_than_current);
            return;
        }
        deadlineMillis = selectedMillis;
        deadlineText.setText(String.format(timeFormat, DateUtils.formatMillis(selectedMillis, "MM-dd HH:mm")));
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run after setContentView and before the prefill below, because the
        // prefill writes to the text views and format strings it sets up.
        setContentView(R.layout.activity_task_create);
        initTitleView();
        initViews();
        tvTitleBack.setText(R.string.create_task);

        executorIds = new ArrayList<>();
        executors = new ArrayList<>();
        ccIds = new ArrayList<>();
        ccs = new ArrayList<>();
        filePaths = new ArrayList<>();
        attachList = new ArrayList<>();

        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_release);

        // taskPId becomes the parent id and task switches the screen into edit mode. title only
        // prefills the name and is replaced by the task's name when editing.
        parentId = getIntent().getStringExtra("taskPId");
        task = (QDTask) getIntent().getSerializableExtra("task");
        String title = getIntent().getStringExtra("title");

        nameEdit.setText(title);
        if (task != null) {
            nameEdit.setText(task.getName());
            nameEdit.setSelection(nameEdit.length());
            for (QDTask.Bean bean : task.getAssign()) {
                executorIds.add(bean.getId());
                QDContact contact = new QDContact();
                contact.setId(bean.getId());
                contact.setName(bean.getName());
                executors.add(contact);
            }

            for (QDTask.Bean bean : task.getCc()) {
                ccIds.add(bean.getId());
                QDContact contact = new QDContact();
                contact.setId(bean.getId());
                contact.setName(bean.getName());
                ccs.add(contact);
            }

            executorCountText.setText(String.format(peopleCountFormat, executorIds.size()));
            ccCountText.setText(String.format(peopleCountFormat, ccIds.size()));
            // The server end time is in seconds; the 1000L makes the product a long.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(task.getEndTime() * 1000L);
            deadlineMillis = calendar.getTimeInMillis();

            deadlineText.setText(String.format(timeFormat, DateUtils.formatMillis(deadlineMillis, "MM-dd HH:mm")));

            // isRemind 0 maps to index 0, the "no reminder" option.
            if (task.getIsRemind() == 0) {
                remindIndex = 0;
            } else {
                List<Integer> remindData = task.getRemindData();
                if (remindData != null && remindData.size() != 0) {
                    // Only the first reminder value is read, and each listed value maps to its
                    // remindMinutes index; values outside the listed ones leave remindIndex
                    // unchanged.
                    int remindMinute = remindData.get(0);
                    if (remindMinute == 0) {
                        remindIndex = 1;
                    } else if (remindMinute == 5) {
                        remindIndex = 2;
                    } else if (remindMinute == 15) {
                        remindIndex = 3;
                    } else if (remindMinute == 30) {
                        remindIndex = 4;
                    } else if (remindMinute == 60) {
                        remindIndex = 5;
                    } else if (remindMinute == 1440) {
                        remindIndex = 6;
                    }
                }
            }

            remindText.setText(remindOptions[remindIndex]);

            // Server attachments go into attachList and get rows before any local file can be
            // added. The delete handler in addAttachView depends on that ordering.
            for (QDTask.Bean bean : task.getAttachs()) {
                Map<String, String> attachMap = new HashMap<>();
                attachMap.put("id", bean.getId());
                attachMap.put("name", bean.getName());
                attachMap.put("url", bean.getUrl());
                attachMap.put("size", String.valueOf(bean.getSize()));
                attachList.add(attachMap);
                this.addAttachView(bean.getName(), bean.getSize(), bean.getUrl(), false);
            }
        }

        // attachView gets no listener here; only its icon reacts, through initAttachItem.
        executorView.setOnClickListener(this);
        recipientView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        remindView.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A new selection replaces the previous lists instead of merging with them.
            case REQUEST_SELECT_EXECUTOR:
                executorIds.clear();
                executors.clear();
                executorIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                executors.addAll(data.<QDContact>getParcelableArrayListExtra("selectedUserList"));
                executorCountText.setText(String.format(peopleCountFormat, executorIds.size()));
                break;
            case REQUEST_SELECT_RECIPIENT:
                ccIds.clear();
                ccs.clear();
                ccIds.addAll(data.getStringArrayListExtra("selectedIdList"));
                ccs.addAll(data.<QDContact>getParcelableArrayListExtra("selectedUserList"));
                ccCountText.setText(String.format(peopleCountFormat, ccIds.size()));
                break;
            case REQUEST_REMIND_OPTIONS:
                if (data == null) {
                    return;
                }
                // If the extra is missing, index 1 is used.
                int index = data.getIntExtra("index", 1);
                remindIndex = index;
                remindText.setText(remindOptions[index]);
                break;
            case REQUEST_ATTACH:
                if (data == null) {
                    return;
                }
                // A local file is only queued in filePaths here. It reaches attachList after
                // submit uploads it.
                String filePath = data.getStringExtra("filePath");
                filePaths.add(filePath);
                File file = new File(filePath);
                addAttachView(file.getName(), file.length(), filePath, true);
                break;

        }
    }

    private List<Map<String, String>> attachList;
    // 文件路径
    private List<String> filePaths;

    /**
     * Adds one attachment row with name, formatted size, a delete button and a tap action. isLocal
     * decides whether filePath is opened directly or treated as a server path to download first.
     */
    private void addAttachView(String name, long size, String filePath, boolean isLocal) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        // 10dp margins on the left, top and right, none at the bottom.
        layoutParams.setMargins(FileUtils.dp2px(context, 10), FileUtils.dp2px(context, 10),
                FileUtils.dp2px(context, 10), 0);
        view.setLayoutParams(layoutParams);

        TextView nameText = view.findViewById(R.id.tv_name);
        TextView sizeText = view.findViewById(R.id.tv_size);
        nameText.setText(name);
        sizeText.setText(FileUtils.formatFileSize(size));
        view.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container holds server attachments first (one row per attachList entry, in
                // order) and then local files (one row per filePaths entry). The first uploadIndex
                // local files are already uploaded and appended to attachList after the server
                // ones, so server rows number attachList.size() - uploadIndex; a row below that
                // maps to attachList, any other to filePaths offset by it (and, when uploaded, to
                // its attachList entry too). Adding rows in any other order breaks this mapping.
                int index = attachContainer.indexOfChild(view);
                attachContainer.removeViewAt(index);
                int serverCount = attachList.size() - uploadIndex;
                if (index < serverCount) {
                    attachList.remove(index);
                } else {
                    filePaths.remove(index - serverCount);
                    if (index - serverCount < uploadIndex) {
                        attachList.remove(index);
                        uploadIndex--;
                    }
                }
                attachCountText.setText(String.format(attachCountFormat, attachContainer.getChildCount()));
                if (attachContainer.getChildCount() == 0) {
                    attachContainer.setVisibility(View.GONE);
                }
            }
        });
        // The row goes at the end of the container, and the count shown is the container's child
        // count.
        attachContainer.addView(view);
        attachCountText.setText(String.format(attachCountFormat, attachContainer.getChildCount()));
        attachContainer.setVisibility(View.VISIBLE);
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (isLocal) {
                    FileUtils.openFile(context, filePath);
                } else {
                    if (TextUtils.isEmpty(filePath)) {
                        QDUtil.showToast(context, R.string.file_url_empty);
                        return;
                    }
                    // The file name is the URL text after the last slash. For example
                    // ".../files/report.pdf" gives "report.pdf"; a URL with no slash is used
                    // whole.
                    String fileUrl = FileUtils.getFileUrl(filePath);
                    int index = fileUrl.lastIndexOf("/");
                    String fileUrlName = fileUrl;
                    if (index != -1) {
                        fileUrlName = fileUrlName.substring(index + 1);
                    }

                    // A file already in the download directory under that name is opened without
                    // downloading it again.
                    String destinationFilePath = FilePaths.downloadDir + fileUrlName;
                    if (new File(destinationFilePath).exists()) {
                        FileUtils.openFile(context, destinationFilePath);
                    } else {
                        getWaitingDialog().showLoading();
                        // The loading dialog is hidden on both failure and success; progress
                        // updates are ignored.
                        QDClient.getInstance().getFileManager().downloadFile(destinationFilePath, fileUrl, new QDFileDownLoadCallBack() {
                            @Override
                            public void onDownLoading(int progress) {
                            }

                            @Override
                            public void onDownLoadFailed(String message) {
                                getWaitingDialog().hideLoading();
                                QDUtil.showToast(context, R.string.file_download_failed);
                            }

                            @Override
                            public void onDownLoadSuccess(final String destinationFilePath) {
                                getWaitingDialog().hideLoading();
                                FileUtils.openFile(context, destinationFilePath);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // tv_title_right submits. The executor and cc rows open the same contact picker, the
        // deadline row opens the time picker, and the reminder row opens the reminder screen.
        switch (v.getId()) {
            case R.id.tv_title_right:
                submit();
                break;
            case R.id.view_executor:
            case R.id.view_recipient:
                Intent contactIntent = new Intent(context, QDSelectContactActivity.class);
                contactIntent.putExtra("selectMode", 1001);
                contactIntent.putExtra("isEmpty", true);
                if (v.getId() == R.id.view_executor) {
                    // The current selection is passed in so the picker shows it. The raw casts
                    // work because onCreate creates these lists as ArrayList.
                    contactIntent.putStringArrayListExtra("selectedIdList", (ArrayList) executorIds);
                    contactIntent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) executors);
                    startActivityForResult(contactIntent, REQUEST_SELECT_EXECUTOR);
                } else {
                    contactIntent.putStringArrayListExtra("selectedIdList", (ArrayList) ccIds);
                    contactIntent.putParcelableArrayListExtra("selectedUserList", (ArrayList<? extends Parcelable>) ccs);
                    startActivityForResult(contactIntent, REQUEST_SELECT_RECIPIENT);
                }
                break;
            case R.id.view_end_time:
                // Zero is treated as unset, so the picker then starts at the current time.
                if (deadlineMillis == 0L) {
                    showTimePicker(System.currentTimeMillis());
                } else {
                    showTimePicker(deadlineMillis);
                }
                break;
            case R.id.view_remind:
                openRemindActivity();
                break;
        }
    }

    /**
     * Adds one entry per day from January 1 of the current year through December 31 of the next.
     * Each entry gets a label: the "today" string for the current date, otherwise dayFormat filled
     * with month, day and weekday name.
     */
    private void initCalendars() {
        String[] days = context.getResources().getStringArray(R.array.day_of_week);
        java.util.Calendar calendar = java.util.Calendar.getInstance();

        int thisYear = calendar.get(java.util.Calendar.YEAR);
        int thisMonth = calendar.get(java.util.Calendar.MONTH) + 1;
        int thisDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        for (int year = thisYear; year <= thisYear + 1; year++) {
            for (int month = 1; month <= 12; month++) {
                int day = 28;
                // Month lengths follow the Gregorian leap rule. February has 29 days in 2000 but
                // 28 in 2100, which is divisible by 100 but not by 400.
                if (month == 1 || month == 3 || month == 5
                        || month == 7 || month == 8 || month == 10 || month == 12) {
                    day = 31;
                } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                    day = 30;
                } else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    day = 29;
                }

                for (int i = 1; i <= day; i++) {
                    Calendar c = new Calendar();
                    c.setYear(year);
                    c.setMonth(month);
                    c.setDay(i);
                    c.setWeek(FileUtils.getWeek(c));
                    calendars.add(c);
                    if (year == thisYear && thisMonth == month && thisDay == i) {
                        dayLabels.add(getResources().getString(R.string.str_today));
                    } else {
                        // Month and day are passed as unpadded strings. showTimePicker rebuilds
                        // the label from ints with the same dayFormat, so its lookup only matches
                        // if both produce the same text.
                        String monthString = c.getMonth() + "";
                        String dayString = c.getDay() + "";
                        String dateString = String.format(dayFormat, monthString,
                                dayString, days[c.getWeek()]);
                        dayLabels.add(dateString);
                    }
                }
            }
        }
    }

    private void initViews() {
        nameEdit = findViewById(R.id.et_content);
        executorView = findViewById(R.id.view_executor);
        endTimeView = findViewById(R.id.view_end_time);
        remindView = findViewById(R.id.view_remind);
        recipientView = findViewById(R.id.view_recipient);
        attachView = findViewById(R.id.view_attach);
        attachContainer = findViewById(R.id.ll_container);
        // The format strings and remindOptions are loaded before the init*Item calls, which use
        // them. initTimePicker comes last because it needs dayFormat and the empty calendars and
        // dayLabels lists.
        peopleCountFormat = getResources().getString(R.string.people_count);
        attachCountFormat = getResources().getString(R.string.task_attach_count);
        dayFormat = context.getResources().getString(R.string.schedule_day);
        timeFormat = getResources().getString(R.string.task_time);
        remindOptions = getResources().getStringArray(R.array.task_remind_info);
        calendars = new ArrayList<>();
        dayLabels = new ArrayList<>();
        initExecutorItem();
        initDeadlineItem();
        initRemindItem();
        initCcItem();
        initAttachItem();
        initTimePicker();
    }

    private void initAttachItem() {
        SettingItemHolder holder = new SettingItemHolder(attachView);
        // Unlike the other rows, the attachment count is shown in the title text, not the value
        // text.
        holder.titleText.setText(String.format(attachCountFormat, 0));
        holder.iconView.setImageResource(R.mipmap.ic_task_attach_add);
        attachCountText = holder.titleText;
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three attachments
                if (attachContainer.getChildCount() >= 3) {
                    return;
                }

                startActivityForResult(new Intent(context, QDFilesActivity.class), REQUEST_ATTACH);

            }
        });
    }

    private void initCcItem() {
        SettingItemHolder holder = new SettingItemHolder(recipientView);
        holder.titleText.setText(R.string.task_cc);
        ccCountText = holder.valueText;
        ccCountText.setText(String.format(peopleCountFormat, 0));
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    private void initRemindItem() {
        SettingItemHolder holder = new SettingItemHolder(remindView);
        holder.titleText.setText(R.string.task_remind_time);
        remindText = holder.valueText;
        remindText.setText(remindOptions[remindIndex]);
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    private void initDeadlineItem() {
        SettingItemHolder holder = new SettingItemHolder(endTimeView);
        holder.titleText.setText(R.string.task_deadline);
        deadlineText = holder.valueText;
        // The default deadline is tomorrow at 18:00:00.000 local time. For example, at 22:40 on
        // the 5th it becomes the 6th at 18:00.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 18);
        deadlineMillis = calendar.getTimeInMillis();
        deadlineText.setText(String.format(timeFormat, DateUtils.formatMillis(deadlineMillis, "MM-dd HH:mm")));
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    private void initExecutorItem() {
        SettingItemHolder holder = new SettingItemHolder(executorView);
        holder.titleText.setText(R.string.task_executor);
        executorCountText = holder.valueText;
        executorCountText.setText(String.format(peopleCountFormat, 0));
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the day list first, then a three-wheel picker. The day wheel does not wrap, while the
     * hour and minute wheels do. setNPicker makes the wheels independent, so changing the day does
     * not reload the hours.
     */
    private void initTimePicker() {
        initCalendars();
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, timeSelectListener);
        builder.setOutSideColor(0);
        builder.setContentTextSize(15);
        builder.setTextColorCenter(getResources().getColor(R.color.colorTextNormal));
        builder.setTextColorOut(getResources().getColor(R.color.colorTextTitle));
        builder.setLineSpacingMultiplier(2.5f);
        builder.setLabels("", getResources().getString(R.string.str_hour), getResources().getString(R.string.str_minute));
        builder.setCyclic(false, true, true);
        timePicker = builder.build();
        timePicker.setNPicker(dayLabels, DateUtils.getHours(),
                DateUtils.getMinutes());
    }

    /**
     * Passes the deadline and current index to the reminder screen. Its answer comes back as
     * "index" under REQUEST_REMIND_OPTIONS.
     */
    private void openRemindActivity() {
        Intent intent = new Intent(context, QDScheduleRemindActivity.class);
        intent.putExtra("startTime", deadlineMillis);
        intent.putExtra("index", remindIndex);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQUEST_REMIND_OPTIONS);
    }

    /**
     * Preselects the wheels for the given time. The day is found by matching its label in
     * dayLabels, and the minute is rounded up to the next 5-minute step index.
     */
    private void showTimePicker(long millis) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millis);
        int index;
        if (FileUtils.isToday(calendar)) {
            index = dayLabels.indexOf(getResources().getString(R.string.str_today));
        } else {
            int month = calendar.get(java.util.Calendar.MONTH) + 1;
            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK starts at 1 for Sunday, so after subtracting 1, index 0 of day_of_week
            // is Sunday, matching the week values initCalendars uses.
            int week = calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            String[] days = context.getResources().getStringArray(R.array.day_of_week);
            index = dayLabels.indexOf(String.format(dayFormat, month, day, days[week]));
        }
        int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        int minute = calendar.get(java.util.Calendar.MINUTE);
        // Example: minute 17 gives 17/5+1 = 4 (20 minutes), and minute 15 gives 3.
        if (minute % 5 != 0) {
            minute = minute / 5 + 1;
        } else {
            minute = minute / 5;
        }
        timePicker.setSelectOptions(index, hour, minute);
        timePicker.show();
    }

    private void submit() {
        // An empty name is refused before any upload or loading dialog starts.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            QDUtil.showToast(context, R.string.warn_task_name_empty);
            return;
        }
        // uploadIndex is not reset: a retry after a failed upload resumes at the file that failed,
        // so files already uploaded are not added to attachList again.
        getWaitingDialog().showLoading();
        // With no local file left to upload the task is saved at once; otherwise files are
        // uploaded one at a time and saveTask runs after the last succeeds.
        if (filePaths.size() == uploadIndex) {
            saveTask();
        } else {
            // uploadIndex is advanced before the upload starts; the failure branch of
            // uploadHandler steps it back.
            String path = filePaths.get(uploadIndex);
            uploadIndex++;
            uploadFile(path);
        }
    }

    /**
     * Number of filePaths entries, counted from the start, that are already uploaded and appended
     * to attachList.
     */
    private int uploadIndex = 0;

    /**
     * Uploads one file with type "app" and its name. The result is handed to uploadHandler as
     * message 1 for success or 0 for failure.
     */
    private void uploadFile(String filePath) {
        File file = new File(filePath);
        Map<String, String> params = new HashMap<>();
        params.put("type", "app");
        params.put("name", file.getName());
        QDClient.getInstance().getFileManager().uploadFile(file, params, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel file) {
                Map<String, String> attachMap = new HashMap<>();
                attachMap.put("id", file.getGid());
                attachMap.put("name", file.getName());
                attachMap.put("url", file.getUrl());
                attachMap.put("size", String.valueOf(file.getSize()));
                // Uploaded files are appended to attachList after submit starts, so attachList can
                // outgrow the server rows while the container still holds the local rows; the
                // delete listener counts them off with uploadIndex.
                attachList.add(attachMap);
                // The next step runs in uploadHandler, not in this callback. The handler is built
                // with the no-argument constructor while the activity is created, so it dispatches
                // on that thread's looper.
                uploadHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUploading(String fileId, int progress) {
            }

            @Override
            public void onUploadFailed(String desc) {
                uploadHandler.sendEmptyMessage(0);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success the chain continues exactly as in submit: the next local file is
            // uploaded, or saveTask runs once none remain.
            if (msg.what == 1) {
                if (filePaths.size() == uploadIndex) {
                    saveTask();
                } else {
                    String path = filePaths.get(uploadIndex);
                    uploadIndex++;
                    uploadFile(path);
                }
            } else {
                // The failed file is uploaded again on the next submit.
                uploadIndex--;
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };

    /**
     * Assembles the request map and sends it through updateTask when editing or createTask
     * otherwise. The callback hides the loading dialog either way.
     */
    private void saveTask() {
        Map<String, Object> taskMap = new HashMap<>();
        if (TextUtils.isEmpty(parentId)) {
            // Without a parent id, pid is sent as an empty string.
            taskMap.put("pid", "");
        } else {
            taskMap.put("pid", parentId);
        }

        taskMap.put("name", nameEdit.getText().toString());
        taskMap.put("end_time", deadlineMillis / 1000L);
        if (remindIndex == 0) {
            taskMap.put("is_remind", 0);
        } else {
            taskMap.put("is_remind", 1);
            List<Integer> remindList = new ArrayList<>(1);
            // remind_data is a JSON array with one value. For example, remindIndex 4 gives "[30]".
            remindList.add(remindMinutes[remindIndex]);
            taskMap.put("remind_data", QDGson.getGson().toJson(remindList));
        }

        // assign and cc are sent as JSON arrays of id and name objects, and are left out entirely
        // when the list is empty.
        if (executors.size() != 0) {
            List<Map<String, String>> list = new ArrayList<>();
            for (QDContact contact : executors) {
                Map<String, String> executor = new HashMap<>();
                executor.put("id", contact.getId());
                executor.put("name", contact.getName());
                list.add(executor);
            }

            taskMap.put("assign", QDGson.getGson().toJson(list));
        }

        if (ccs.size() != 0) {
            List<Map<String, String>> list = new ArrayList<>();
            for (QDContact contact : ccs) {
                Map<String, String> cc = new HashMap<>();
                cc.put("id", contact.getId());
                cc.put("name", contact.getName());
                list.add(cc);
            }

            taskMap.put("cc", QDGson.getGson().toJson(list));
        }

        // attachs is always sent. It holds the server attachments plus every uploaded local file,
        // and is "[]" when there are none.
        taskMap.put("attachs", QDGson.getGson().toJson(attachList));
        QDResultCallBack<QDTask> callBack = new QDResultCallBack<QDTask>() {
            @Override
            public void onSuccess(QDTask qdTask) {
                getWaitingDialog().hideLoading();
                // The returned task is marked as the user's own when no executor was chosen or the
                // user is among the executors.
                if (executorIds.size() == 0 || executorIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    qdTask.setExecutor(true);
                }
                if (ccIds.contains(QDLoginInfo.getInstance().getUserId())) {
                    qdTask.setCC(true);
                }

                // An edit posts a TaskUpdatedEvent wrapping the task, while a new task is posted
                // as the QDTask itself.
                if (task != null) {
                    EventBus.getDefault().post(new TaskUpdatedEvent(qdTask));
                } else {
                    EventBus.getDefault().post(qdTask);
                }
                finish();
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, msg);
            }
        };
        // Only an update carries the existing task's id.
        if (task != null) {
            taskMap.put("id", task.getId());
            QDClient.getInstance().getWorkManager().updateTask(taskMap, callBack);
        } else {
            QDClient.getInstance().getWorkManager().createTask(taskMap, callBack);
        }
    }


}
