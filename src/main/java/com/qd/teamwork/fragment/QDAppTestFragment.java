package com.qd.teamwork.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDInboxCallBack;
import com.eldanix.base.callback.QDInboxCallBackManager;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDSyncIdDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.entity.QDAppItem;
import com.qd.teamwork.entity.QDAppModuleEntity;
import com.qd.teamwork.view.QDWarnDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import unnamed.TaskEvent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.AppPopupAdapter;
import unnamed.FileUtils;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.reflect.TypeToken;
import unnamed.MultiClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import unnamed.AppDealAdapter;
import com.google.gson.JsonObject;

public class QDAppTestFragment extends QDBaseFragment implements QDMessageCallBack, QDInboxCallBack {

    public View titleView;
    public TabLayout tabLayout;
    public TextView screenView;
    public ListView listView;
    public SmartRefreshLayout refreshLayout;

    public List<QDAppModuleEntity> moduleList;
    public List<JsonObject> allItems;
    public List<JsonObject> pendingItems;
    public List<JsonObject> processingItems;
    public List<JsonObject> role2Items;
    public AppDealAdapter adapter;
    public int longClickPosition;
    public String selectedGid;
    public Map<String, Object> screenParams;
    public Map<String, String> unreadCounts;
    public Map<String, List<JsonObject>> moduleGroups;
    public int moduleIndex;
    public String currentType = "";
    public String keyword;

    public static QDAppTestFragment newInstance() {
        return new QDAppTestFragment();
    }

    /**
     * Refreshes only when the SDK has flagged new deal messages since the last refresh.
     */
    public void refreshIfNewMessages() {
        if (QDSDKConfig.getInstance().isHaveNewDealMsg()) {
            finishRefresh();
        }
    }

    public QDAppScreenDialogFragment.OnScreenListener screenListener = new QDAppScreenDialogFragment.OnScreenListener() {
        @Override
        public void onScreenConfirm(Map<String, Object> params) {
            // The chosen conditions are copied into screenParams before the tab and module keys
            // are added below. The dialog therefore reopens with only what the user picked, while
            // the request carries m_type, role and status as well.
            screenParams.clear();
            for (String key : params.keySet()) {
                screenParams.put(key, params.get(key));
            }
            screenView.setTextColor(context.getColor(R.color.colorTextRed));
            screenView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_screen_red, 0, 0, 0);
            params.put("m_type", currentType);
            int pos = tabLayout.getSelectedTabPosition();
            // These role and status values match the split in partitionItems, so a filtered
            // request returns the same kind of items as the unfiltered tab. The third tab sends no
            // status.
            if (pos == 0) {
                params.put("role", 1);
                params.put("status", 0);
            } else if (pos == 1) {
                params.put("role", 1);
                params.put("status", 1);
            } else if (pos == 2) {
                params.put("role", 2);
            }
            loadIndexList(params);
        }

