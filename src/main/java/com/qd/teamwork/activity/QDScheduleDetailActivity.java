/*
 * Shows one schedule fetched by ID and lets the current user confirm it, comment on it, and (as
 * creator) edit or delete it. onCreate wires the views, then loadSchedule fetches the record and
 * hands off to loadComments and bindSchedule, which fill every row from the shared schedule field.
 * Child screens for comments (request 121) and editing (request 122) report back through
 * onActivityResult. The edited flag, set after a confirm or an edit, makes onBackPressed return
 * the updated schedule with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDComment;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSchedule;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDScheduleCommentAdapter;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.Calendar;
import java.util.List;

import unnamed.DateUtils;
import unnamed.MultiClickListener;
import unnamed.SettingItemHolder;

public class QDScheduleDetailActivity extends QDBaseActivity
        implements View.OnClickListener {

    /**
     * Null until loadSchedule succeeds; replaced wholesale when the edit screen returns a new
     * copy.
     */
    public QDSchedule schedule;

    /**
     * Only timeText, remindText, repeatText, recipientText and descText are taken from the value
     * views of their setting rows in the init*Row methods; the remaining views come from
     * findViewById in initViews.
     */
    public TextView nameText;
    public TextView timeText;
    public TextView remindText;
    public TextView repeatText;
    public TextView recipientText;
    public TextView descText;
    public TextView commentCountText;
    public ListView commentList;
    public View    timeView;
    public View    remindView;

    public View  repeatView;
    public View  recipientView;
    public View  splitView;
    public View  descView;
    public TextView commentButton;
    public TextView confirmButton;

    /**
     * Read from resources in initViews, except remindOptions, which bindSchedule reloads per
     * schedule because full-day and timed schedules use different arrays.
     */
    public String[] weekDayNames;
    public String[] remindOptions;
    public String[] repeatOptions;

    public String   dayFormat;
    public String   recipientCountFormat;
    /**
     * Occurrence time in milliseconds from the launching intent, 0 when the extra is absent; only
     * used, converted to seconds, when deleting.
     */
    public long     timeInMillis;
    /**
     * Set after a successful confirm or edit so that leaving the screen reports a result to the
     * caller.
     */
    public boolean  edited;
    public QDScheduleCommentAdapter commentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        initTitleView();
        // initViews must run before the adapter is attached and before loadSchedule, because
        // bindSchedule writes into the row text views it creates.
        initViews();

        tvTitleBack.setText(R.string.schedule_detail);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_title_more);

        commentAdapter = new QDScheduleCommentAdapter(context);
        commentList.setAdapter(commentAdapter);

        timeInMillis = getIntent().getLongExtra("timeInMillis", 0L);

        // A data URI takes priority: its "id" query parameter is used, and the "scheduleId" extra
        // is read only when the intent has no URI.
        String scheduleId = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            scheduleId = uri.getQueryParameter("id");
        } else {
            scheduleId = getIntent().getStringExtra("scheduleId");
        }

        if (TextUtils.isEmpty(scheduleId)) finish();
        loadSchedule(scheduleId);

        recipientView.setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
        // Opens the comment composer with the recipients as JSON, mode 1 and the schedule ID; the
        // result arrives under request code 121 and is appended by onActivityResult.
        commentButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDCommentSendActivity.class);
                intent.putExtra("info", QDGson.getGson().toJson(schedule.getRecv()));
                intent.putExtra("mode", 1);
                intent.putExtra("modeId", schedule.getId());
                startActivityForResult(intent, 121);
            }
        });
        confirmButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Hands off to confirmSchedule, which marks the current user as having confirmed
                // on success.
                confirmSchedule();
            }
        });
    }

    /**
     * Sends the confirmation and, on success, updates the local copy instead of reloading it: it
     * hides the confirm button, gives the comment button its single-button background, and marks
     * edited.
     */
    public final void confirmSchedule() {
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().confirmSchedule(schedule.getId(), "", "", new QDResultCallBack() {
            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismiss();
                confirmButton.setVisibility(View.GONE);
                commentButton.setBackgroundResource(R.drawable.bg_schedule_single_comment);
                edited = true;

                // Finds the current user's entry by case-insensitive ID match and sets its confirm
                // flag to 1, so the confirmed count shown next reflects it without another
                // request.
                List<QDSchedule.Bean> recps = schedule.getRecv();
                int size = recps.size();
                for (int i = 0; i < size; ++i) {
                    QDSchedule.Bean bean = recps.get(i);
                    if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        bean.setIsConfirm(1);
                        recps.remove(i);
                        recps.add(i, bean);
                        break;
                    }
                }

                updateRecipientCount();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Fetches the comments for this schedule using mode 1, the same mode the comment composer is
     * given.
     */
    public final void loadComments() {
        // When called from loadSchedule the dialog is already up, so it is reused rather than
        // shown a second time.
        if (!getWaitingDialog().isShowing()) {
            getWaitingDialog().show();
        }

        QDClient.getInstance().getWorkManager().getComments(1,
                schedule.getId(), new QDResultCallBack<List<QDComment>>() {
            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(List<QDComment> data) {
                getWaitingDialog().dismiss();
                // With no comments the header and list keep the GONE state set in initViews.
                if (data == null || data.size() == 0)
                    return;

                commentCountText.setVisibility(View.VISIBLE);
                commentList.setVisibility(View.VISIBLE);
                commentCountText.setText(
                        String.format(getResources().getString(R.string.schedule_comment),
                                String.valueOf(data.size())));
                // The header count is formatted from the returned list size, e.g. three comments
                // produce the schedule_comment string filled with "3".
                commentAdapter.setComments(data);
            }
        });
    }

    /**
     * Fetches the schedule; on failure it shows an error and closes the screen, on success it
     * chains loadComments and bindSchedule.
     */
    public final void loadSchedule(String scheduleId) {
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().getScheduleDetail(scheduleId, new QDResultCallBack<QDSchedule>() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, R.string.schedule_detail_error);
                finish();
            }

            @Override
            public void onSuccess(QDSchedule data) {
                schedule = data;
                if (schedule != null) {
                    // The title-bar menu offers edit and delete, so it is hidden unless the
                    // creator's ID matches the logged-in user (case-insensitive).
                    if (!schedule.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        ivTitleRight.setVisibility(View.GONE);
                    }
                }
                loadComments();
                bindSchedule();
            }
        });
    }

    /**
     * The init*Row methods each wrap one row view in a SettingItemHolder, set its title, and keep
     * its value view as the field that bindSchedule fills. Only the recipient row shows its
     * indicator, matching it being the one clickable row.
     */
    public final void initTimeRow() {
        SettingItemHolder holder = new SettingItemHolder(timeView);
        holder.titleText.setText(R.string.str_time);
        holder.indicatorView.setVisibility(View.GONE);

        timeText = holder.valueText;
    }

    public final void initRemindRow() {
        SettingItemHolder holder = new SettingItemHolder(remindView);
        holder.titleText.setText(R.string.str_remind);
        holder.indicatorView.setVisibility(View.GONE);

        remindText = holder.valueText;
    }

    public final void initRepeatRow() {
        SettingItemHolder holder = new SettingItemHolder(repeatView);
        holder.titleText.setText(R.string.str_repeat);
        holder.indicatorView.setVisibility(View.GONE);

        repeatText = holder.valueText;
    }

    public final void initRecipientRow() {
        SettingItemHolder holder = new SettingItemHolder(recipientView);
        holder.titleText.setText(R.string.str_recipient);
        holder.indicatorView.setVisibility(View.VISIBLE);

        recipientText = holder.valueText;
    }

    public final void initDescRow() {
        SettingItemHolder holder = new SettingItemHolder(descView);
        holder.titleText.setText(R.string.str_desc);
        holder.indicatorView.setVisibility(View.GONE);

        descText = holder.valueText;
        // Turns off single-line mode so a long description can wrap over several lines.
        descText.setSingleLine(false);
    }

    /**
     * Shows the creator's edit/delete menu under the given anchor, dimming the screen with
     * backgroundAlpha(0.8f) while it is open.
     */
    public final void showPopupMenu(View parent) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_schedule, null);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        TextView editButton = contentView.findViewById(R.id.tv_edit);
        TextView delButton = contentView.findViewById(R.id.tv_del);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDeleteSchedule();
                popupWindow.dismiss();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the schedule and its begin time converted from seconds to
                // milliseconds; its result comes back under request code 122.
                Intent intent = new Intent(context, QDScheduleCreateActivity.class);
                intent.putExtra("schedule", schedule);
                intent.putExtra("startTime", schedule.getBeginTime() * 1000L);
                startActivityForResult(intent, 122);
                popupWindow.dismiss();
            }
        });

        // 设置好参数之后再show
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch pass through to the popup's own handling.
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Setting a background drawable lets a touch outside the popup dismiss it, which in turn
        // restores full alpha through the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(parent);
        backgroundAlpha(0.8f);
    }

    /**
     * Asks for confirmation before deleting; the request passes 0 and the occurrence time in
     * seconds, e.g. timeInMillis 1700000000000 is sent as 1700000000.
     */
    public final void promptDeleteSchedule() {
        getWarnDialog().setContentText(R.string.is_del_schedule);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                getWaitingDialog().show();
                QDClient.getInstance().getWorkManager().deleteSchedule(schedule.getId(),
                        0, timeInMillis / 1000L, deleteCallback);
            }
        });
        getWarnDialog().show();
    }

    /**
     * When the schedule does not require confirmation (isConfirm 0) the row shows only the total
     * number of recipients. Otherwise it counts recipients whose flag is 1 and fills
     * recipientCountFormat with that count and the total, e.g. 2 confirmed out of 5 yields the
     * arguments 2 and 5.
     */
    public final void updateRecipientCount() {
        List<QDSchedule.Bean> recps = schedule.getRecv();
        if (schedule.getIsConfirm() == 0) {
            recipientText.setText(String.format(getResources().getString(R.string.people_count),
                    String.valueOf(recps.size())));
        } else {
            int i = 0;
            for (QDSchedule.Bean bean : recps) {
                if (bean.getIsConfirm() == 1)
                    ++i;
            }
            recipientText.setText(String.format(recipientCountFormat,
                    i, recps.size()));
        }
    }

    /**
     * Fills every row from the current schedule; it runs after the first load and again after an
     * edit, so it resets each visible value rather than assuming defaults.
     */
    public final void bindSchedule() {
        // Only a schedule needing confirmation can show the confirm button, and then only while
        // the current user's entry is not yet confirmed; a user absent from the recipients keeps
        // confirm at 0 and so sees the button.
        if (schedule.getIsConfirm() != 0) {
            List<QDSchedule.Bean> recps = schedule.getRecv();
            int confirm = 0;
            for (QDSchedule.Bean bean : recps) {
                if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    confirm = bean.getIsConfirm();
                    break;
                }
            }

            if (confirm == 1) {
                confirmButton.setVisibility(View.GONE);
                commentButton.setBackgroundResource(R.drawable.bg_schedule_single_comment);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
                commentButton.setBackgroundResource(R.drawable.bg_schedule_comment);
            }
        } else {
            confirmButton.setVisibility(View.GONE);
            commentButton.setBackgroundResource(R.drawable.bg_schedule_single_comment);
        }

        // set time
        long beginTime = schedule.getBeginTime();
        long endTime = schedule.getEndTime();
        Calendar calendar = Calendar.getInstance();

        String beginTimeStr;
        // Begin and end times are stored in seconds and multiplied by 1000 for Calendar and
        // DateUtils.
        calendar.setTimeInMillis(beginTime * 1000L);
        // Calendar months are zero-based, so a MONTH of 2 is shown as 3; DAY_OF_WEEK runs from 1
        // (SUNDAY) to 7, so subtracting 1 gives an index 0 to 6 into weekDayNames.
        beginTimeStr = String.format(dayFormat, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        String endTimeStr;
        calendar.setTimeInMillis(endTime * 1000L);
        endTimeStr = String.format(dayFormat, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                weekDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        // The result has the form "<begin day> HH:mm - <end day> HH:mm", with both days always
        // written out even when they are the same.
        timeText.setText(beginTimeStr + " " + DateUtils.format(beginTime * 1000L, "HH:mm") + " - " + endTimeStr + " " +
                DateUtils.format(endTime * 1000L, "HH:mm"));

        if (schedule.getIsFullday() == 1) {
            remindOptions = getResources().getStringArray(R.array.remind_full_day_info);
        } else {
            remindOptions = getResources().getStringArray(R.array.remind_info);
        }
        // Index 0 of either remind array is used when reminders are off; otherwise only the first
        // entry of the remind data decides the text.
        if (schedule.getIsRemind() == 0) {
            remindText.setText(remindOptions[0]);
        } else {
            List<Integer> times = schedule.getRemindData();
            if (times != null && times.size() != 0) {
                int advTime = times.get(0);
                if (schedule.getIsFullday() == 1) {
                    // Full-day reminder times are in minutes: 1440, 2880 and 10080 (one, two and
                    // seven days) map to options 1, 2 and 3. Other values leave the text
                    // unchanged.
                    if (advTime == 24 * 60) {
                        remindText.setText(remindOptions[1]);
                    } else if (advTime == 2 * 24 * 60) {
                        remindText.setText(remindOptions[2]);
                    } else if (advTime == 7 * 24 * 60) {
                        remindText.setText(remindOptions[3]);
                    }
                } else {
                    // Timed schedules map 0, 5, 15, 30, 60 and 1440 minutes to options 1 to 6 in
                    // that order.
                    if (advTime == 0) {
                        remindText.setText(remindOptions[1]);
                    } else if (advTime == 5) {
                        remindText.setText(remindOptions[2]);
                    } else if (advTime == 15) {
                        remindText.setText(remindOptions[3]);
                    } else if (advTime == 30) {
                        remindText.setText(remindOptions[4]);
                    } else if (advTime == 60) {
                        remindText.setText(remindOptions[5]);
                    } else if (advTime == 24 * 60) {
                        remindText.setText(remindOptions[6]);
                    }
                }
            }
        }

        // Repeat text is index 0 when repeating is off; the types "D", "W" and "M", matched
        // case-insensitively, select indices 1 to 3. The repeat row itself is hidden in initViews.
        if (schedule.getIsRepeat() == 0)
            repeatText.setText(repeatOptions[0]);
        else {
            String repeatType = schedule.getRepeatType();
            if (repeatType.equalsIgnoreCase("D"))
                repeatText.setText(repeatOptions[1]);
            else if (repeatType.equalsIgnoreCase("W"))
                repeatText.setText(repeatOptions[2]);
            else if (repeatType.equalsIgnoreCase("M"))
                repeatText.setText(repeatOptions[3]);
        }

        // set recipient count
        updateRecipientCount();

        // The description row and its separator are shown only when the intro text is non-empty,
        // and hidden again on rebind if an edit cleared it.
        if (TextUtils.isEmpty(schedule.getIntro())) {
            descView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
        }
        descText.setText(schedule.getIntro());
        nameText.setText(schedule.getName());
    }

    /**
     * Shared by promptDeleteSchedule; on success it returns the custom result code -1000, distinct
     * from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a deletion from an edit.
     */
    public QDResultCallBack deleteCallback = new QDResultCallBack() {
        @Override
        public void onSuccess(Object data) {
            getWaitingDialog().dismiss();
            QDUtil.showToast(context, R.string.del_schedule_success);
            setResult(-1000);
            finish();
        }

        @Override
        public void onError(String error) {
            getWaitingDialog().dismiss();
            QDUtil.showToast(context, error);
        }
    };

    /**
     * Deletes one comment after confirmation; position is the adapter index removed locally on
     * success, so it must still match the list at that time.
     */
    public void showDeleteCommentDialog(final int position, final String commentId) {
        getWarnDialog().setContentText(R.string.is_del_comment);
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                getWaitingDialog().show();

                QDClient.getInstance().getWorkManager().deleteComment(commentId, new QDResultCallBack() {
                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, error);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        getWaitingDialog().dismiss();

                        commentAdapter.removeComment(position);
                        // Removing the last comment hides the header and list again; otherwise the
                        // header count is rewritten from the adapter.
                        if (commentAdapter.getCount() == 0) {
                            commentCountText.setVisibility(View.GONE);
                            commentList.setVisibility(View.GONE);
                        } else {
                            commentCountText.setText(
                                    String.format(getResources().getString(R.string.schedule_comment),
                                            String.valueOf(commentAdapter.getCount())));
                        }
                    }
                });
            }
        });
        getWarnDialog().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when RESULT_OK carries data; request codes 121 and 122 must
        // match those passed to startActivityForResult above.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 121) {
                // The first comment added to an empty list must make the header and list visible
                // again, as loadComments leaves them hidden when none exist.
                if (commentAdapter.getCount() == 0) {
                    commentList.setVisibility(View.VISIBLE);
                    commentCountText.setVisibility(View.VISIBLE);
                }
                QDComment comment = (QDComment) data.getSerializableExtra("comment");
                commentAdapter.addComment(comment);
                commentCountText.setText(
                        String.format(getResources().getString(R.string.schedule_comment),
                                 String.valueOf(commentAdapter.getCount())));
            } else if (requestCode == 122) {
                // The edit screen returns the whole updated schedule, which replaces the local
                // copy and is re-rendered.
                schedule = (QDSchedule) data.getSerializableExtra("schedule");
                bindSchedule();
                edited = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a confirm or edit the screen closes with RESULT_OK and the current schedule;
        // otherwise default back handling applies.
        if (edited) {
            Intent intent = new Intent();
            intent.putExtra("schedule", schedule);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the recipient list with the full schedule; no result is expected back.
            case R.id.view_recipient: {
                Intent intent = new Intent(context, QDScheduleRecipientActivity.class);
                intent.putExtra("schedule", schedule);
                startActivity(intent);
                break;
            }

            case R.id.iv_title_right:
                showPopupMenu(ivTitleRight);
                break;
        }
    }

    /**
     * Looks up the views, loads the fixed resource strings and arrays, hides the comment header
     * and list until comments exist, and builds the setting rows. It must run before bindSchedule,
     * which uses all of these.
     */
    public final void initViews() {
        nameText = findViewById(R.id.tv_content);
        commentCountText = findViewById(R.id.tv_comment_count);
        timeView = findViewById(R.id.view_time);
        remindView = findViewById(R.id.view_remind);
        repeatView = findViewById(R.id.view_repeat);
        recipientView = findViewById(R.id.view_recipient);
        commentList = findViewById(R.id.lv_list);
        commentButton = findViewById(R.id.iv_comment);
        confirmButton = findViewById(R.id.iv_confirm);
        splitView = findViewById(R.id.view_split);
        descView = findViewById(R.id.view_desc);

        weekDayNames = getResources().getStringArray(R.array.day_of_week);
        repeatOptions = getResources().getStringArray(R.array.repeat_info);
        dayFormat = getResources().getString(R.string.schedule_day);
        recipientCountFormat = getResources().getString(R.string.schedule_recipient_count);

        commentCountText.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);

        initTimeRow();
        initRemindRow();
        initRepeatRow();
        initRecipientRow();
        initDescRow();
        repeatView.setVisibility(View.GONE);
    }
}
