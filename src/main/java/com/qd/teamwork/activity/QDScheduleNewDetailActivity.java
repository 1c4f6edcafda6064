/*
 * Shows one schedule's details, and lets the user open its creator, participants, group chat and
 * attachments, or edit and delete it. onCreate fetches the schedule JSON by the scheduleId extra.
 * It then takes the owner calendar list from the ownerCalendarList extra or from a second request,
 * and only after that does bindData fill every section. Both raw JSON strings are kept and passed
 * on to the edit screen. The title-bar more button opens a popup whose edit and delete choices
 * either act at once or go through one shared bottom menu, with pendingAction recording which of
 * the two the menu serves. Deleting calls the server, posts a ScheduleEvent and closes the screen;
 * a successful edit result also closes it.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;
import com.qd.teamwork.entity.ScheduleDetailEntity;
import com.qd.teamwork.view.QDWarnDialog;
import com.qd.teamwork.view.round.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.BottomMenuDialog;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import unnamed.CalendarHelper;
import unnamed.DateUtils;
import com.google.gson.JsonObject;
import unnamed.ScheduleEvent;

/**
 * Detail screen for a single schedule; it implements View.OnClickListener itself, so the creator
 * row, cc row, chat row and title more button all route through onClick.
 */
public class QDScheduleNewDetailActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView titleView;
    public TextView timeView;
    public TextView repeatView;
    public ImageView creatorAvatarView;
    public TextView creatorNameView;
    public TextView memberCountView;
    public ImageView colorView;
    public TextView calendarNameView;
    public TextView remindView;
    public LinearLayout memberContainer;
    public LinearLayout chatLayout;
    public LinearLayout ccLayout;
    public LinearLayout descLayout;
    public TextView descView;
    public LinearLayout attachContainer;
    public ConstraintLayout attachLayout;

    /**
     * Parsed schedule, null until fetchSchedule succeeds; nearly every bind and action method
     * dereferences it.
     */
    public ScheduleDetailEntity schedule;

    /**
     * Raw schedule JSON exactly as returned by the server, forwarded as the "info" extra to the
     * edit screen.
     */
    public String scheduleInfo;

    public int pendingAction; // 0:编辑,1:删除

    /**
     * One menu instance reused for both the edit and the delete choices; its title and items are
     * reset on each show, and the click handler reads pendingAction to decide what the chosen
     * index means.
     */
    public BottomMenuDialog bottomMenu;

    /**
     * JSON array of the user's own calendars, taken either from the intent or from the ownCalendar
     * field of the calendar list response.
     */
    public String calendarListJson;

    /**
     * Calendar whose gid matches the schedule's calendarId; it stays null when none matches, and
     * that hides the more menu.
     */
    public QDScheduleCalendarEntity calendarEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_new_detail);
        initTitleView();
        tvTitleBack.setText("");
        viewTitle.setBackgroundColor(Color.WHITE);
        ivTitleFunc.setVisibility(View.VISIBLE);
        ivTitleFunc.setImageResource(R.mipmap.ic_title_more);
        ivTitleFunc.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));

        initViews();
        // The waiting dialog opened here stays up across the calendar-list request too and is only
        // dismissed once data is bound or an error closes the screen.
        fetchSchedule(getIntent().getStringExtra("scheduleId"));
        initBottomDialog();

        // Confirm handler for the simple delete path in showMoreMenu: a non-repeating schedule is
        // deleted with action 0, and any other is deleted with 3, the same code the bottom menu
        // yields for its third item.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                if (schedule.getRepeatType() == 0) {
                    deleteSchedule(0);
                } else {
                    deleteSchedule(3);
                }
            }
        });
    }

    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder dialogBuilder = new BottomMenuDialog.BottomDialogBuilder();
        dialogBuilder.setContext(QDScheduleNewDetailActivity.this.context);
        dialogBuilder.setCancelable(true);
        // The chosen index is shifted by one, so edit menu items give type 1 or 2 and delete menu
        // items give action 1, 2 or 3; the direct edit path uses 0 and 3 instead.
        dialogBuilder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String text, int index) {
                if (pendingAction == 0) {
                    Intent editIntent = new Intent(context, QDScheduleNewEditActivity.class);
                    editIntent.putExtra("info", scheduleInfo);
                    editIntent.putExtra("type", index + 1);
                    editIntent.putExtra("ownerCalendarList", calendarListJson);
                    // Request code 119 is the one onActivityResult checks to close this screen
                    // after a successful edit.
                    startActivityForResult(editIntent, 119);
                } else {
                    deleteSchedule(index + 1);
                }
            }
        });
        bottomMenu = dialogBuilder.create();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        repeatView = findViewById(R.id.tv_repeat);
        creatorNameView = findViewById(R.id.tv_creator);
        memberCountView = findViewById(R.id.tv_info);
        calendarNameView = findViewById(R.id.tv_calendar);
        remindView = findViewById(R.id.tv_remind);
        creatorAvatarView = findViewById(R.id.iv_creator);
        colorView = findViewById(R.id.iv_color);
        memberContainer = findViewById(R.id.layout_container);
        chatLayout = findViewById(R.id.layout_chat);
        ccLayout = findViewById(R.id.layout_cc);
        attachLayout = findViewById(R.id.layout_attach);
        attachContainer = findViewById(R.id.layout_attach_container);
        descLayout = findViewById(R.id.layout_desc);
        descView = findViewById(R.id.tv_desc);

        // The creator row is only listened to, not kept in a field, because onClick identifies it
        // by its id.
        findViewById(R.id.layout_creator).setOnClickListener(this);
        ccLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        ivTitleFunc.setOnClickListener(this);
    }

    public final void fetchSchedule(String scheduleId) {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().getScheduleNewDetail(scheduleId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                QDScheduleNewDetailActivity.this.scheduleInfo = data;
                QDScheduleNewDetailActivity.this.schedule = QDGson.getGson().fromJson(data, ScheduleDetailEntity.class);

                // When the caller already supplied the calendar list, the second network call is
                // skipped and data is bound at once.
                if (!getIntent().hasExtra("ownerCalendarList")) {
                    fetchCalendarList();
                } else {
                    getWaitingDialog().dismissDialog();
                    calendarListJson = getIntent().getStringExtra("ownerCalendarList");
                    bindData();
                }
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
                // A failed load leaves nothing to show, so the screen closes after the toast.
                finish();
            }
        });
    }

    public final void fetchCalendarList() {
        QDClient.getInstance().getWorkManager().getCalendarList(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                getWaitingDialog().dismissDialog();
                JsonObject result = QDGson.getGson().fromJson(data, JsonObject.class);
                // Only the ownCalendar array is kept, serialized back to a string so it has the
                // same shape as the intent extra and can be parsed by bindData either way.
                calendarListJson = result.get("ownCalendar").getAsJsonArray().toString();
                bindData();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
                finish();
            }
        });
    }

    /**
     * Runs once after both JSON sources are ready; it resolves the schedule's calendar, decides
     * whether the more menu stays visible, and fills the header before delegating to the section
     * binders.
     */
    public final void bindData() {
        List<QDScheduleCalendarEntity> calendars = QDGson.getGson().fromJson(calendarListJson,
                new TypeToken<List<QDScheduleCalendarEntity>>() {}.getType());
        // No break, so if several calendars share the gid, the last one wins.
        for (QDScheduleCalendarEntity entity : calendars) {
            if (entity.getGid().equalsIgnoreCase(schedule.getCalendarId())) {
                calendarEntity = entity;
            }
        }
        // the more menu is only shown to users allowed to change this schedule
        if (calendarEntity == null) {
            ivTitleFunc.setVisibility(View.GONE);
        } else if (!calendarEntity.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            // Stays 0 when the current user is not in the calendar's user list, which hides the
            // menu.
            int userType = 0;
            for (QDScheduleCalendarEntity.UserBean bean : calendarEntity.getUsers()) {
                if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    userType = bean.getType();
                }
            }
            // && binds tighter than ||, so this reads userType == 0 || (userType == 1 && not
            // schedule creator): type 0 always hides, type 1 keeps the menu only for the
            // schedule's own creator, and any other type keeps it.
            if (userType == 0 || userType == 1
                    && !schedule.getCreateUid().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                ivTitleFunc.setVisibility(View.GONE);
            }
        }
        titleView.setText(schedule.getSubject());
        if (schedule.getRepeatType() != 0) {
            repeatView.setVisibility(View.VISIBLE);
            // Start time arrives in seconds and is scaled to milliseconds; repeat end values of
            // 1000 or less are passed unscaled (0 stays 0), while larger ones are scaled, e.g.
            // 1700000000 becomes 1700000000000.
            String repeat = FileUtils.getRepeatDescription(context, schedule.getRepeatType(), schedule.getStartTime() * 1000L,
                    schedule.getRepeatEndTime() <= 1000 ? schedule.getRepeatEndTime() : schedule.getRepeatEndTime() * 1000L,
                    schedule.getRepeatRate(), schedule.getRepeatInterval(), schedule.getRepeatData());
            // The returned description's leading phrase is stripped so only the repeat rule
            // remains in the row.
            repeatView.setText(repeat.replace("该日程将于", ""));
        } else {
            repeatView.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadAvatar(context, schedule.getCreateUid(), schedule.getCreateUname(), schedule.getAvatar(), creatorAvatarView);
        creatorNameView.setText(schedule.getCreateUname());
        // The calendar colour string must be something Color.parseColor accepts, such as
        // "#RRGGBB", or it throws.
        colorView.setImageDrawable(new ColorDrawable(Color.parseColor(schedule.getCalendarColor())));
        calendarNameView.setText(schedule.getCalendarName());
        if (!TextUtils.isEmpty(schedule.getIntro())) {
            descLayout.setVisibility(View.VISIBLE);
            descView.setText(schedule.getIntro());
        } else {
            descLayout.setVisibility(View.GONE);
        }
        bindTime();
        bindMembers();
        bindRemind();
        bindAttachments();
    }

    /**
     * Both times are seconds scaled to milliseconds. Same-day detection compares the two formatted
     * date strings, so a schedule from 09:00 to 10:00 on one day shows a single date with "09:00 -
     * 10:00", while one that crosses midnight shows both dates with their weekdays.
     */
    public final void bindTime() {
        long start = schedule.getStartTime() * 1000L;
        long end = schedule.getEndTime() * 1000L;
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(end);
        int startWeek = startCal.get(Calendar.DAY_OF_WEEK);
        int endWeek = endCal.get(Calendar.DAY_OF_WEEK);
        String startDate = DateUtils.formatWithYear(start, "MM月dd日", "yyyy年MM月dd日");
        String endDate = DateUtils.formatWithYear(end, "MM月dd日", "yyyy年MM月dd日");
        String result;
        if (startDate.equalsIgnoreCase(endDate)) {
            result = startDate + " " + FileUtils.getWeekName(context, startWeek) + FileUtils.getDayLabel(start)
                    + " " + DateUtils.formatTime(start, "HH:mm") + " - " + DateUtils.formatTime(end, "HH:mm");
        } else {
            result = startDate + " " + FileUtils.getWeekName(context, startWeek) + FileUtils.getDayLabel(start)
                    + " " + DateUtils.formatTime(start, "HH:mm") + " - " +
                    endDate + " " + FileUtils.getWeekName(context, endWeek) + FileUtils.getDayLabel(end)
                    + DateUtils.formatTime(end, "HH:mm");
        }
        // The all-day marker is appended after the time text rather than replacing it.
        if (schedule.getAllDay() == 1) {
            result += " 全天";
        }
        timeView.setText(result);
    }

    public final void bindMembers() {
        List<ScheduleDetailEntity.Users> users = schedule.getUsers();
        // With no participants, both the chat and cc rows are hidden, so openChat and the cc list
        // are only reachable when users is non-empty.
        if (users == null || users.size() == 0) {
            chatLayout.setVisibility(View.GONE);
            ccLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
            ccLayout.setVisibility(View.VISIBLE);
            int userSize = users.size();
            int max = 4;
            // At most four avatars are drawn; for example, six users give four avatars and switch
            // the count label to its "等" form.
            int len = userSize > max ? max : userSize;
            if (userSize > max) {
                memberCountView.setText(String.format("等 共%s人", max));
            } else {
                memberCountView.setText(String.format("共%s人", userSize));
            }
            // Avatars are appended without clearing the container, so this relies on bindData
            // running only once.
            for (int i = 0; i < len; i++) {
                ScheduleDetailEntity.Users user = users.get(i);
                memberContainer.addView(createMemberAvatar(user));
            }
        }
    }

    public final void bindAttachments() {
        List<ScheduleDetailEntity.Attach> attach = schedule.getAttach();
        if (attach == null || attach.size() == 0) {
            attachLayout.setVisibility(View.GONE);
        } else {
            attachLayout.setVisibility(View.VISIBLE);
            // The cast assumes the attachment block sits inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) attachLayout.getLayoutParams();
            // With no description above it, the block gets a 12dp gap; directly under the
            // description it gets only 1dp.
            if (TextUtils.isEmpty(schedule.getIntro())) {
                layoutParams.topMargin = FileUtils.dp2px(context, 12);
            } else {
                layoutParams.topMargin = FileUtils.dp2px(context, 1);
            }
            attachLayout.setLayoutParams(layoutParams);
            List<ScheduleDetailEntity.Attach> attaches = schedule.getAttach();
            for (ScheduleDetailEntity.Attach item : attaches) {
                addAttachView(item);
            }
        }
    }

    /**
     * Reuses the file item layout from the edit screens: the icon's left margin is zeroed and the
     * close icon becomes an arrow, since here the row opens the file rather than removing it.
     */
    public final void addAttachView(final ScheduleDetailEntity.Attach attach) {
        final String name = attach.getName();
        // Inflated with a null parent, so layout params from the item's root are not applied until
        // it is added to the container.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule_file, null);
        TextView nameView = itemView.findViewById(R.id.tv_name);
        ImageView fileIconView = itemView.findViewById(R.id.iv_icon);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fileIconView.getLayoutParams();
        params.leftMargin = 0;
        fileIconView.setLayoutParams(params);
        ImageView arrowView = itemView.findViewById(R.id.iv_close);
        arrowView.setImageResource(R.mipmap.ic_arrow_end);
        nameView.setText(name);
        // Image attachments show a thumbnail loaded from their URL; every other file gets the
        // generic file icon.
        if (isPreviewable(name)) {
            ImageLoader.getInstance().loadImage(context, attach.getUrl(), fileIconView);
        } else {
            ImageLoader.getInstance().loadResource(context, R.drawable.ic_schedule_file, fileIconView);
        }
        attachContainer.addView(itemView);
        itemView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                openAttachment(attach.getUrl(), name);
            }
        });
    }

    /**
     * The suffix keeps its dot and is matched case-sensitively against the image extension list,
     * e.g. "photo.png" yields ".png" and "archive.tar.gz" yields ".gz"; names with no dot are
     * never previewable.
     */
    public final boolean isPreviewable(String name) {
        if (!name.contains(".")) {
            return false;
        }
        String suffix = name.substring(name.lastIndexOf("."));
        return Arrays.asList(QDSelfFileActivity.IMAGE_EXTENSIONS).contains(suffix);
    }

    public final void openAttachment(String url, String name) {
        // The local path is the download directory plus the attachment's own name, so a file
        // already downloaded under that name is opened without another request.
        String filePath = FilePaths.DOWNLOAD_DIR + name;
        File file = new File(filePath);
        // Names that resolve outside the download directory, such as "../x.txt", are refused with
        // the download-failed toast before any file access.
        if (!isInDownloadDir(file)) {
            QDUtil.showToast(context, R.string.file_download_failed);
            return;
        }
        if (file.exists()) {
            FileUtils.openFile(context, filePath);
        } else {
            // The waiting dialog covers the download; progress updates are ignored and the file is
            // opened from the path the callback reports.
            getWaitingDialog().showDialog();
            QDClient.getInstance().getFileManager().downloadFile(
                    filePath, FileUtils.getDownloadUrl(url), new QDFileDownLoadCallBack() {
                        @Override
                        public void onDownLoading(int progress) {

                        }

                        @Override
                        public void onDownLoadSuccess(String path) {
                            getWaitingDialog().dismissDialog();
                            FileUtils.openFile(context, path);
                        }

                        @Override
                        public void onDownLoadFailed(String error) {
                            getWaitingDialog().dismissDialog();
                            QDUtil.showToast(context, R.string.file_download_failed);
                        }
                    });
        }
    }

    /**
     * Both paths are canonicalized so ".." and symbolic links are resolved before the prefix test.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String base = new File(FilePaths.DOWNLOAD_DIR).getCanonicalPath();
            // The trailing separator stops a sibling folder from matching, e.g. base "/a/dl"
            // becomes "/a/dl/", so "/a/dl2/f" fails the test.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a 32dp square avatar with 4dp rounded corners and a 4dp end margin; the margin is set
     * after setLayoutParams, but on the same params object, so it still takes effect.
     */
    public final View createMemberAvatar(ScheduleDetailEntity.Users users) {
        RoundedImageView imageView = new RoundedImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                FileUtils.dp2px(context, 32), FileUtils.dp2px(context, 32));
        imageView.setCornerRadius(FileUtils.dp2px(context, 4));
        imageView.setLayoutParams(lp);
        lp.setMarginEnd(FileUtils.dp2px(context, 4));
        ImageLoader.getInstance().loadAvatar(context, users.getUserId(), users.getUserName(), users.getAvatar(), imageView);
        return imageView;
    }

    public final void bindRemind() {
        // For all-day schedules, the remind time value is ignored and the unit field alone chooses
        // the same day, 1 day before or 2 days before, all at 09:00; any unit above 1 gives the
        // 2-day text.
        if (schedule.getIsRemind() == 1) {
            int type = schedule.getRemindTimeUnit();
            int time = schedule.getRemindTime();
            if (schedule.getAllDay() == 1) {// 全天日程
                if (type == 0) {
                    remindView.setText("当天(09:00)");
                } else if (type == 1) {
                    remindView.setText("1天前(09:00)");
                } else {
                    remindView.setText("2天前(09:00)");
                }
            } else {
                // A zero offset means reminding at the start; otherwise offset and unit are
                // joined, e.g. time 15 with unit 0 gives "15分钟前", and any unit above 1 is read as
                // days.
                if (time == 0) {
                    remindView.setText("日程开始时");
                } else {
                    String unit;
                    if (type == 0) {
                        unit = "分钟";
                    } else if (type == 1) {
                        unit = "小时";
                    } else {
                        unit = "天";
                    }
                    remindView.setText(time + unit + "前");
                }
            }
        } else {
            remindView.setText("无");
        }
    }

    /**
     * Builds a fresh focusable popup under the given view on every click, with edit and delete
     * entries that each dismiss it after acting.
     */
    public final void showMoreMenu(View view) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_schedule_new, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView editView = popupView.findViewById(R.id.tv_edit);
        TextView delView = popupView.findViewById(R.id.tv_del);

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-repeating or synced schedules skip the scope menu and go straight to a
                // confirm dialog; its sure listener set in onCreate performs the delete.
                if (schedule.getRepeatType() == 0 || schedule.getIsSync() == 1) {
                    if (schedule.getUsers() == null || schedule.getUsers().size() == 0) {
                        getWarnDialog().setContent("将删除该日程");
                    } else {
                        getWarnDialog().setContent("将同时删除所有参与人的日程");
                    }
                    getWarnDialog().showDialog();
                } else {
                    // Repeating unsynced schedules get three scopes; pendingAction 1 makes the
                    // menu's click handler delete with index + 1.
                    pendingAction = 1;
                    bottomMenu.setTitle("删除重复日程");
                    bottomMenu.setItems("此日程", "此日程及后续日程", "所有日程");
                    bottomMenu.show();
                }
                popupWindow.dismiss();
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This test uses isSync != 0 while delete uses == 1, so an isSync other than 0 or
                // 1 edits directly but deletes through the scope menu.
                if (schedule.getRepeatType() == 0 || schedule.getIsSync() != 0) {
                    Intent editIntent = new Intent(context, QDScheduleNewEditActivity.class);
                    editIntent.putExtra("info", scheduleInfo);
                    editIntent.putExtra("ownerCalendarList", calendarListJson);
                    if (schedule.getRepeatType() == 0) {
                        editIntent.putExtra("type", 0);
                    } else {
                        editIntent.putExtra("type", 3);
                    }
                    startActivityForResult(editIntent, 119);
                } else {
                    // Editing a repeating series offers only two scopes, so the menu can yield
                    // type 1 or 2 but not 3.
                    pendingAction = 0;
                    bottomMenu.setTitle("编辑重复日程");
                    bottomMenu.setItems("此日程", "此日程及后续日程");
                    bottomMenu.show();
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the dimming applied when the popup was shown, whatever way it is
                // dismissed.
                backgroundAlpha(1f);
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(view);
        backgroundAlpha(0.8f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit screen closes this one; cancelled edits leave the
        // detail screen as it is.
        if (resultCode == RESULT_OK && requestCode == 119) {
            QDUtil.showToast(context, "修改成功");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_creator) {
            Intent openDetail = new Intent(context, QDUserDetailActivity.class);
            openDetail.putExtra("userId", schedule.getCreateUid());
            startActivity(openDetail);
        } else if (id == R.id.layout_cc) {
            Intent ccIntent = new Intent(context, QDScheduleNewCcListActivity.class);
            // Participants are passed as a JSON list serialized from the parsed schedule, not from
            // the raw server string.
            ccIntent.putExtra("info", QDGson.getGson().toJson(schedule.getUsers()));
            startActivity(ccIntent);
        } else if (id == R.id.layout_chat) {
            openChat();
        } else if (id == R.id.iv_title_func) {
            showMoreMenu(ivTitleFunc);
        }
    }

    /**
     * Asks the group manager for the chat group tied to this schedule, described by its gid,
     * subject, participant ids and owner, and opens that group chat on success; errors only show a
     * toast.
     */
    public final void openChat() {
        getWaitingDialog().showDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("target_type", 1);
        map.put("target_id", schedule.getGid());
        map.put("target_name", schedule.getSubject());
        List<String> members = new ArrayList<>();
        for (ScheduleDetailEntity.Users users : schedule.getUsers()) {
            members.add(users.getUserId());
        }
        map.put("members", members);
        map.put("owner", schedule.getCreateUid());
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().getTargetGroup(
                QDGson.getGson().toJson(map), new QDResultCallBack<QDGroup>() {
                    @Override
                    public void onSuccess(QDGroup group) {
                        getWaitingDialog().dismissDialog();
                        startGroupChat(group.getId(), group.getName(), group.getIcon());
                    }

                    @Override
                    public void onError(String s) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, s);
                    }
                }
        );
    }

    public final void startGroupChat(String chatId, String chatName, String chatAvatar) {
        Intent intent = new Intent(context, QDGroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        startActivity(intent);
    }

    /**
     * For synced schedules with a nonzero system id, the matching system calendar event is removed
     * first, before the server call and regardless of its outcome.
     */
    public final void deleteSchedule(int action) {
        if (schedule.getIsSync() == 1) {
            if (schedule.getSystemId() != 0) {
                CalendarHelper.getInstance().deleteEvent(context, schedule.getSystemId());
            }
        }

        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().deleteSchedule(schedule.getGid(), action, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().dismissDialog();
                // Type 1 on the posted event tells EventBus subscribers that a schedule was
                // deleted; the screen then closes, while a failure keeps it open with a toast.
                ScheduleEvent event = new ScheduleEvent();
                event.setType(1);
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void onError(String s) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, s);
            }
        });
    }
}
