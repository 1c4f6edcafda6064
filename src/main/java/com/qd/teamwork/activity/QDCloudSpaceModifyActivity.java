/*
 * Loads an existing space from the JSON in the info extra, fills the inherited create screen with
 * its data, and sends the edited result to updateRoot. The parent onCreate must run first so the
 * views, adapter and memberIds exist before they are filled. When the signed-in user is not the
 * creator, the name field is locked and the settings link is hidden. In that case every current
 * member id also goes into memberIds, and the real creator is added to the request.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloudSpace;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MultiClickListener;

public class QDCloudSpaceModifyActivity extends QDCloudSpaceCreateActivity {

    public QDCloudSpace spaceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String info = getIntent().getStringExtra("info");
        spaceInfo = QDGson.getGson().fromJson(info, QDCloudSpace.class);

        tvTitleBack.setText("修改共享空间");

        // The id comparison ignores case, here and in fillMembers.
        isCreator = spaceInfo.getCreatorId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId());

        nameInput.setText(spaceInfo.getName());
        creatorText.setText(spaceInfo.getCreatorName());
        if (!isCreator) {
            nameInput.setEnabled(false);
            nameInput.setBackgroundResource(R.drawable.bg_space_input_unenable);
            findViewById(R.id.tv_setting_title).setVisibility(View.GONE);
            settingText.setVisibility(View.GONE);
        }

        forwardAllowed = spaceInfo.getIsForward();
        shareAllowed = spaceInfo.getIsShare();

        // Map the stored permission list back to the power level used by the settings screen
        List<String> powerList = spaceInfo.getOtherPowers();
        if (powerList.contains("delete") && powerList.contains("upload") && powerList.contains("download")) {
            otherPower = 7;

        } else if (powerList.contains("download") && powerList.contains("upload")) {
            otherPower = 3;
        } else {
            otherPower = 1;
        }

        fillMembers();

        // With sharing off, the add link is hidden whatever the user's role.
        if (shareAllowed == 0) {
            addText.setVisibility(View.GONE);
        }

        // Replaces the listener set in initViews, so save calls submitUpdate instead of
        // createSpace.
        saveButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                submitUpdate();
            }
        });
    }

    /**
     * The creator is left out of the adapter, and each other member keeps the power the server
     * stored. For a non-creator, every user id, the creator's included, goes into memberIds before
     * the adapter gets it as its disabled set.
     */
    public final void fillMembers() {
        List<QDContact> members = new ArrayList<>();
        for (QDCloudSpace.UserBean cloudUser : spaceInfo.getUsers()) {
            String userId = cloudUser.getId();
            if (!isCreator) {
                memberIds.add(userId);
            }

            if (userId.equalsIgnoreCase(spaceInfo.getCreatorId())) {
                continue;
            }

            members.add(toContact(cloudUser));
            memberAdapter.putPower(userId, cloudUser.getPower());
        }

        memberAdapter.setEditable(isCreator);
        memberAdapter.onItemRemoved(otherPower);
        memberAdapter.setDisabledIds(memberIds);
        memberAdapter.setMembers(members);
        memberAdapter.notifyDataSetChanged();
    }

    public final void submitUpdate() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(context, "请先填写名称");
            return;
        }

        getWaitingDialog().showLoading();

        Map<String, Object> paramMap = buildCreateParams();

        // buildCreateParams always puts the signed-in user first at power 7. For a non-creator
        // this appends the space's actual creator at power 7 as well, and the space id is added
        // for updateRoot.
        if (!isCreator) {
            Map<String, Object> creatorMap = new HashMap<>();
            creatorMap.put("id", spaceInfo.getCreatorId());
            creatorMap.put("name", spaceInfo.getCreatorName());
            creatorMap.put("power", 7);

            List<Map<String, Object>> users = (List<Map<String, Object>>) paramMap.get("users");
            users.add(creatorMap);
        }
        paramMap.put("id", spaceInfo.getId());

        QDClient.getInstance().getCloudManager().updateRoot(paramMap, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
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
}
