/*
 * Provides the shared logic for a screen that creates a schedule entry, with title, description,
 * start and end, all-day flag, reminder, repeat rule, calendar, color, participants and
 * attachments. onCreate reads the calendar list from the launching intent as JSON, keeps the
 * calendars the signed-in user may write to, and then initViews binds the views and wires every
 * row to onClick. Each row opens a picker: dialog fragments report back through listeners, and
 * activities report back through onActivityResult by request code (100 participants, 103 photo,
 * 104 file, 114 reminder, 115 repeat, 165 duration). Every path writes the same public fields and
 * then calls the matching refresh method, so the labels always follow the fields. Attachments are
 * uploaded before they are shown. buildRequestParams turns the fields into a request map, or
 * returns null after a toast when validation fails.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;
import com.qd.teamwork.fragment.QDScheduleCalendarSelectDialogFragment;
import com.qd.teamwork.fragment.QDScheduleNewColorSelectDialogFragment;
import com.qd.teamwork.fragment.QDScheduleTimeSelectDialogFragment;
import com.qd.teamwork.view.round.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MediaPicker;
import unnamed.MultiClickListener;
import com.yanzhenjie.permission.runtime.Permission;
import unnamed.PermissionUtil;
import unnamed.SettingItemHolder;

/**
 * Create Schedule.
 */
public class QDScheduleNewBaseActivity extends QDBaseActivity implements View.OnClickListener {
    /**
     * Labels for the attach dialog. Index 1 launches the file picker and any other index launches
     * the photo picker, so the order of entries matters.
     */
    public static final String[] PICK_OPTIONS = new String[]{"选择照片", "从手机选择"};
    public View allDayRow;

    public EditText inputTitle;
    public EditText inputDesc;
    public Button saveButton;

    public TextView startDateText;
    public TextView startTimeText;

    public TextView endTitleText;
    public TextView endDateText;
    public TextView endTimeText;
    public TextView countText;

    public TextView calendarText;
    public TextView moreText;
    public TextView repeatText;
    public TextView remindText;
    public ImageView arrowIcon;
    public ImageView colorIcon;
    public ImageView calendarIcon;
    public ImageView scheduleLineIcon;
    public ImageView addPersonIcon;
    public LinearLayout colorRow;

    public View attachRow;
    public View remindRow;
    public View repeatRow;
    public View syncRow;// System schedule sync to system schedule.
    public SwitchCompat allDaySwitch;
    public SwitchCompat syncSwitch;

    public LinearLayout fileContainer;

    public LinearLayout personContainer;

    public boolean isDurationMode = true;//By Duration or Time.
    /**
     * Used by computeEndTime in duration mode. refreshEndText has labels only for 30, 60 and 120,
     * and any other value shows the last label.
     */
    public int durationMinutes = 60;
    /**
     * The meaning depends on isAllDay. In all-day mode -1 is none and 0 to 2 are the preset
     * all-day reminders. In timed mode 0 is none and 1 to 5 run from the start time to one day
     * before. The default 3 belongs to timed mode, and the all-day switch resets the index
     * whenever the mode changes.
     */
    public int remindIndex = 3;

    /**
     * As returned by the repeat screen. buildRequestParams divides values above 999 by 1000,
     * treating them as milliseconds, and sends smaller values unchanged.
     */
    public long repeatEndTime;
    /**
     * 0 means no repeat. Only the value 5 adds rate, interval and data to the request.
     */
    public int repeatType;
    public int repeatRate = 2;
    public int repeatInterval = 1;
    /**
     * Sent only when repeatType is 5 and repeatRate is 2 or 3.
     */
    public List<Integer> repeatData;

    /**
     * Both lists stay null until openContactPicker first runs. The request 100 result handler then
     * clears and refills them in place.
     */
    public List<String> selectedIds;
    public List<QDContact> selectedContacts;
    /**
     * Holds one model per attachment view in fileContainer. addFileView adds to it and the close
     * button removes from it.
     */
    public List<QDFileModel> attachments;

    public boolean isSyncToSystem;
    public boolean isAllDay;
    public String color;
    /**
     * Filled in onCreate with only the writable calendars. calendarIndex indexes into this list,
     * and buildRequestParams and showCalendarSelect read the entry at that index.
     */
    public List<QDScheduleCalendarEntity> calendars;
    public int calendarIndex;

    /**
     * Epoch milliseconds, as passed to Calendar.setTimeInMillis in the refresh methods.
     */
    public long startTime;
    public long endTime;

