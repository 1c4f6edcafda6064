/*
 * Collects a name, a member list with a power level for each member, and space-wide forwarding,
 * sharing and permission settings, then sends them to the cloud manager's createRoot call to make
 * a new shared space. The signed-in user's id is put in memberIds at start. That list is both the
 * adapter's disabled set and the ban list handed to the contact picker. Picked contacts come back
 * through onActivityResult under request 100 and settings under request 141. Both only change
 * fields and the adapter, which buildCreateParams reads when save is pressed.
 * QDCloudSpaceModifyActivity extends this class and reuses its views, fields and parameter
 * building.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudSpaceMemberAdapter;
import com.qd.teamwork.entity.QDCloudSpace;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QDCloudSpaceCreateActivity extends QDBaseActivity implements View.OnClickListener {

    public EditText nameInput;
    public TextView creatorText;

    public TextView addText;
    public TextView settingText;
    public ListView memberList;

    public Button cancelButton, saveButton;

    public QDCloudSpaceMemberAdapter memberAdapter;
    public List<String> memberIds;

    /**
     * Space-wide values are kept as ints so they pass unchanged to and from the settings screen.
     * The two switches use 1 for on and 0 for off, and otherPower is read as 7, 3 or anything
     * else.
     */
    public int forwardAllowed = 1;
    public int shareAllowed = 1;
    public int otherPower = 7;

    /**
     * These are the arrays sent as other_powers. Each shorter array is the one before it with its
     * last entry dropped.
     */
    public static final String[] allPowers = new String[]{"create", "move", "download", "upload", "delete"};
    public static final String[] noDeletePowers = new String[]{"create", "move", "download", "upload"};
    public static final String[] readPowers = new String[]{"create", "move", "download"};

    /**
     * Always true on the create screen; the modify subclass recomputes it. It decides whether
     * newly picked members get power 7 or the current otherPower.
     */
    public boolean isCreator = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_space_create_or_modify);
        initTitleView();
        initViews();

        memberIds = new ArrayList<>();
        memberIds.add(QDLoginInfo.getInstance().getUserId());

        tvTitleBack.setText(R.string.create_space);
        creatorText.setText(QDLoginInfo.getInstance().getUserName());

        memberAdapter = new QDCloudSpaceMemberAdapter(context);
        memberAdapter.setDisabledIds(memberIds);
        memberList.setAdapter(memberAdapter);
    }

    public final void initViews() {
        nameInput = findViewById(R.id.et_input);
        creatorText = findViewById(R.id.tv_creator);
        addText = findViewById(R.id.tv_add);
        settingText = findViewById(R.id.tv_setting);
        memberList = findViewById(R.id.lv_list);
        cancelButton = findViewById(R.id.btn_cancel);
        saveButton = findViewById(R.id.btn_save);

        addText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen closed without RESULT_OK leaves every field unchanged.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 100) {
            // The picker returns the whole selection, so the list is rebuilt. Members in the
            // disabled set are carried over, and every other current member is replaced by what
            // the picker sent back. Example: disabled [A] and current [A, B], with the picker
            // returning [C], gives [A, C].
            List<QDContact> members = new ArrayList<>();

            if (memberAdapter.getCount() > 0) {
                for (QDContact contact : memberAdapter.getMemberList()) {
                    if (memberAdapter.getDisabledIds() != null && memberAdapter.getDisabledIds().contains(contact.getId())) {
                        members.add(contact);
                    }
                }
            }

            List<QDContact> selectPersons = data.getParcelableArrayListExtra("selectedUserList");
            for (QDContact contact : selectPersons) {
                members.add(contact);
                memberAdapter.putPower(contact.getId(), isCreator ? 7 : otherPower);
            }

            memberAdapter.setMembers(members);
            memberAdapter.notifyDataSetChanged();

        } else if (requestCode == 141) {
            // Defaults match the field initializers, so a missing extra resets a value to 1, 1 or
            // 7 rather than keeping the old one.
            forwardAllowed = data.getIntExtra("isForward", 1);
            shareAllowed = data.getIntExtra("isShare", 1);
            otherPower = data.getIntExtra("otherPower", 7);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The modify subclass replaces the save button's listener, so the btn_save branch only
        // runs on the create screen.
        if (id == R.id.tv_setting) {
            openSpaceSettings();
        } else if (id == R.id.tv_add) {
            openContactPicker();
        } else if (id == R.id.btn_save) {
            createSpace();
        } else if (id == R.id.btn_cancel) {
            onBackPressed();
        }
    }

    /**
     * Converts a space member from the server model into the contact type the adapter lists,
     * keeping id, name and avatar.
     */
    public QDContact toContact(QDCloudSpace.UserBean cloudUser) {
        QDContact contact = new QDContact();
        contact.setType(5);
        contact.setId(cloudUser.getId());
        contact.setName(cloudUser.getName());
        contact.setIcon(cloudUser.getAvatar());
        return contact;
    }

    public final void createSpace() {
        String name = nameInput.getText().toString();
        // Only an empty name is rejected; a name of spaces passes.
        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(context, "请先填写名称");
            return;
        }

        // Both callbacks dismiss the waiting dialog. On success the activity finishes with
        // RESULT_OK for whoever started it.
        getWaitingDialog().showLoading();

        Map<String, Object> paramMap = buildCreateParams();
        QDClient.getInstance().getCloudManager().createRoot(paramMap, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismissLoading();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissLoading();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Builds the request body shared by create and update. The users list starts with the
     * signed-in user at power 7, followed by each adapter member with the power stored for its id.
     * Fields are read at call time, so settings changed after picking members still apply.
     */
    public Map<String, Object> buildCreateParams() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("name", nameInput.getText().toString());
        paramMap.put("type", 3);

        List<Map<String, Object>> users = new ArrayList<>();

        Map<String, Object> creatorMap = new HashMap<>();
        creatorMap.put("id", QDLoginInfo.getInstance().getUserId());
        creatorMap.put("name", QDLoginInfo.getInstance().getUserName());
        creatorMap.put("power", 7);
        users.add(creatorMap);

        // Disabled members are sent too, since this loop does not filter them.
        if (memberAdapter.getCount() > 0) {
            for (QDContact contact : memberAdapter.getMemberList()) {
                Map<String, Object> userMap = new HashMap<>();
                userMap.put("id", contact.getId());
                userMap.put("name", contact.getName());
                userMap.put("power", memberAdapter.getPower(contact.getId()));
                users.add(userMap);
            }
        }
        paramMap.put("users", users);
        paramMap.put("other_move", forwardAllowed);
        paramMap.put("other_share", shareAllowed);
        // Power level 7 grants every action, 3 everything but delete, anything else no upload or delete
        if (otherPower == 7) {
            paramMap.put("other_powers", allPowers);

        } else if (otherPower == 3) {
            paramMap.put("other_powers", noDeletePowers);

        } else {
            paramMap.put("other_powers", readPowers);
        }
        return paramMap;
    }

    public void openContactPicker() {
        Intent contactIntent = new Intent(context, QDSelectContactActivity.class);
        // The cast holds because onCreate creates memberIds as an ArrayList.
        contactIntent.putStringArrayListExtra("banIdList", (ArrayList<String>) memberIds);
        contactIntent.putExtra("selectMode", 1001);

        ArrayList<String> selectIdList = new ArrayList<>();
        ArrayList<QDContact> selectUserList = new ArrayList<>();
        // Disabled members are left out of the selection sent here. onActivityResult carries them
        // over on its own, so they are not lost on return.
        if (memberAdapter.getCount() > 0) {
            for (QDContact contact : memberAdapter.getMemberList()) {
                if (memberAdapter.getDisabledIds() != null && memberAdapter.getDisabledIds().contains(contact.getId())) {
                    continue;
                }

                selectIdList.add(contact.getId());
                selectUserList.add(contact);
            }
        }

        contactIntent.putStringArrayListExtra("selectedIdList", selectIdList);
        contactIntent.putParcelableArrayListExtra("selectedUserList", selectUserList);

        startActivityForResult(contactIntent, 100);
    }

    /**
     * Hands over the current values so the settings screen opens showing them. Its result arrives
     * under request 141.
     */
    public final void openSpaceSettings() {
        Intent settingIntent = new Intent(context, QDCloudSpaceSettingActivity.class);
        settingIntent.putExtra("isForward", forwardAllowed);
        settingIntent.putExtra("isShare", shareAllowed);
        settingIntent.putExtra("otherPower", otherPower);

        startActivityForResult(settingIntent, 141);
    }
}