        @Override
        public void onConditionsLoaded(String json) {
            keyword = json;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar(titleView);
        setupTabs();
        setEmptyView(R.mipmap.ic_empty_todo, R.string.empty_todo_list);
        titleBackText.setText(R.string.app_title);
        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        // The collections are created here, before any listener or callback that uses them is
        // registered.
        moduleGroups = new HashMap<>();
        screenParams = new HashMap<>();
        unreadCounts = new HashMap<>();
        allItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        processingItems = new ArrayList<>();
        role2Items = new ArrayList<>();
        listView.setEmptyView(emptyContainer);
        adapter = new AppDealAdapter(context, null);
        listView.setAdapter(adapter);
        // An initial refresh is triggered once the views and lists exist.
        finishRefresh();

        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                deleteSelectedInbox();
            }
        });
        titleBackText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The module popup opens only after the module list has loaded and is not empty.
                if (moduleList != null && moduleList.size() != 0) {
                    showModulePopup();
                }
            }
        });
        screenView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The current module type and the keyword received from onConditionsLoaded are
                // passed to the screen dialog, along with the active conditions.
                QDAppScreenDialogFragment screen = QDAppScreenDialogFragment.newInstance(currentType, keyword);
                screen.setConditions(screenParams);
                screen.setScreenListener(screenListener);
                screen.showNow(getActivity().getSupportFragmentManager(), "QDAppScreenDialogFragment");
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Changing tab drops the screen filter and shows the cached list for the new tab,
                // without a network request.
                screenParams.clear();
                screenView.setTextColor(context.getColor(R.color.colorTextTitle));
                screenView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_screen, 0, 0, 0);
                int pos = tab.getPosition();
                if (pos == 0) {
                    adapter.setData(QDGson.getGson().toJsonTree(pendingItems, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                } else if (pos == 1) {
                    adapter.setData(QDGson.getGson().toJsonTree(processingItems, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                } else {
                    adapter.setData(QDGson.getGson().toJsonTree(role2Items, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                JsonObject item = adapter.getItem(pos);
                // The item's msg field holds a JSON string, and its body.extdata is an encoded
                // string that is decoded before it is parsed as a QDAppItem. Items without a
                // target are ignored.
                String msg = item.get("msg").getAsString();
                JsonObject msgObj = QDGson.getGson().fromJson(msg, JsonObject.class);
                String body = msgObj.getAsJsonObject("body").get("extdata").getAsString();
                body = QDUtil.decodeString(body);
                QDAppItem qdAppItem = QDGson.getGson().fromJson(body, QDAppItem.class);
                if (qdAppItem.getTarget() == null) return;
                FileUtils.openUrl(QDAppTestFragment.this, qdAppItem.getTarget().getUrl());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                JsonObject item = adapter.getItem(pos);
                longClickPosition = pos;
                selectedGid = item.get("gid").getAsString();
                getWarnDialog().showDialog();
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh clears the screen filter and reloads everything, starting from
                // the module list.
                screenParams.clear();
                screenView.setTextColor(context.getColor(R.color.colorTextTitle));
                screenView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_screen, 0, 0, 0);
                loadModules();
            }
        });
        // The callbacks registered here are removed in onDestroy. If that removal were skipped,
        // the managers would keep calling this fragment after it is gone.
        QDMessageCallBackManager.getInstance().addCallBack(this);
        QDInboxCallBackManager.getInstance().addCallBack(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_test, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        screenView = view.findViewById(R.id.tv_screen);
        listView = view.findViewById(R.id.lv_list);
        titleView = view.findViewById(R.id.view_title);
        emptyContainer = view.findViewById(R.id.view_stub);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        return view;
    }

    @Override
    public void onDestroy() {
        QDMessageCallBackManager.getInstance().removeCallBack(this);
        QDInboxCallBackManager.getInstance().removeCallBack(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMessageRead(String gid, long groupId) {
    }

    @Override
    public void onSecretMessageRead(String gid, long groupId) {
    }

    @Override
    public void onCmdMessageRead(String fromId, String msgCmdCmd) {
    }

    @Override
    public void onMessageConfirmed(String gid) {
    }

    @Override
    public void onMessageClear() {
    }

    @Override
    public void onMessageCanceled(String fromId, String msgIdServer) {
    }

    @Override
    public void onDeleteMessage(String fromId, String msgIdServer) {
    }

    @Override
    public void onReceiveMsg(List<QDMessage> messages, String groupId) {
        // Only reacts when the new-deal flag is set and the fragment is visible. The flag is
        // cleared here, so later messages do nothing until it is set again.
        if (!QDSDKConfig.getInstance().isHaveNewDealMsg()) return;
        if (isHidden()) return;
        QDSDKConfig.getInstance().setConfigNewDealMsg(false);
        finishRefresh();
    }

    @Override
    public void onMessageSetTopOrUnTop(String gid) {
    }

    @Override
    public void onInboxUpdate() {
        finishRefresh();
    }

    @Subscribe
    public void onTaskEvent(TaskEvent event) {
        finishRefresh();
    }

    public final void setupTabs() {
        String[] tabTitles = getResources().getStringArray(R.array.app_tab_title);
        for (String title : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }
    }

    /**
     * Clears the new-deal flag every time a refresh is triggered. Without this,
     * refreshIfNewMessages would keep refreshing.
     */
    public final void finishRefresh() {
        refreshLayout.autoRefresh();
        QDSDKConfig.getInstance().setConfigNewDealMsg(false);
    }

    public final void deleteSelectedInbox() {
        getWaitingDialog().showLoading();
        QDClient.getInstance().getWorkManager().deleteInbox(selectedGid, new QDResultCallBack() {

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, errMsg);
            }

            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().hideLoading();
                // longClickPosition and selectedGid are the values saved at the last long click.
                // They are read only when the server confirms the delete.
                adapter.removeItem(longClickPosition);
                // Each list is searched for the deleted gid and the loop breaks right after
                // removing it. Continuing the for-each loop after a remove would throw
                // ConcurrentModificationException. The cached lists must be updated too, or
                // switching tabs would bring the deleted item back.
                for (JsonObject job : pendingItems) {
                    if (job.get("gid").getAsString().equals(selectedGid)) {
                        pendingItems.remove(job);
                        break;
                    }
                }
                for (JsonObject job : processingItems) {
                    if (job.get("gid").getAsString().equals(selectedGid)) {
                        processingItems.remove(job);
                        break;
                    }
                }
                for (JsonObject job : role2Items) {
                    if (job.get("gid").getAsString().equals(selectedGid)) {
                        role2Items.remove(job);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Splits items into the three tab lists by role and status. Role 1 with status 0 goes to the
     * first tab, role 1 with any other status goes to the second, and role 2 goes to the third.
     * Any other role is dropped from every tab. A null list leaves all three tabs empty, because
     * they are cleared before the null check.
     */
    public final void partitionItems(List<JsonObject> items) {
        pendingItems.clear();
        processingItems.clear();
        role2Items.clear();
        if (items == null) return;

        for (JsonObject job : items) {
            int roleInt = job.get("role").getAsInt();
            int statusInt = job.get("status").getAsInt();
            if (roleInt == 1) {
                if (statusInt == 0) {
                    pendingItems.add(job);
                } else {
                    processingItems.add(job);
                }
            } else if (roleInt == 2) {
                role2Items.add(job);
            }
        }
    }

    //region ----------------------接口调用--------------------------
    public final void loadIndexList(Map<String, Object> params) {
        // The waiting dialog is hidden on both success and error. On error the adapter is cleared,
        // so the list shows its empty view.
        getWaitingDialog().showLoading();
        QDClient.getInstance().getWorkManager().getIndexList(params, new QDResultCallBack<JsonArray>() {

            @Override
            public void onSuccess(JsonArray data) {
                getWaitingDialog().hideLoading();
                adapter.setData(data);
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().hideLoading();
                adapter.setData(null);
            }
        });
    }

    public final void loadAllItems() {
        Map<String, Object> params = new HashMap<>();
        params.put("role", -1);
        params.put("all", 1);
        QDClient.getInstance().getWorkManager().getIndexList(params, new QDResultCallBack<JsonArray>() {
            @Override
            public void onSuccess(JsonArray data) {
                refreshLayout.finishRefresh();
                allItems.clear();
                moduleGroups.clear();

                // Every item is kept in allItems and is also grouped by its m_type. filterByType
                // can then switch modules later without another request.
                for (JsonElement el : data) {
                    JsonObject job = el.getAsJsonObject();
                    allItems.add(job);
                    String type = job.get("m_type").getAsString();
                    if (!moduleGroups.containsKey(type)) {
                        List<JsonObject> list = new ArrayList<>();
                        list.add(job);
                        moduleGroups.put(type, list);
                    } else {
                        moduleGroups.get(type).add(job);
                    }
                }
                filterByType(currentType);

                // The adapter is refilled for the tab that is already selected, because no tab
                // change fires after a reload.
                int pos = tabLayout.getSelectedTabPosition();
                if (pos == 0) {
                    adapter.setData(QDGson.getGson().toJsonTree(pendingItems, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                } else if (pos == 1) {
                    adapter.setData(QDGson.getGson().toJsonTree(processingItems, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                } else {
                    adapter.setData(QDGson.getGson().toJsonTree(role2Items, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                }
            }

            @Override
            public void onError(String s) {
                refreshLayout.finishRefresh();
            }
        });
    }

    public final void loadModules() {
        QDClient.getInstance().getWorkManager().getModuleList(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // An empty module response ends the refresh and keeps the previous module list and
                // items.
                if (TextUtils.isEmpty(data)) {
                    refreshLayout.finishRefresh();
                    return;
                }
                moduleList = QDGson.getGson().fromJson(data, new TypeToken<List<QDAppModuleEntity>>() {
                }.getType());
                // The dropdown arrow and the module name appear only when there is more than one
                // module. moduleIndex keeps its value across refreshes, so the title stays on the
                // module the user last chose.
                if (moduleList != null && moduleList.size() > 1) {
                    titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    titleBackText.setCompoundDrawablePadding(FileUtils.dp2px(context, 5));
                    titleBackText.setText(moduleList.get(moduleIndex).getName());
                }
                // Unread counts are rebuilt before the items are loaded, so the badge reflects the
                // new module list even if the item request fails.
                updateUnreadCounts();
                loadAllItems();
            }

            @Override
            public void onError(String errMsg) {
                // Failing to load the modules stops the refresh, and the item list is not
                // requested.
                getWaitingDialog().hideLoading();
                refreshLayout.finishRefresh();
            }
        });
    }
    //endregion

    public final void updateUnreadCounts() {
        unreadCounts.clear();
        for (QDAppModuleEntity item : moduleList) {
            String count = QDSyncIdDao.getInstance().getSyncIdByIdAndType(item.getId(), 3);
            // When the server reports a count of 0 for a module, the stored sync id is reset to
            // "0". The module's unread count is then also forced to "0", whatever value was
            // stored.
            if (!TextUtils.equals(count, "0") && item.getCount() == 0) {
                QDSyncIdDao.getInstance().setSyscIdByIdAndType("0", item.getId(), 3);
            }
            if (item.getCount() == 0) {
                count = "0";
            }
            unreadCounts.put(item.getId(), count);
            // the module with id "-1" carries the count shown on the main activity
            if (item.getId().equalsIgnoreCase("-1")) {
                ((QDMainActivity) getActivity()).setAppPoint(item.getCount());
            }
        }
        // When the list has no "-1" module, the main activity's point is cleared so that a stale
        // value does not stay visible.
        if (!unreadCounts.containsKey("-1")) {
            ((QDMainActivity) getActivity()).setAppPoint(0);
        }
        updateBadge();
    }

    public final void updateBadge() {
        boolean isHave = false;
        // The badge shows if any module has a non-zero count. For example, counts
        // {"a":"0","b":"3"} make it visible.
        for (String key : unreadCounts.keySet()) {
            int count = QDStringUtil.strToInt(unreadCounts.get(key));
            if (count != 0) {
                isHave = true;
            }
        }
        if (isHave) {
            titlePointIcon.setVisibility(View.VISIBLE);
        } else {
            titlePointIcon.setVisibility(View.GONE);
        }
    }

    public final void showModulePopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_app, null);
        TextView titleView = popupView.findViewById(R.id.tv_title);
        ListView listView = popupView.findViewById(R.id.lv_list);
        titleView.setVisibility(View.GONE);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        listView.setAdapter(new AppPopupAdapter(context, moduleList, moduleIndex, unreadCounts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popupWindow.dismiss();
                // Picking the module that is already shown only closes the popup and leaves
                // filters and lists as they are.
                if (moduleIndex == position) return;
                // opening a module clears its unread mark
                if (!TextUtils.isEmpty(moduleList.get(position).getId()) &&
                        !TextUtils.equals(moduleList.get(position).getId(), "-1")) {
                    QDSyncIdDao.getInstance().setSyscIdByIdAndType("0", moduleList.get(position).getId(), 3);
                    unreadCounts.put(moduleList.get(position).getId(), "0");
                    updateBadge();
                }
                screenParams.clear();
                screenView.setTextColor(context.getColor(R.color.colorTextTitle));
                screenView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_screen, 0, 0, 0);
                moduleIndex = position;
                currentType = moduleList.get(moduleIndex).getId();
                titleBackText.setText(moduleList.get(moduleIndex).getName());
                // The previous module's screen conditions and keyword do not apply to the new
                // module, so both are cleared.
                keyword = "";
                filterByType(currentType);
                // On the first tab the list is set directly. On any other tab, selecting tab 0
                // triggers the tab listener, which shows pendingItems and resets the screen state.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    adapter.setData(QDGson.getGson().toJsonTree(pendingItems, new TypeToken<ArrayList<JsonObject>>() {
                    }.getType()).getAsJsonArray());
                } else {
                    tabLayout.getTabAt(0).select();
                }
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // A background drawable is set on the popup, and setBackgroundAlpha dims the screen while
        // it is shown. The dismiss listener restores the alpha to 1.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(this.titleView, 0, 0, Gravity.BOTTOM);
        setBackgroundAlpha(0.8f);
    }

    /**
     * An empty type or "-1" means the all-modules entry, so every loaded item is partitioned. Any
     * other type uses its group from moduleGroups. A type with no loaded items gets null from the
     * map, which empties the tabs.
     */
    public final void filterByType(String type) {
        if (TextUtils.isEmpty(type) || type.equals("-1")) {
            partitionItems(allItems);
        } else {
            partitionItems(moduleGroups.get(type));
        }
    }
}