    /**
     * Turns the all-day row into a switch row. A press resets the reminder index to the new mode's
     * default, because the two modes number reminders differently. It then hides or shows the
     * start time, recomputes the end from the duration, and redraws the end section.
     */
    public final void initAllDayRow() {
        SettingItemHolder itemHolder = new SettingItemHolder(allDayRow);
        itemHolder.titleText.setText(R.string.full_day);
        itemHolder.switchView.setVisibility(View.VISIBLE);
        itemHolder.dividerView.setVisibility(View.INVISIBLE);

        allDaySwitch = itemHolder.switchView;
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Ignores changes that do not come from a user press, so a setChecked call from
                // code leaves the reminder and end time untouched.
                if (!compoundButton.isPressed()) return;
                isAllDay = checked;
                // For example, turning all-day on sets index 1, which the all-day labels show as
                // one day before at 9:00. Turning it off restores 3, the 15-minutes-before label.
                if (isAllDay) {
                    remindIndex = 1;
                } else {
                    remindIndex = 3;
                }
                refreshRemindText();
                refreshStartText();
                // The end is rebuilt from start plus duration even when not in duration mode, so a
                // hand-picked end time is replaced on each toggle.
                endTime = computeEndTime();
                refreshEndText();
            }
        });
    }

    public final void initAttachRow() {
        SettingItemHolder itemHolder = new SettingItemHolder(attachRow);
        itemHolder.titleText.setText(R.string.add_attach);
        itemHolder.dividerView.setVisibility(View.INVISIBLE);
    }

    /**
     * remindText must be assigned before refreshRemindText runs, because that method writes into
     * it.
     */
    public final void initRemindRow() {
        SettingItemHolder itemHolder = new SettingItemHolder(remindRow);
        itemHolder.titleText.setText(R.string.str_remind);
        itemHolder.dividerView.setVisibility(View.VISIBLE);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        remindText = itemHolder.valueText;
        remindText.setTextColor(getColor(R.color.colorTextGray));
        refreshRemindText();
    }

    /**
     * Shows the repeat summary from FileUtils.getRepeatText with a fixed leading phrase removed.
     * The request 115 handler repeats the same logic after the repeat screen returns.
     */
    public final void initRepeatRow() {
        SettingItemHolder itemHolder = new SettingItemHolder(repeatRow);
        itemHolder.titleText.setText(R.string.str_repeat);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.dividerView.setVisibility(View.INVISIBLE);
        repeatText = itemHolder.valueText;
        repeatText.setTextColor(getColor(R.color.colorTextGray));
        if (repeatType == 0) {
            repeatText.setText("不重复");
        } else {
            repeatText.setText(FileUtils.getRepeatText(context, repeatType, startTime, repeatEndTime, repeatRate, repeatInterval, repeatData).replace("该日程将于", ""));
        }
    }

    /**
     * The switch only updates isSyncToSystem on a user press. initViews hides this row right after
     * setting it up.
     */
    public final void initSyncRow() {
        SettingItemHolder itemHolder = new SettingItemHolder(syncRow);
        itemHolder.titleText.setText("同步到系统日历");
        itemHolder.switchView.setVisibility(View.VISIBLE);
        itemHolder.dividerView.setVisibility(View.INVISIBLE);
        syncSwitch = itemHolder.switchView;
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!compoundButton.isPressed()) return;
                isSyncToSystem = checked;
            }
        });
    }

    /**
     * Chooses the label from the current mode and index. For example, timed index 4 shows the
     * one-hour label. An index outside the mode's range leaves the previous text in place.
     */
    public void refreshRemindText() {
        if (isAllDay) {
            if (remindIndex == -1) {
                remindText.setText("无");
            } else if (remindIndex == 0) {
                remindText.setText("当前(9:00)");
            } else if (remindIndex == 1) {
                remindText.setText("1天前(9:00)");
            } else if (remindIndex == 2) {
                remindText.setText("2天前(9:00)");
            }
        } else {
            if (remindIndex == 0) {
                remindText.setText("无");
            } else if (remindIndex == 1) {
                remindText.setText("日程开始时");
            } else if (remindIndex == 2) {
                remindText.setText("5分钟前");
            } else if (remindIndex == 3) {
                remindText.setText("15分钟前");
            } else if (remindIndex == 4) {
                remindText.setText("1小时前");
            } else if (remindIndex == 5) {
                remindText.setText("1天前");
            }
        }
    }

    /**
     * Builds the date line from DateUtils.formatWithYear, which is given a pattern without a year
     * and one with a year, plus the weekday name and the day info text. In all-day mode the time
     * view is hidden but its text is still refreshed, so it is current when the mode switches
     * back.
     */
    public void refreshStartText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        String startText = DateUtils.formatWithYear(startTime, "MM月dd日", "yyyy年MM月dd日") + " " + FileUtils.getWeekDayName(context, weekDay) + " " + FileUtils.formatDayInfo(startTime);
        if (isAllDay) {
            startTimeText.setVisibility(View.GONE);
        } else {
            startTimeText.setVisibility(View.VISIBLE);
        }
        startDateText.setText(startText);
        startTimeText.setText(DateUtils.format(startTime, "HH:mm"));
    }

    /**
     * Has three layouts. All-day shows only the end date. Duration mode hides the date and shows
     * the duration in place of a time. Any other case shows both the end date and the end time.
     * The date text is set in every case so it is ready when it becomes visible.
     */
    public void refreshEndText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        String endText = DateUtils.formatWithYear(endTime, "MM月dd日", "yyyy年MM月dd日") + " " + FileUtils.getWeekDayName(context, weekDay) + " " + FileUtils.formatDayInfo(endTime);
        if (isAllDay) {
            endDateText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.GONE);
            endTitleText.setText(R.string.str_end);
        } else {
            endTimeText.setVisibility(View.VISIBLE);
            if (isDurationMode) {
                endDateText.setVisibility(View.GONE);
                endTitleText.setText(R.string.str_duration);
                // For example, a duration of 90 falls through to the last label.
                if (durationMinutes == 30) {
                    endTimeText.setText("30分钟");
                } else if (durationMinutes == 60) {
                    endTimeText.setText("1小时");
                } else if (durationMinutes == 120) {
                    endTimeText.setText("2小时");
                } else {
                    endTimeText.setText("3小时");
                }
            } else {
                endDateText.setVisibility(View.VISIBLE);
                endTitleText.setText(R.string.str_end);
                endTimeText.setText(DateUtils.format(endTime, "HH:mm"));
            }
        }
        endDateText.setText(endText);
        // Turns the end red whenever it is before the start. buildRequestParams rejects the same
        // condition.
        if (endTime < startTime) {
            endTimeText.setTextColor(getColor(R.color.colorTextRed));
            endDateText.setTextColor(getColor(R.color.colorTextRed));
        } else {
            endTimeText.setTextColor(getColor(R.color.colorTextNormal));
            endDateText.setTextColor(getColor(R.color.colorTextNormal));
        }
    }

    /**
     * The suffix keeps its dot and the comparison is case-sensitive. For "a.b.JPG" the suffix is
     * ".JPG", which matches only if IMAGE_EXTENSIONS holds exactly that string. A name without a
     * dot returns false.
     */
    public final boolean isImageFile(String name) {
        if (name.contains(".")) {
            int start = name.lastIndexOf(".");
            String suffix = name.substring(start);
            List<String> suffixs = Arrays.asList(QDSelfFileActivity.IMAGE_EXTENSIONS);
            if (suffixs.contains(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, 60 minutes gives startTime + 60 * 60 * 1000L = startTime + 3,600,000 ms. The L
     * suffix makes the final multiplication long.
     */
    public long computeEndTime() {
        return startTime + durationMinutes * 60 * 1000L;
    }

    /**
     * Returns null after showing a toast when the title is empty or the end is before the start,
     * so callers must check for null. Every time is sent in seconds, and the attach and users keys
     * are always present.
     */
    public Map<String, Object> buildRequestParams() {
        String title = inputTitle.getText().toString();

        if (TextUtils.isEmpty(title)) {
            QDUtil.showToast(context, "请先填写日程、活动主题");
            return null;
        }
        if (endTime < startTime) {
            QDUtil.showToast(context, "日程结束时间不能小于开始时间");
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("subject", title);
        params.put("all_day", isAllDay ? 1 : 0);
        // Reads the calendar at calendarIndex, so calendars must hold an entry at that index when
        // this runs.
        params.put("calendar_id", calendars.get(calendarIndex).getGid());
        params.put("intro", inputDesc.getText().toString());
        params.put("color", color);
        params.put("is_sync", isSyncToSystem ? 1 : 0);
        // In all-day mode the range is widened to whole days in the device time zone. For example,
        // a start at 14:30 on a day is sent as 00:00:00 of that day, and the end day is sent as
        // 23:59:59. Dividing by 1000 drops the leftover milliseconds.
        if (isAllDay) {
            Calendar temp = Calendar.getInstance();
            temp.setTimeInMillis(startTime);
            temp.set(Calendar.HOUR_OF_DAY, 0);
            temp.set(Calendar.MINUTE, 0);
            temp.set(Calendar.SECOND, 0);
            params.put("start_time", temp.getTimeInMillis() / 1000);

            temp.setTimeInMillis(endTime);
            temp.set(Calendar.HOUR_OF_DAY, 23);
            temp.set(Calendar.MINUTE, 59);
            temp.set(Calendar.SECOND, 59);
            params.put("end_time", temp.getTimeInMillis() / 1000);
            // For all-day reminders, index 0 to 2 is sent directly as remind_time_unit and no
            // remind_time is added. Index -1 sends only is_remind 0.
            params.put("is_remind", remindIndex == -1 ? 0 : 1);
            if (remindIndex != -1) {
                params.put("remind_time_unit", remindIndex);
            }
        } else {
            // Timed values are sent as-is, truncated to whole seconds.
            params.put("start_time", startTime / 1000);
            params.put("end_time", endTime / 1000);
            // Maps the timed index as follows: 1 sends remind_time 0 with no unit, 2 sends 5 with
            // unit 0, 3 sends 15 with unit 0, 4 sends 1 with unit 1, and 5 sends 1 with unit 2.
            // Index 0 sends only is_remind 0.
            params.put("is_remind", remindIndex == 0 ? 0 : 1);
            if (remindIndex == 1) {
                params.put("remind_time", 0);
            } else if (remindIndex == 2) {
                params.put("remind_time", 5);
                params.put("remind_time_unit", 0);
            } else if (remindIndex == 3) {
                params.put("remind_time", 15);
                params.put("remind_time_unit", 0);
            } else if (remindIndex == 4) {
                params.put("remind_time", 1);
                params.put("remind_time_unit", 1);
            } else if (remindIndex == 5) {
                params.put("remind_time", 1);
                params.put("remind_time_unit", 2);
            }
        }
        params.put("repeat_type", repeatType);
        if (repeatType == 5) {
            params.put("repeat_rate", repeatRate);
            params.put("repeat_interval", repeatInterval);
            if (repeatRate == 2 || repeatRate == 3) {
                params.put("repeat_data", repeatData);
            }
        }
        if (repeatType != 0) {
            // For example, 1700000000000 is sent as 1700000000, while 0 stays 0.
            if (repeatEndTime > 999) {
                params.put("repeat_end_time", repeatEndTime / 1000);
            } else {
                params.put("repeat_end_time", repeatEndTime);
            }
        }
        // Each attachment is sent as name, size and url taken from its uploaded model. An empty
        // list is sent when there are none.
        if (attachments != null && attachments.size() > 0) {
            List<Map<String, Object>> attach = new ArrayList<>();
            for (QDFileModel c : attachments) {
                Map<String, Object> param = new HashMap<>();
                param.put("name", c.getName());
                param.put("size", c.getSize());
                param.put("url", c.getUrl());
                attach.add(param);
            }
            params.put("attach", attach);
        } else {
            List<Map<String, Object>> attach = new ArrayList<>();
            params.put("attach", attach);
        }

        // Only contact ids are sent. The signed-in user is included only if they are still in the
        // selection.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            List<String> users = new ArrayList<>();
            for (QDContact c : selectedContacts) {
                users.add(c.getId());
            }
            params.put("users", users);
        } else {
            List<String> users = new ArrayList<>();
            params.put("users", users);
        }
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles each request code by updating the fields and then calling the matching refresh
        // method. Apart from request 103, results count only with RESULT_OK and a non-null intent.
        super.onActivityResult(requestCode, resultCode, data);
        // Request 103 is checked apart from the data null test because the photo picker delivers
        // its result through MediaPicker.selectedPhotos, not the intent.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Takes the first photo only, since openPhotoPicker asks for a limit of 1.
            String filePath = MediaPicker.selectedPhotos.get(0).getPath();
            uploadAttachment(filePath);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 104) {
                String path = data.getStringExtra("filePath");
                uploadAttachment(path);
            } else if (requestCode == 100) {//Add Persons.
                ArrayList<String> ids = data.getStringArrayListExtra("selectedIdList");
                ArrayList<QDContact> users = data.getParcelableArrayListExtra("selectedUserList");
                // Clears and refills the existing lists in place, so other references to them stay
                // valid. The lists already exist because openContactPicker created them before
                // launching this request.
                selectedIds.clear();
                selectedContacts.clear();
                selectedContacts.addAll(users);
                selectedIds.addAll(ids);
                refreshPersons();
            } else if (requestCode == 114) {
                // The reminder screen counts all-day options from 0, while this class counts from
                // -1. onClick adds 1 on the way out and this line subtracts 1 on the way back. For
                // example, a returned 2 becomes index 1.
                if (isAllDay) {
                    remindIndex = data.getIntExtra("index", 2) - 1;
                } else {
                    remindIndex = data.getIntExtra("index", 3);
                }
                refreshRemindText();
            } else if (requestCode == 115) {//Repeat
                // Every repeat field is replaced, and a missing extra falls back to its default.
                repeatType = data.getIntExtra("repeatType", 0);
                repeatEndTime = data.getLongExtra("repeatEndTime", 0);
                repeatRate = data.getIntExtra("repeatRate", 1);
                repeatInterval = data.getIntExtra("repeatInterval", 1);
                repeatData = data.getIntegerArrayListExtra("repeatData");

                if (repeatType == 0) {
                    repeatText.setText("不重复");
                } else {
                    repeatText.setText(FileUtils.getRepeatText(context, repeatType, startTime, repeatEndTime, repeatRate, repeatInterval, repeatData).replace("该日程将于", ""));
                }
            } else if (requestCode == 165) {
                int duration = data.getIntExtra("duration", 60);
                // A duration of -1 switches to explicit end time mode: the end section is redrawn
                // without the duration and the end time picker opens at once. Any other value is
                // stored and the end is recomputed from it.
                if (duration == -1) {
                    isDurationMode = false;
                    refreshEndText();
                    showTimePicker(1, false);
                } else {
                    durationMinutes = duration;
                    endTime = computeEndTime();
                    refreshEndText();
                }
            }
        }
    }

    /**
     * With no participants, only the add icon is shown. Otherwise the label shows the single name
     * or a formatted count, and at most the first three avatars are drawn.
     */
    public void refreshPersons() {
        if (selectedContacts.size() == 0) {
            personContainer.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            addPersonIcon.setVisibility(View.VISIBLE);
        } else {
            personContainer.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
            addPersonIcon.setVisibility(View.GONE);

            if (selectedContacts.size() == 1) {
                countText.setText(selectedContacts.get(0).getName());
            } else {
                countText.setText(getString(R.string.person_count, String.valueOf(selectedContacts.size())));
            }
            //refreshLayouts.
            personContainer.removeAllViews();
            int size = selectedContacts.size() > 3 ? 3 : selectedContacts.size();
            for (int i = 0; i < size; i++) {
                personContainer.addView(createAvatarView(selectedContacts.get(i)));
            }
        }
    }

    /**
     * Builds a 28dp square avatar with 6dp corners and a 4dp end margin. The margin is set on the
     * same params object after setLayoutParams, which is why it still takes effect.
     */
    public final View createAvatarView(QDContact contact) {
        RoundedImageView imageView = new RoundedImageView(context);
        int width = FileUtils.dp2px(context, 28);
        int height = FileUtils.dp2px(context, 28);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        imageView.setCornerRadius(FileUtils.dp2px(context, 6));
        imageView.setLayoutParams(params);

        params.setMarginEnd(FileUtils.dp2px(context, 4));
        ImageLoader.getInstance().loadAvatar(context, contact.getId(), contact.getName(), contact.getIcon(), imageView);
        return imageView;
    }

    /**
     * An empty path marks an attachment that exists only remotely, so its preview and opening go
     * through its URL.
     */
    public void addFile(QDFileModel model) {
        addFileView("", model);
    }

    /**
     * A non-empty path is the local file that was just uploaded, and it is used for both the
     * thumbnail and opening. The model is recorded in attachments before its view is added, and
     * the close button removes both.
     */
    public final void addFileView(String path, QDFileModel model) {
        attachments.add(model);
        String name = model.getName();
        View v = LayoutInflater.from(context).inflate(R.layout.item_schedule_file, null);
        TextView fileNameText = v.findViewById(R.id.tv_name);
        ImageView iconImage = v.findViewById(R.id.iv_icon);
        fileNameText.setText(name);
        if (isImageFile(name)) {
            if (TextUtils.isEmpty(path)) {
                ImageLoader.getInstance().loadUrl(context, model.getUrl(), iconImage);
            } else {
                ImageLoader.getInstance().loadFile(context, path, iconImage);
            }
        } else {
            ImageLoader.getInstance().loadResource(context, R.drawable.ic_schedule_file, iconImage);
        }
        fileContainer.addView(v);
        // Hides the attach row once five attachment views are present. Removing any one of them
        // shows the row again.
        if (fileContainer.getChildCount() == 5) {
            attachRow.setVisibility(View.GONE);
        }
        v.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // A remote-only attachment is opened through the download path, and a local one is
                // opened directly.
                if (TextUtils.isEmpty(path)) {
                    openAttachmentFor(QDScheduleNewBaseActivity.this, model.getUrl(), name);
                } else {
                    FileUtils.openFile(context, path);
                }
            }
        });
        v.findViewById(R.id.iv_close).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                fileContainer.removeView(v);
                attachments.remove(model);
                attachRow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps the attachment to a file in the download directory named after it. A file that is
     * already there opens without a new download. Otherwise the file is downloaded behind the
     * waiting dialog, which is hidden on both success and failure.
     */
    public final void openAttachment(String url, String name) {
        String localPath = FilePaths.downloadDir + name;
        File file = new File(localPath);
        // Names that would resolve outside the download directory are refused with the same toast
        // as a failed download.
        if (!isInDownloadDir(file)) {
            QDUtil.showToast(context, R.string.file_download_failed);
            return;
        }
        if (file.exists()) {
            FileUtils.openFile(context, localPath);
        } else {
            getWaitingDialog().showLoading();
            QDClient.getInstance().getFileManager().downloadFile(localPath, FileUtils.getDownloadUrl(url), new QDFileDownLoadCallBack() {
                @Override
                public void onDownLoading(int progress) {

                }

                @Override
                public void onDownLoadSuccess(String filePath) {
                    getWaitingDialog().hideLoading();
                    FileUtils.openFile(context, filePath);
                }

                @Override
                public void onDownLoadFailed(String errorMsg) {
                    getWaitingDialog().hideLoading();
                    QDUtil.showToast(context, R.string.file_download_failed);
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The trailing
     * separator stops a sibling such as "downloads2" from matching the prefix "downloads". For
     * example, a name of "../x" resolves to the parent directory and returns false. A failure to
     * resolve returns false as well.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(FilePaths.downloadDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The storage permission is checked before any picker opens. When it is refused, the
     * permission dialog uses request code 147 for the file option and 149 for the photo option.
     */
    public final void showAttachDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(PICK_OPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.checkStoragePermission(context, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        if (which == 1) {
                            launchFilePicker(QDScheduleNewBaseActivity.this);
                        } else {
                            launchPhotoPicker(QDScheduleNewBaseActivity.this);
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (which == 1) {
                            PermissionUtil.showPermissionDialog(context, 147, "文件存储", Permission.Group.STORAGE);
                        } else {
                            PermissionUtil.showPermissionDialog(context, 149, "文件存储", Permission.Group.STORAGE);
                        }
                    }
                });
            }
        });
        builder.create().show();
    }

    public final void openFilePicker() {
        // The result arrives as request 104, with the chosen path in the "filePath" extra.
        startActivityForResult(new Intent(context, QDFilesActivity.class), 104);
    }

    public final void openPhotoPicker() {
        Intent intent = new Intent(context, QDPhotosActivity.class);
        intent.putExtra("limit", 1);
        intent.putExtra("isOnlyImg", true);
        // The result arrives as request 103 and is read from MediaPicker rather than from the
        // intent.
        startActivityForResult(intent, 103);
    }

    /**
     * In all-day mode the picker always gets time mode 0 and the all-day flag 1, whatever mode the
     * caller asks for. When a new start is picked in duration mode the end moves with it, and the
     * end section is always redrawn because its red marking depends on both times.
     */
    public final void showTimePicker(int timeMode, boolean isStart) {
        QDScheduleTimeSelectDialogFragment f = QDScheduleTimeSelectDialogFragment.newInstance(isStart ? startTime : endTime, isAllDay ? 0 : timeMode, isAllDay ? 1 : 0);
        f.setOnTimeSelectListener(new QDScheduleTimeSelectDialogFragment.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(long timeInMillis) {
                if (isStart) {
                    startTime = timeInMillis;
                    refreshStartText();
                    if (isDurationMode) {
                        endTime = computeEndTime();
                    }
                    refreshEndText();
                } else {
                    endTime = timeInMillis;
                    refreshEndText();
                }
            }
        });
        f.showNow(getSupportFragmentManager(), "QDScheduleTimeSelectDialogFragment");
    }

    public final void showCalendarSelect() {
        // Preselects the current calendar by its gid. On selection the index, the color swatch and
        // the name are updated together. Color.parseColor throws on a color string it cannot
        // parse.
        QDScheduleCalendarSelectDialogFragment f = QDScheduleCalendarSelectDialogFragment.newInstance(calendars.get(calendarIndex).getGid());
        f.setCalendars(calendars);
        f.setListener(new QDScheduleCalendarSelectDialogFragment.OnCalendarSelectListener() {
            @Override
            public void onSelected(int pos, String calendarId) {
                calendarIndex = pos;
                calendarIcon.setImageDrawable(new ColorDrawable(Color.parseColor(calendars.get(calendarIndex).getColor())));
                calendarText.setText(calendars.get(calendarIndex).getName());
            }
        });
        f.showNow(getSupportFragmentManager(), "QDScheduleCalendarSelectDialogFragment");
    }

    public final void showColorSelect() {
        // Opens with the current color selected. The chosen string is stored and parsed into the
        // swatch.
        QDScheduleNewColorSelectDialogFragment f = QDScheduleNewColorSelectDialogFragment.newInstance(color);
        f.setListener(new QDScheduleNewColorSelectDialogFragment.OnColorSelectListener() {
            @Override
            public void onSelected(String mColor) {
                color = mColor;
                colorIcon.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
            }
        });
        f.showNow(getSupportFragmentManager(), "QDScheduleNewColorSelectDialogFragment");
    }

    /**
     * The first time, the selection screen is given the signed-in user, with type 5, as the
     * preselection, and both lists start empty. The user is added to them only when the result
     * returns. Later calls pass the current lists, whose casts hold because every assignment to
     * them here produces an ArrayList.
     */
    public final void openContactPicker() {
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
            selectedContacts = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>(1);
            ArrayList<QDContact> users = new ArrayList<>(1);
            QDContact u = new QDContact();
            u.setId(QDLoginInfo.getInstance().getUserId());
            u.setName(QDLoginInfo.getInstance().getUserName());
            u.setIcon(QDLoginInfo.getInstance().getUserIcon());
            u.setType(5);
            users.add(u);
            ids.add(QDLoginInfo.getInstance().getUserId());
            intent.putStringArrayListExtra("selectedIdList", ids);
            intent.putParcelableArrayListExtra("selectedUserList", users);
        } else {
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) selectedContacts);
        }
        startActivityForResult(intent, 100);
    }

    public final void openRepeatSettings() {
        // Sends the current repeat rule and start time, and the result returns as request 115.
        Intent intent = new Intent(context, QDScheduleNewRepeatActivity.class);
        intent.putExtra("repeatType", repeatType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("repeatEndTime", repeatEndTime);
        intent.putExtra("repeatRate", repeatRate);
        intent.putExtra("repeatInterval", repeatInterval);
        intent.putIntegerArrayListExtra("repeatData", (ArrayList<Integer>) repeatData);
        startActivityForResult(intent, 115);
    }

    /**
     * Uploads the file with type "app" and its own name. On success the local path and the
     * returned model go to addFileView, so the attachment appears only after the server accepts
     * it. On failure the server message is shown as a toast.
     */
    public final void uploadAttachment(String path) {
        File file = new File(path);
        Map<String, String> types = new HashMap<>();
        types.put("type", "app");
        types.put("name", file.getName());
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFileManager().uploadFile(file, types, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploading(String s, int i) {

            }

            @Override
            public void onUploadSuccess(QDFileModel qdFileModel) {
                getWaitingDialog().hideLoading();
                onFileUploaded(QDScheduleNewBaseActivity.this, path, qdFileModel);
            }

            @Override
            public void onUploadFailed(String s) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, s);
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout. The row
     * holders are built after every view is bound, and the remind row needs remindText set before
     * its first refresh.
     */
    public final void initViews() {
        startDateText = findViewById(R.id.tv_start_date);
        startTimeText = findViewById(R.id.tv_start_time);

        endTitleText = findViewById(R.id.tv_end_title);
        endDateText = findViewById(R.id.tv_end_date);
        endTimeText = findViewById(R.id.tv_end_time);

        countText = findViewById(R.id.tv_count);
        calendarText = findViewById(R.id.tv_calendar);
        moreText = findViewById(R.id.tv_more);
        personContainer = findViewById(R.id.layout_container);
        fileContainer = findViewById(R.id.layout_file_container);
        colorRow = findViewById(R.id.layout_color);

        addPersonIcon = findViewById(R.id.iv_add);
        arrowIcon = findViewById(R.id.iv_arrow);
        scheduleLineIcon = findViewById(R.id.iv_schedule_line);
        colorIcon = findViewById(R.id.iv_color);
        calendarIcon = findViewById(R.id.iv_calendar);

        allDayRow = findViewById(R.id.view_all_day);
        attachRow = findViewById(R.id.view_attach);
        remindRow = findViewById(R.id.view_remind);
        repeatRow = findViewById(R.id.view_repeat);
        syncRow = findViewById(R.id.view_sync_system);

        saveButton = findViewById(R.id.btn_save);
        inputTitle = findViewById(R.id.et_input);
        inputDesc = findViewById(R.id.et_desc);

        initAllDayRow();
        initAttachRow();
        initRemindRow();
        initRepeatRow();
        initSyncRow();
        // The sync row stays hidden even though its switch is wired.
        syncRow.setVisibility(View.GONE);

        startDateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        findViewById(R.id.layout_person).setOnClickListener(this);
        findViewById(R.id.view_calendar).setOnClickListener(this);
        attachRow.setOnClickListener(this);
        moreText.setOnClickListener(this);
        remindRow.setOnClickListener(this);
        repeatRow.setOnClickListener(this);
        colorRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The date view opens the picker in mode 0 and the time view opens it in mode 1.
        if (view.getId() == R.id.tv_start_time || view.getId() == R.id.tv_start_date) {
            showTimePicker(view.getId() == R.id.tv_start_time ? 1 : 0, true);
        } else if (view.getId() == R.id.tv_end_time) {
            // In duration mode, tapping the end time opens the duration screen (request 165)
            // instead of a time picker.
            if (isDurationMode) {
                Intent intent = new Intent(context, QDScheduleNewDurationActivity.class);
                intent.putExtra("duration", durationMinutes);
                startActivityForResult(intent, 165);
            } else {
                showTimePicker(1, false);
            }
        } else if (view.getId() == R.id.tv_end_date) {
            showTimePicker(0, false);
        } else if (view.getId() == R.id.layout_person) {
            openContactPicker();
        } else if (view.getId() == R.id.view_attach) {
            showAttachDialog();
        } else if (view.getId() == R.id.tv_more) {
            // Reveals the repeat and reminder rows. The "more" link hides itself, so this happens
            // once per screen.
            moreText.setVisibility(View.GONE);
            scheduleLineIcon.setVisibility(View.VISIBLE);
            repeatRow.setVisibility(View.VISIBLE);
            remindRow.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.view_remind) {
            Intent intent = new Intent(context, QDScheduleNewRemindActivity.class);
            // Shifts the all-day index up by one so it starts at 0 for the reminder screen. The
            // request 114 handler reverses the shift.
            intent.putExtra("index", isAllDay ? remindIndex + 1 : remindIndex);
            intent.putExtra("isFullDay", isAllDay);
            startActivityForResult(intent, 114);
        } else if (view.getId() == R.id.view_repeat) {
            openRepeatSettings();
        } else if (view.getId() == R.id.view_calendar) {
            showCalendarSelect();
        } else if (view.getId() == R.id.layout_color) {
            showColorSelect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists are created before initViews, so every later handler finds them non-null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_create);
        initTitleView();
        viewTitle.setBackgroundColor(0xffffffff);
        attachments = new ArrayList<>();
        repeatData = new ArrayList<>();
        calendars = new ArrayList<>();
        String ownerCalendars = getIntent().getStringExtra("ownerCalendarList");
        // The calendar list comes from the "ownerCalendarList" extra as JSON.
        List<QDScheduleCalendarEntity> calendars2 = QDGson.getGson().fromJson(ownerCalendars, new TypeToken<List<QDScheduleCalendarEntity>>() {
        }.getType());
        for (QDScheduleCalendarEntity c : calendars2) {
            // Keeps a calendar the signed-in user created, or one that lists the user with a
            // nonzero type. Ids are compared case-insensitively, and the break stops a calendar
            // from being added twice.
            if (c.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                calendars.add(c);
            } else {
                List<QDScheduleCalendarEntity.UserBean> users = c.getUsers();
                for (QDScheduleCalendarEntity.UserBean u : users) {
                    if (u.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId()) && u.getType() != 0) {
                        calendars.add(c);
                        break;
                    }
                }
            }
        }
        initViews();
    }

    /**
     * Each static helper only forwards to the matching instance method. Callbacks call these
     * helpers with the enclosing activity as the instance.
     */
    public static void launchFilePicker(QDScheduleNewBaseActivity instance) {
        instance.openFilePicker();
    }

    public static void launchPhotoPicker(QDScheduleNewBaseActivity instance) {
        instance.openPhotoPicker();
    }

    public static void onFileUploaded(QDScheduleNewBaseActivity instance, String path, QDFileModel model) {
        instance.addFileView(path, model);
    }

    public static void openAttachmentFor(QDScheduleNewBaseActivity instance, String url, String name) {
        instance.openAttachment(url, name);
    }
}
