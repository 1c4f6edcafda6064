/*
 * Lists the cloud share spaces from the server under three tabs: all spaces, those created by the
 * logged-in user, and those created by others. loadSpaceList rebuilds three lists, and
 * showCloudsForTab hands the one for the selected tab to the adapter. onSpaceExited removes a
 * space and redoes the split without reloading. Tapping a space opens QDCloudDetailActivity, after
 * checking the "message" and "isMulti" extras against the space's power and forward flag. A
 * RESULT_OK return from a child screen triggers a reload, and a "finishCloud" EventBus string
 * closes the screen.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudSpaceAdapter;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDCloudSpace;
import com.qd.teamwork.fragment.QDCloudSpaceMoreFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;
import org.greenrobot.eventbus.Subscribe;

public class QDCloudShareSpaceActivity extends QDBaseActivity implements View.OnClickListener, QDCloudSpaceMoreFragment.SpaceActionListener {

    public TabLayout tabLayout;
    public ListView listView;
    public QDCloudSpaceAdapter adapter;

    /**
     * allClouds holds every space. ownClouds and sharedClouds split it by comparing create_uid
     * with the logged-in user id, ignoring case.
     */
    public List<QDCloud> allClouds, ownClouds, sharedClouds;

    public FloatingActionButton addButton;

    /**
     * The server result is a JSON array string. Each element becomes a QDCloud and goes into
     * allClouds and into exactly one of the two partitions.
     */
    public final void loadSpaceList() {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getCloudManager().getSpaceList(3, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismissDialog();
                // Cleared first because this also runs after create or modify screens return, and
                // the lists are fully replaced.
                allClouds.clear();
                ownClouds.clear();
                sharedClouds.clear();
                JsonArray array = QDGson.getGson().fromJson(result, JsonArray.class);
                for (JsonElement ele : array) {
                    JsonObject item = ele.getAsJsonObject();
                    QDCloud cloud = buildCloud(item);
                    if (cloud.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        ownClouds.add(cloud);
                    } else {
                        sharedClouds.add(cloud);
                    }
                    allClouds.add(cloud);
                }
                // Refreshes the list for whichever tab is currently selected, not just the first
                // one.
                showCloudsForTab(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onError(String err) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, err);
            }
        });
    }

    /**
     * Every key must be present, since get(...) is dereferenced directly. "other_move" is stored
     * as the forward flag that the item click checks.
     */
    public final QDCloud buildCloud(JsonObject item) {
        QDCloud cloud = new QDCloud();
        cloud.setId(item.get("id").getAsString());
        cloud.setName(item.get("name").getAsString());
        cloud.setCreateName(item.get("create_uname").getAsString());
        cloud.setCreateId(item.get("create_uid").getAsString());
        cloud.setCreateTime(item.get("create_time").getAsLong());
        cloud.setPower(item.get("power").getAsInt());
        cloud.setIsForward(item.get("other_move").getAsInt());
        return cloud;
    }

    /**
     * Tab order follows the resource array; showCloudsForTab maps position 0 to all, 1 to own and
     * anything else to shared.
     */
    public final void initTabs() {
        String[] titles = getResources().getStringArray(R.array.cloud_space);
        for (String s : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(s);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Registers this activity as the fragment's listener, so settings and exit actions come back
     * to onSettingClick and onSpaceExited.
     */
    public void showMoreDialog(QDCloud cloud) {
        QDCloudSpaceMoreFragment fragment = QDCloudSpaceMoreFragment.newInstance(cloud.getId());
        fragment.setListener(this);
        fragment.showNow(getSupportFragmentManager(), "QDCloudSpaceMoreFragment");
    }

    /**
     * Any position other than 0 or 1 shows shared spaces; for example, both 2 and -1 (no tab
     * selected) end up there.
     */
    public final void showCloudsForTab(int position) {
        if (position == 0)
            adapter.setClouds(allClouds);
        else if (position == 1)
            adapter.setClouds(ownClouds);
        else
            adapter.setClouds(sharedClouds);
    }

    public final void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        listView = findViewById(R.id.lv_list);
        addButton = findViewById(R.id.iv_add);
    }

    @Override
    public void onSettingClick(QDCloudSpace space) {
        Intent intent = new Intent(context, QDCloudSpaceModifyActivity.class);
        intent.putExtra("info", QDGson.getGson().toJson(space));
        startActivityForResult(intent, 141);
    }

    /**
     * Finds the first space with a matching id, ignoring case, and removes it from allClouds. It
     * then rebuilds both partitions from what remains rather than searching them. An unknown id
     * changes nothing.
     */
    @Override
    public void onSpaceExited(String spaceId) {
        int index = -1;
        int size = allClouds.size();
        for (int i = 0; i < size; i++) {
            if (allClouds.get(i).getId().equalsIgnoreCase(spaceId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            allClouds.remove(index);
            ownClouds.clear();
            sharedClouds.clear();
            for (QDCloud cloud : allClouds) {
                if (cloud.getCreateId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    ownClouds.add(cloud);
                } else {
                    sharedClouds.add(cloud);
                }
            }
            showCloudsForTab(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code reloads on success; this covers both the create (109) and modify (141)
        // screens.
        if (resultCode == RESULT_OK) {
            loadSpaceList();
        }
    }

    /**
     * Only addButton is registered with this listener, so every click opens the create screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, QDCloudSpaceCreateActivity.class);
        startActivityForResult(intent, 109);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_share_space);
        initTitleView();
        initViews();
        tvTitleBack.setText(R.string.cloud_space);
        initTabs();
        loadSpaceList();

        allClouds = new ArrayList<>();
        ownClouds = new ArrayList<>();
        sharedClouds = new ArrayList<>();

        adapter = new QDCloudSpaceAdapter(context);
        listView.setAdapter(adapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                showCloudsForTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDCloud cloud = adapter.getItem(position);
                QDMessage message = getIntent().getParcelableExtra("message");
                boolean isMulti = getIntent().getBooleanExtra("isMulti", false);
                if (cloud.getPower() == 1 && message != null) {
                    QDUtil.showToast(context, "该共享空间只支持下载文件");
                    return;
                }
                if (isMulti && cloud.getIsForward() == 0) {
                    QDUtil.showToast(context, "该共享控件不支持转发");
                    return;
                }
                Intent intent = new Intent(context, QDCloudDetailActivity.class);
                intent.putExtra("title", cloud.getName());
                intent.putExtra("type", 2);
                intent.putExtra("rootId", cloud.getId());
                intent.putExtra("power", cloud.getPower());
                intent.putExtra("isMulti", isMulti);
                intent.putExtra("message", message);
                intent.putExtra("isForward", cloud.getIsForward());
                intent.putExtra("isCompany", true);
                startActivity(intent);
            }
        });
        addButton.setOnClickListener(this);
        // Registered for onFinishActivity; onDestroy unregisters so the bus no longer holds this
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onFinishActivity(String event) {
        if (event.equalsIgnoreCase("finishCloud")) {
            finish();
        }
    }
}
