/*
 * Lets the user share a cloud file with chosen contacts until an expiry date, or edit an existing
 * share. onCreate reads the "cloud" and "shareId" extras. An empty shareId means create mode,
 * which posts through shareCloud. Otherwise loadShareDetail fills the screen from the server, and
 * updateCloudShare saves the changes. The share button, the date picker callback and the contact
 * picker result all act on the same shared state: expireTime, held in epoch seconds, and the two
 * selection lists. initView must run before loadShareDetail and initDatePicker, because both write
 * into the views it stores.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import unnamed.SettingItemHolder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

public class QDCloudShareActivity extends QDBaseActivity implements View.OnClickListener, OnTimeSelectListener {

    /**
     * Built once in initDatePicker; onClick only repositions and shows it.
     */
    public TimePickerView datePicker;
    public QDCloud cloud;
    /**
     * Parallel to selectedUsers: ids and contacts in the same order. Both lists are passed to the
     * contact picker and replaced wholesale by its result.
     */
    public List<String> selectedIds = new ArrayList<>();
    public List<QDContact> selectedUsers = new ArrayList<>();

    public TextView validityView, userCountView;
    public TextView fileNameView, creatorView;
    public Button shareButton;

    public String shareId;
    /**
     * Seconds since the epoch, not milliseconds. Every display or comparison multiplies it by
     * 1000, and it is sent as "expire_time" unchanged.
     */
    public long expireTime;
    public long createTime;
    /**
     * Id of the shared object as reported by the server in edit mode. updateCloudShare uses it
     * instead of cloud.getId().
     */
    public String objId;

    /**
     * Fetches the share named by shareId and overwrites expiry, file name, creator and recipients
     * with the server's values. Each key is read with get(...), so the response must contain all
     * of them. On error only the dialog is dismissed, and the views keep what initView set.
     */
    public final void loadShareDetail() {
        getWaitingDialog().showDialog();
        QDCloudManager.getInstance().getShareDetail(shareId, new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                getWaitingDialog().dismissDialog();
                createTime = result.get("create_time").getAsLong();
                expireTime = result.get("expire_time").getAsLong();
                // Server times are in seconds, so they are scaled to milliseconds for formatting.
                // For example, 86400 becomes 86400000 ms.
                validityView.setText(DateUtils.formatDate(expireTime * 1000, "yyyy-MM-dd"));
                objId = result.get("obj_id").getAsString();
                JsonArray array = result.getAsJsonArray("users");
                // Cleared before refilling so that a second load does not duplicate recipients.
                selectedUsers.clear();
                selectedIds.clear();
                for (JsonElement ele : array) {
                    JsonObject json = ele.getAsJsonObject();
                    QDContact u = new QDContact();
                    u.setId(json.get("id").getAsString());
                    u.setName(json.get("name").getAsString());
                    selectedIds.add(u.getId());
                    selectedUsers.add(u);
                }
                fileNameView.setText(result.get("obj_name").getAsString());
                creatorView.setText(result.get("create_uname").getAsString());
                // The recipient count is taken from selectedIds, which was just rebuilt alongside
                // selectedUsers.
                userCountView.setText(String.format(getResources().getString(R.string.people_count), String.valueOf(selectedIds.size())));
            }

            @Override
            public void onError(String err) {
                getWaitingDialog().dismissDialog();
            }
        });
    }

    /**
     * Shows the creator from the intent's cloud when one was passed. It keeps the value view so
     * loadShareDetail can later replace the text with the server's creator name.
     */
    public final void initCreatorView() {
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_creator));
        holder.titleView.setText(R.string.str_creator);
        holder.arrowView.setVisibility(View.GONE);
        if (cloud != null)
            holder.valueView.setText(cloud.getCreateName());
        creatorView = holder.valueView;
    }

    public final void initFileNameView() {
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_file_name));
        holder.titleView.setText(R.string.file_name);
        holder.arrowView.setVisibility(View.GONE);
        if (cloud != null)
            holder.valueView.setText(cloud.getName());
        fileNameView = holder.valueView;
    }

    /**
     * Read-only row with fixed text; no click listener is attached to it.
     */
    public final void initPowerView() {
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_power));
        holder.titleView.setText(R.string.str_permission);
        holder.arrowView.setVisibility(View.GONE);
        holder.valueView.setText(R.string.enable_download);
    }

    /**
     * Computes the last millisecond of tomorrow in local time. That value is the default expiry in
     * create mode and the earliest date the picker allows.
     */
    public final void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        // Only in create mode; in edit mode expireTime comes from loadShareDetail instead.
        if (TextUtils.isEmpty(shareId)) {
            // Integer division drops the milliseconds, so 23:59:59.999 is stored as the whole
            // second 23:59:59.
            expireTime = calendar.getTimeInMillis() / 1000;
            validityView.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        }

        Calendar endDate = Calendar.getInstance();
        // The upper bound of the range is built from the year fifty years after the minimum date.
        endDate.set(calendar.get(Calendar.YEAR) + 50, 12, 31);
        TimePickerBuilder builder = new TimePickerBuilder(this, this);
        // Only the year, month and day wheels are enabled; the hour, minute and second columns are
        // hidden, so their labels are empty.
        builder.setType(new boolean[]{true, true, true, false, false, false})
                .setRangDate(calendar, endDate)
                .setCancelText(getResources().getString(R.string.str_cancel))
                .setSubmitText(getResources().getString(R.string.str_sure))
                .setOutSideColor(0)
                .setLabel(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month), getResources().getString(R.string.str_day), "", "", "")
                .setContentTextSize(15)
                .setTextColorCenter(getResources().getColor(R.color.colorTextNormal))
                .setTextColorOut(getResources().getColor(R.color.colorTextTitle))
                .setLineSpacingMultiplier(2.5f)
                .isCyclic(true);
        datePicker = builder.build();
    }

    /**
     * Starts at a count of "0"; the arrow is shown because this row opens the contact picker.
     */
    public final void initUserView() {
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_user));
        holder.titleView.setText(R.string.share_obj);
        holder.arrowView.setVisibility(View.VISIBLE);
        userCountView = holder.valueView;
        userCountView.setText(String.format(getResources().getString(R.string.people_count), "0"));
    }

    public final void initValidityView() {
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_validity));
        holder.titleView.setText(R.string.str_validity);
        holder.arrowView.setVisibility(View.VISIBLE);
        validityView = holder.valueView;
    }

    /**
     * Replaces both lists with the ones the contact picker returns under the same keys onClick
     * sent. The count is then recomputed from the new id list.
     */
    public final void handleSelectResult(Intent intent) {
        selectedIds = intent.getStringArrayListExtra("selectedIdList");
        selectedUsers = intent.getParcelableArrayListExtra("selectedUserList");
        userCountView.setText(String.format(getResources().getString(R.string.people_count), String.valueOf(selectedIds.size())));
    }

    /**
     * Create path. It refuses to run with no recipients and reads root, id and name from the
     * intent's cloud, so cloud must be set. "users" is sent as a JSON string; two contacts become
     * [{"id":..,"name":..},{"id":..,"name":..}]. Success closes the screen; failure keeps it open
     * with the current choices.
     */
    public final void shareCloud() {
        if (selectedUsers.size() == 0) {
            QDUtil.showToast(context, R.string.warn_empty_users);
            return;
        }
        getWaitingDialog().showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("root_id", cloud.getRootId());
        params.put("obj_type", 1);
        params.put("obj_id", cloud.getId());
        params.put("obj_name", cloud.getName());
        params.put("expire_time", expireTime);
        List<JsonObject> users = new ArrayList<>();
        for (QDContact u : selectedUsers) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", u.getId());
            obj.addProperty("name", u.getName());
            users.add(obj);
        }
        params.put("users", QDGson.getGson().toJson(users));
        QDCloudManager.getInstance().shareFile(params, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.share_success);
                finish();
            }

            @Override
            public void onError(String err) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.share_failed);
            }
        });
    }

    /**
     * Edit path. It builds the same recipient and expiry payload as shareCloud, but identifies the
     * object by objId from loadShareDetail and omits root_id and obj_name.
     */
    public final void updateCloudShare() {
        if (selectedUsers.size() == 0) {
            QDUtil.showToast(context, R.string.warn_empty_users);
            return;
        }
        getWaitingDialog().showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("obj_type", 1);
        params.put("obj_id", objId);
        params.put("expire_time", expireTime);
        List<JsonObject> users = new ArrayList<>();
        for (QDContact u : selectedUsers) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", u.getId());
            obj.addProperty("name", u.getName());
            users.add(obj);
        }
        params.put("users", QDGson.getGson().toJson(users));
        QDCloudManager.getInstance().updateShare(params, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.share_update_success);
                finish();
            }

            @Override
            public void onError(String err) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.share_update_fail);
            }
        });
    }

    /**
     * Each init stores its row's value view in a field that later code writes into.
     */
    public final void initView() {
        initFileNameView();
        initCreatorView();
        initValidityView();
        initPowerView();
        initUserView();
    }

    /**
     * Moves the picked day to its last millisecond, so the share stays valid through that whole
     * day. The result is then stored in seconds like the default.
     */
    @Override
    public void onTimeSelect(Date date, View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        expireTime = calendar.getTimeInMillis() / 1000;
        validityView.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored so the current selection survives; requestCode is
        // not checked.
        if (resultCode != RESULT_OK || data == null) return;
        handleSelectResult(data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_validity) {
            // The picker is moved to the current expiry only while that expiry is still in the
            // future. A past expiry leaves the picker at its previous or default position.
            if (System.currentTimeMillis() < expireTime * 1000) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(expireTime * 1000);
                datePicker.setDate(calendar);
            }
            datePicker.show();
        } else if (view.getId() == R.id.btn_share) {
            // The mode is decided solely by whether a shareId extra was present.
            if (TextUtils.isEmpty(shareId)) {
                shareCloud();
            } else {
                updateCloudShare();
            }
        } else {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1001);
            // The casts hold for the lists created here and for those returned by
            // getStringArrayListExtra and getParcelableArrayListExtra, which are ArrayLists.
            intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
            intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) selectedUsers);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_share);
        initTitleView();
        tvTitleBack.setText(R.string.str_share);
        cloud = getIntent().getParcelableExtra("cloud");
        shareId = getIntent().getStringExtra("shareId");
        shareButton = findViewById(R.id.btn_share);

        initView();

        // Edit mode starts the detail request and relabels the button before the picker is built.
        if (!TextUtils.isEmpty(shareId)) {
            loadShareDetail();
            shareButton.setText(R.string.share_update);
        }
        // Must follow initView, because in create mode it writes the default date into
        // validityView.
        initDatePicker();
        shareButton.setOnClickListener(this);
        findViewById(R.id.view_validity).setOnClickListener(this);
        findViewById(R.id.view_user).setOnClickListener(this);
    }
}
