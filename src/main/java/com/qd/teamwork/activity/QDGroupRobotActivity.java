/*
 * Shows and edits a group's chat robots. onCreate reads the group id, starts fetching the used and
 * unused robot lists, and attaches an empty adapter; when the fetch returns, setData flattens both
 * lists into one adapter list with section title and divider rows. setRobotEnable moves a single
 * robot between the two lists only after the server confirms, then rebuilds the rows. A switch at
 * the top turns robots on or off for the whole group, hides the list while off, and posts a
 * GroupUpdateEvent when the server accepts the change.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDGroupRobotAdapter;
import com.qd.teamwork.entity.QDRobotEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.GroupUpdateEvent;
import com.google.gson.JsonObject;
import unnamed.SettingItemHolder;
import com.google.gson.reflect.TypeToken;

public class QDGroupRobotActivity extends QDBaseActivity {
    public ListView robotList;
    public String groupId;
    /**
     * Robots already in the group; replaced as a whole by loadRobotInfo and changed one entry at a
     * time by setRobotEnable.
     */
    public List<QDRobotEntity> usedRobots;
    /**
     * Robots not yet in the group; kept and changed the same way as usedRobots.
     */
    public List<QDRobotEntity> unusedRobots;
    public QDGroupRobotAdapter robotAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_robot);
        initTitleView();
        initView();
        tvTitleBack.setText(R.string.group_robot);
        groupId = getIntent().getStringExtra("groupId");
        usedRobots = new ArrayList<>();
        unusedRobots = new ArrayList<>();
        loadRobotInfo();
        robotAdapter = new QDGroupRobotAdapter(context);
        robotList.setAdapter(robotAdapter);
    }

    // Item types: 1 = added robot, 2 = section title, 3 = divider line
    public final void setData() {
        // Rows are rebuilt from scratch on every call. For example, 2 used and 3 unused robots
        // give 8 rows: title "added", the two used robots, a divider, title "not added", then the
        // three unused robots.
        List<QDRobotEntity> list = new ArrayList<>();
        // An empty section gets neither its title nor its divider. The divider belongs only to the
        // unused section, so it still appears when no robot is used.
        if (usedRobots.size() > 0) {
            QDRobotEntity robotTag1 = new QDRobotEntity();
            robotTag1.setName(getString(R.string.str_added));
            robotTag1.setType(2);
            list.add(robotTag1);
            for (QDRobotEntity robot : usedRobots) {
                robot.setType(1);
                list.add(robot);
            }
        }
        if (unusedRobots.size() > 0) {
            QDRobotEntity robotTag2 = new QDRobotEntity();
            robotTag2.setType(3);
            list.add(robotTag2);
            QDRobotEntity robotTag3 = new QDRobotEntity();
            robotTag3.setName(getString(R.string.str_not_added));
            robotTag3.setType(2);
            list.add(robotTag3);
            // Unused robots keep the type they already carry. setRobotEnable sets 0 on robots it
            // moves here; robots freshly loaded keep whatever type was parsed.
            list.addAll(unusedRobots);
        }
        robotAdapter.setRobots(list);
    }

    /**
     * enable 1 adds the robot and any other value removes it. The local lists change only in
     * onSuccess, so a failed call leaves the rows as they were.
     */
    public void setRobotEnable(String robotId, int enable) {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getGroupManager().setRobotEnable(groupId, robotId, enable, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                if (enable == 1) {
                    // Caching size is harmless here because the loop breaks right after the single
                    // removal.
                    for (int i = 0, size = unusedRobots.size(); i < size; i++) {
                        QDRobotEntity robot = unusedRobots.get(i);
                        // Ids match case-insensitively. If no robot matches, nothing moves, but
                        // the rows are still rebuilt.
                        if (robot.getId().equalsIgnoreCase(robotId)) {
                            unusedRobots.remove(i);
                            robot.setType(1);
                            usedRobots.add(robot);
                            break;
                        }
                    }
                } else {
                    for (int i = 0, size = usedRobots.size(); i < size; i++) {
                        QDRobotEntity robot = usedRobots.get(i);
                        if (robot.getId().equalsIgnoreCase(robotId)) {
                            usedRobots.remove(i);
                            robot.setType(0);
                            unusedRobots.add(robot);
                            break;
                        }
                    }
                }
                setData();
            }

            @Override
            public void onError(String message) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, message);
            }
        });
    }

    public final void initView() {
        robotList = findViewById(R.id.lv_list);
        SettingItemHolder holder = new SettingItemHolder(findViewById(R.id.view_robot));
        holder.titleView.setText(R.string.group_open_robot);
        holder.switchView.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.INVISIBLE);
        if (getIntent().getIntExtra("isRobot", 0) == 1) {
            holder.switchView.setChecked(true);
        } else {
            robotList.setVisibility(View.GONE);
        }
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Visibility changes at once, before the server answers. The error callback
                    // does nothing, so on failure the switch and list stay in the new state.
                    robotList.setVisibility(View.VISIBLE);
                } else {
                    robotList.setVisibility(View.GONE);
                }
                QDClient.getInstance().getGroupManager().setGroupIsRobot(groupId, isChecked ? 1 : 0, new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        GroupUpdateEvent event = new GroupUpdateEvent();
                        event.setType(10);
                        event.setGroupId(groupId);
                        // The event value carries the new state: 1 for on, 0 for off.
                        event.setValue(isChecked ? 1 : 0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }
        });
    }

    public final void loadRobotInfo() {
        QDClient.getInstance().getGroupManager().getGroupRobotInfo(groupId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is a JSON object holding two arrays of robots. Both lists are
                // replaced by newly parsed instances, so earlier entries and their types are
                // discarded.
                JsonObject obj = QDGson.getGson().fromJson(result, JsonObject.class);
                usedRobots = QDGson.getGson().fromJson(obj.getAsJsonArray("use_imrobot_list"), new TypeToken<List<QDRobotEntity>>() {
                }.getType());
                unusedRobots = QDGson.getGson().fromJson(obj.get("unuse_imrobot_list").getAsJsonArray(), new TypeToken<List<QDRobotEntity>>() {
                }.getType());
                setData();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

}
