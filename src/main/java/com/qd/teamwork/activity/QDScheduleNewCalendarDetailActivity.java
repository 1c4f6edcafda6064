/*
 * Edits an existing calendar using the inherited form, then saves it or deletes it. loadCalendar
 * fetches the calendar detail, fills the form and records each member's permission.
 * refreshSaveButton compares the form against that snapshot and enables the title save text only
 * when something differs. Save and delete call the work manager; on success each posts a
 * CalendarEvent of type 1 or 0, which the schedule screen handles to update its lists, and then
 * the screen finishes.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CalendarEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.MultiClickListener;

public class QDScheduleNewCalendarDetailActivity extends QDScheduleBaseCalendarActivity {
    /**
     * The calendar as loaded from the server; null until loadCalendar succeeds, and the baseline
     * that refreshSaveButton compares the form against.
     */
    public QDScheduleCalendarEntity calendarEntity;
    /**
     * Member id mapped to permission type as loaded, used to detect permission edits.
     */
    public Map<String, Integer> permissionMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Save starts disabled and dimmed to 0.7 alpha; refreshSaveButton enables it at full alpha
        // once the form differs from the loaded calendar.
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setEnabled(false);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setAlpha(0.7f);
        // The inherited save button is hidden because the title text acts as save on this screen.
        saveButton.setVisibility(View.GONE);
        permissionMap = new HashMap<>();
        loadCalendar(getIntent().getStringExtra("calendarId"));
        getWarnDialog().setMessage("删除后，将无法恢复日历数据");
        getWarnDialog().setShowCancel(true);
        // Confirming the warning dialog deletes the calendar; tapping the delete text only opens
        // the dialog.
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                deleteCalendar();
            }
        });
        // Every edit to the name or description re-runs the comparison, so the save state follows
        // typing.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                saveCalendar();
            }
        });
        deleteText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getWarnDialog().showDialog();
            }
        });
    }

    /**
     * Both base-form hooks re-run the same save check.
     */
    @Override
    public void onFormChanged() {
        refreshSaveButton();
    }

    @Override
    public void onColorChanged() {
        refreshSaveButton();
    }

    /**
     * Deletes by gid, then posts a type 0 event with that gid so listeners drop the calendar, and
     * finishes. On error the dialog closes and the screen stays open showing the server message.
     */
    public final void deleteCalendar() {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().deleteCalendar(calendarEntity.getGid(), new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                CalendarEvent event = new CalendarEvent();
                event.setType(0);
                event.setGid(calendarEntity.getGid());
                EventBus.getDefault().post(event);
                QDUtil.showToast(context, "删除成功");
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }

    /**
     * On success, copies colour, visibility, name, intro and members into the form, builds type 5
     * contacts with each user's type as permission, and records each permission in permissionMap.
     * On error, shows the message and closes the screen.
     */
    public final void loadCalendar(String calendarId) {
        QDClient.getInstance().getWorkManager().getCalendarDetail(calendarId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                calendarEntity = QDGson.getGson().fromJson(result, QDScheduleCalendarEntity.class);

                color = calendarEntity.getColor();
                updateColorPreview();

                isPublic = calendarEntity.getIsPublic();
                // An isPublic of 1 turns the switch on; any other value leaves it off.
                publicItem.switchButton.setChecked(isPublic == 1);

                // setText fires the text watchers; calendarEntity is already set, so matching text
                // keeps save disabled.
                nameEdit.setText(calendarEntity.getName());

                descEdit.setText(calendarEntity.getIntro());

                contacts= new ArrayList<>();
                memberIds =new ArrayList<>();
                for (QDScheduleCalendarEntity.UserBean userBean : calendarEntity.getUsers()) {
                    QDContact contact = new QDContact();
                    contact.setType(5);
                    contact.setId(userBean.getId());
                    contact.setName(userBean.getName());
                    contact.setPermission(userBean.getType());
                    contact.setIcon(userBean.getAvatar());
                    memberIds.add(contact.getId());
                    contacts.add(contact);

                    permissionMap.put(userBean.getId(), userBean.getType());
                }
                addMemberViews(contacts);

                // Delete is offered only for a non-default calendar whose creator id matches the
                // logged-in user, compared ignoring case.
                if (calendarEntity.getIsDefault() == 0 &&
                        calendarEntity.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    deleteText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorMsg) {
                QDUtil.showToast(context, errorMsg);
                finish();
            }
        });
    }

    /**
     * Returns early until the calendar loads. Save is enabled when name, description or colour
     * differ ignoring case, when isPublic differs, or when the member-to-permission map differs
     * from the loaded one. A change only in letter case therefore leaves save disabled. Example:
     * changing one member's permission makes the two maps unequal and enables save.
     */
    public final void refreshSaveButton() {
        if (calendarEntity == null) {
            return;
        }
        String name = nameEdit.getText().toString();
        String desc = descEdit.getText().toString();
        Map<String, Integer> localPermissions = new HashMap<>();
        if (contacts != null) {
            for (QDContact contact : contacts) {
                localPermissions.put(contact.getId(), contact.getPermission());
            }
        }
        if (!name.equalsIgnoreCase(calendarEntity.getName()) ||
                !desc.equalsIgnoreCase(calendarEntity.getIntro()) ||
                !color.equalsIgnoreCase(calendarEntity.getColor()) ||
                isPublic != calendarEntity.getIsPublic() ||
                !localPermissions.equals(permissionMap)) {
            tvTitleRight.setEnabled(true);
            tvTitleRight.setAlpha(1.0f);
        } else {
            tvTitleRight.setEnabled(false);
            tvTitleRight.setAlpha(0.7f);
        }
    }

    /**
     * Sends the buildRequestParams map plus the calendar gid. On success, parses the returned
     * calendar and posts it in a type 1 event so listeners replace their copy at the same gid,
     * then finishes.
     */
    public final void saveCalendar() {
        getWaitingDialog().showDialog();
        Map<String, Object> obj = buildRequestParams();
        obj.put("gid", calendarEntity.getGid());
        QDClient.getInstance().getWorkManager().updateCalendar(obj, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismissDialog();
                QDScheduleCalendarEntity responseCalendar = QDGson.getGson().fromJson(result, QDScheduleCalendarEntity.class);
                CalendarEvent event = new CalendarEvent();
                event.setGid(responseCalendar.getGid());
                event.setType(1);
                event.setCalendar(responseCalendar);
                EventBus.getDefault().post(event);
                QDUtil.showToast(context, "修改成功");
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errorMsg);
            }
        });
    }
}
