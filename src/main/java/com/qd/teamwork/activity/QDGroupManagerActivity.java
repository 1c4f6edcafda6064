/*
 * Looks up the group in the local group store by the groupId extra and builds six setting rows
 * from it. Two rows, all-mute and member invite, become switches whose changes go straight to the
 * group manager; the other rows open further screens on click. Switch results come back through
 * groupCallBack, which replaces the held group and posts a GroupUpdateEvent so other group screens
 * can refresh. Adding managers is a round trip: the member list opens for result code 110, and
 * onActivityResult sends the chosen ids to changeManager as a JSON array.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import unnamed.GroupUpdateEvent;
import unnamed.SettingItemHolder;

/**
 * Group management for the owner and managers (groupId): transfer ownership and add managers
 * (owner only), mute all, let every member invite, the muted members and the group robots.
 */
public class QDGroupManagerActivity extends QDBaseActivity implements View.OnClickListener {
    /**
     * Read from the starting intent and used in every request and in every screen this one opens.
     */
    public String groupId;
    /**
     * Set from the local store in onCreate and replaced by each successful switch change, so the
     * robot row reads the latest isRobot.
     */
    public QDGroup group;
    /**
     * Holders for the two switch rows, kept so their switches can be set and listened to after
     * initRow returns.
     */
    public SettingItemHolder muteHolder;
    public SettingItemHolder inviteHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        initTitleView();
        tvTitleBack.setText(R.string.group_manage);
        groupId = getIntent().getStringExtra("groupId");
        group = QDGroupDao.getInstance().getGroupById(groupId);
        // The owner id is compared with the logged-in user ignoring case; only the owner sees the
        // transfer and set-manager rows, while managers see the other four.
        boolean isOwner = group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId());
        initRow(R.id.view_owner, R.string.group_owner_transfer, isOwner);
        initRow(R.id.view_managers, R.string.group_set_manager, isOwner);
        initRow(R.id.view_mute, R.string.group_mute, true);
        initRow(R.id.view_robot, R.string.group_robot, true);
        muteHolder = initRow(R.id.view_all_mute, R.string.group_all_mute, true);
        inviteHolder = initRow(R.id.view_invite, R.string.group_member_invite, true);
        // The switch rows reuse the arrow row layout: the arrow is hidden and the switch shown in
        // its place.
        muteHolder.arrowView.setVisibility(View.GONE);
        muteHolder.switchView.setVisibility(View.VISIBLE);
        // Any non-zero isMute turns the switch on, while the invite switch is on only when the
        // invite type is exactly 1.
        muteHolder.switchView.setChecked(group.getIsMute() != 0);
        inviteHolder.arrowView.setVisibility(View.GONE);
        inviteHolder.switchView.setVisibility(View.VISIBLE);
        inviteHolder.switchView.setChecked(group.getInviteType() == 1);
        // The listeners are attached only after the initial setChecked calls, so showing the
        // stored state does not send a change to the server.
        muteHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends 1 and unchecked sends 0; the result is posted as event type 3.
                QDClient.getInstance().getGroupManager().setGroupIsMute(groupId, isChecked ? 1 : 0, groupCallBack(3));
            }
        });
        inviteHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                QDClient.getInstance().getGroupManager().setGroupInviteType(groupId, isChecked ? 1 : 0, groupCallBack(8));
            }
        });
    }

    /**
     * Every row gets this activity as its click listener, hidden ones included, and its title set;
     * the holder is returned so the caller can turn a row into a switch.
     */
    public final SettingItemHolder initRow(int id, int title, boolean visible) {
        View row = findViewById(id);
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        row.setOnClickListener(this);
        SettingItemHolder holder = new SettingItemHolder(row);
        holder.titleText.setText(title);
        return holder;
    }

    /**
     * Saves the returned group and tells the other group screens (3 group replaced, 8 invite type).
     */
    public final QDResultCallBack<QDGroup> groupCallBack(final int type) {
        return new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup result) {
                group = result;
                GroupUpdateEvent event = new GroupUpdateEvent();
                event.setGroupId(groupId);
                event.setType(type);
                event.setGroup(result);
                // The invite type is copied onto the event as well as the whole group, so
                // listeners can read it directly.
                event.setInviteType(result.getInviteType());
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        };
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Select mode 3 opens the member list for ownership transfer, and this screen finishes
            // right away so it is not left on the back stack.
            case R.id.view_owner:
                intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("selectMode", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.view_managers:
                // The current user's id is passed as banIdList with select mode 1; the picked ids
                // come back under request code 110.
                ArrayList<String> banIds = new ArrayList<>();
                banIds.add(QDLoginInfo.getInstance().getUserId());
                intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("selectMode", 1);
                intent.putStringArrayListExtra("banIdList", banIds);
                startActivityForResult(intent, 110);
                break;
            case R.id.view_mute:
                intent = new Intent(context, QDGroupMuteActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            case R.id.view_robot:
                intent = new Intent(context, QDGroupRobotActivity.class);
                intent.putExtra("groupId", groupId);
                // isRobot comes from the held group, which groupCallBack may have replaced since
                // onCreate.
                intent.putExtra("isRobot", group.getIsRobot());
                startActivity(intent);
                break;
            // The all-mute and invite rows also have this listener, but their clicks land here and
            // do nothing; only their switches act.
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a missing result are ignored.
        if (requestCode != 110 || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> ids = data.getStringArrayListExtra("selectedIdList");
        // Gson turns the id list into a JSON array string, for example two ids "a" and "b" become
        // ["a","b"], and it is sent together with the value 1.
        QDClient.getInstance().getGroupManager().changeManager(groupId, 1, QDGson.getGson().toJson(ids), new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                QDUtil.showToast(context, R.string.str_set_success);
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        });
    }
}
