/*
 * Runs a keyword search screen whose data source and tap behaviour are picked by the integer
 * "mode" extra. Text edits call performSearch, which fills the adapter either from
 * SearchEntityFactory lists or from remote group, schedule and department queries. Mode 6 is the
 * exception: it searches users remotely, page by page, when the keyboard's search action fires or
 * load-more is pulled, and the shared page counter ties those calls together. A tap on a result
 * switches on the entity type: it toggles a selection, forwards or shares content, returns a
 * picked contact, or opens another screen. A "finish" string posted on EventBus closes every
 * registered instance.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSelfApp;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSearchAllAdapter;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.entity.QDSearchEntity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.SearchEntityFactory;
import org.greenrobot.eventbus.Subscribe;

/**
 * 远程搜索
 */
public class QDSearchActivity extends QDBaseActivity implements TextWatcher {

    /**
     * View references bound in initView, which onCreate calls before any of them is used.
     */
    public EditText searchInput;
    public TextView cancelView;
    public TextView infoView;
    public ImageView clearButton;
    public ListView resultList;
    public QDSearchAllAdapter resultAdapter;
    public SmartRefreshLayout refreshLayout;

    /**
     * Chooses the branch in performSearch and some tap rules; it defaults to 0, which runs the
     * remote group search.
     */
    public int mode;
    public String chatId;
    /**
     * Ids left out of group results, remote user pages and the mode 5 and mode 8 local lists; null
     * means nothing is excluded.
     */
    public List<String> banIds;
    /**
     * When non-null the screen works as a multi-picker: taps on users and groups toggle entries
     * here, and the cancel button returns the list as the result.
     */
    public List<String> selectedIds;
    /**
     * Kept index-aligned with selectedIds, since removal uses the index found in selectedIds; it
     * may be null while selectedIds is not.
     */
    public List<QDContact> selectedContacts;
    /**
     * Most entries selectedIds may hold; -1, the default, means no cap.
     */
    public int limit;
    public String filePath;
    public QDMessage forwardMessage;
    public List<QDMessage> messageList;
    public boolean singleSelect;
    public boolean selectLeader;
    /**
     * Passed to showForwardDialog only when a single message is forwarded.
     */
    public boolean online;
    /**
     * Handed to the adapter; while picking, a user with no mobile value cannot be selected.
     */
    public boolean sync;
    //mode=9的应用过滤
    public List<QDSelfApp> selfApps;
    /**
     * 1-based page for the remote user search; load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    public int page = 1;
    /**
     * Own role in the mode 5 group, 0 when no membership row is found; only 0 is tested, to limit
     * opening user details.
     */
    public int memberRole;
    /**
     * Flags of the mode 5 group, 0 when the group is not stored locally; bit 4 is tested before
     * opening user details.
     */
    public int groupFlag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_remote);
        initView();
        initEmptyView(R.mipmap.ic_empty_search, R.string.empty_search_result);
        // Pull-to-refresh is off; only load-more is used, and only in mode 6.
        refreshLayout.setEnableRefresh(false);
        String info = getIntent().getStringExtra("searchTitle");
        if (TextUtils.isEmpty(info)) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setText(info);
        }
        mode = getIntent().getIntExtra("mode", 0);
        chatId = getIntent().getStringExtra("chatId");
        banIds = getIntent().getStringArrayListExtra("banIdList");
        selectedIds = getIntent().getStringArrayListExtra("selectedIdList");
        selectedContacts = getIntent().getParcelableArrayListExtra("selectedUserList");
        limit = getIntent().getIntExtra("limit", -1);
        filePath = getIntent().getStringExtra("filePath");
        forwardMessage = getIntent().getParcelableExtra("message");
        messageList = getIntent().getParcelableArrayListExtra("messageList");
        singleSelect = getIntent().getBooleanExtra("isSingle", false);
        selectLeader = getIntent().getBooleanExtra("isSelectLeader", false);
        online = getIntent().getBooleanExtra("isOnline", false);
        sync = getIntent().getBooleanExtra("isSync", false);
        // In mode 9 the "info" extra holds a JSON array of apps, which is filtered locally by name
        // in performSearch.
        if (mode == 9) {//mode=9的应用过滤
            String appListJson = getIntent().getStringExtra("info");
            if (!TextUtils.isEmpty(appListJson)) {
                selfApps = QDGson.getGson().fromJson(appListJson, new TypeToken<List<QDSelfApp>>() {
                }.getType());
            }
        }
        resultAdapter = new QDSearchAllAdapter(context, sync);
        // A picker session turns the cancel button into a confirm button and shows the current
        // picks as selected.
        if (selectedIds != null) {
            resultAdapter.setSelectedIds(selectedIds);
            cancelView.setText(R.string.str_sure);
        }
        resultList.setAdapter(resultAdapter);
        resultList.setEmptyView(viewEmpty);
        // The watcher is attached before setText below, so the initial keyword goes through
        // afterTextChanged and searches at once in every mode other than 6.
        searchInput.addTextChangedListener(this);

        final String keyword = getIntent().getStringExtra("searchText");
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.length());
        // Mode 6 is skipped by afterTextChanged unless contacts are hidden or the user type is
        // above 5, so the first remote page is requested here.
        if (!TextUtils.isEmpty(keyword) && mode == 6) {
            page = 1;
            searchUsers(keyword);
        }

        if (mode == 6) {
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        // Role and group flags are read once here for the mode 5 tap rule; later membership
        // changes are not picked up while the screen is open.
        if (mode == 5) {
            QDGroup group = QDGroupDao.getInstance().getGroupById(chatId);
            QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(chatId, QDLoginInfo.getInstance().getUserId());
            memberRole = member == null ? 0 : member.getRole();
            groupFlag = group != null ? group.getFlag() : 0;
        }
        // Outside a picker session, the "finish" event reaches every registered instance, so
        // search screens stacked through result taps close too. In a picker session, both lists go
        // back to the caller.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (selectedIds == null) {
                    EventBus.getDefault().post("finish");
                    onBackPressed();
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                    intent.putParcelableArrayListExtra("selectedUserList", (ArrayList<QDContact>) selectedContacts);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // Only mode 6 with visible contacts and a user type of 5 or lower searches on the keyboard
        // action; other modes already searched on each edit. The action is always consumed, even
        // for a blank keyword.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        return true;
                    }
                    if (mode == 6 && !FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT)
                            && QDLoginInfo.getInstance().getUserType() <= 5) {
                        page = 1;
                        searchUsers(keyword);
                    }
                }
                return true;
            }
        });
        // The page is raised before the request, so the callback's error branch must lower it
        // again to keep retries on the same page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                String keyword = searchInput.getText().toString().trim();
                searchFriends(keyword, false);
            }
        });
        // Dispatches on the entity type code: 14 opens a department, 3 a user, 2 a group, 10 a
        // URL, 12 a schedule; 4 and 5 are group and private chat hits.
        resultList.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDSearchEntity entity = resultAdapter.getItem(position);
                Intent intent = null;
                switch (entity.getType()) {
                    /**科室**/
                    case 14:
                        openDeptContacts(entity.getId(), entity.getName());
                        break;
                    case 3:
                        // Toggles the user in the picker. Example: ids [a,b] with contacts [A,B];
                        // tapping b finds index 1 and removes it from both lists.
                        if (selectedIds != null) {
                            if (selectedIds.contains(entity.getId())) {
                                int index = selectedIds.indexOf(entity.getId());
                                selectedIds.remove(index);
                                if (selectedContacts != null) {
                                    selectedContacts.remove(index);
                                }
                            } else {
                                // Example: with limit 3 and three picks, a fourth is refused with
                                // a toast; with limit -1 this check never blocks.
                                if (selectedIds.size() >= limit && limit != -1) {
                                    QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                                    return;
                                }
                                // The chat-permission check is skipped when leaders are being
                                // picked.
                                if (!selectLeader && !FileUtils.canChatWith(entity.getId(), entity.getOrgId(), entity.getGrade())) {
                                    QDUtil.showToast(context, R.string.user_select_no_permission_chat);
                                    return;
                                }
                                // With sync on, a user with no mobile value is ignored without
                                // feedback.
                                if (sync && TextUtils.isEmpty(entity.getMobile())) {
                                    return;
                                }
                                QDContact selectedContact = new QDContact();
                                selectedContact.setId(entity.getId());
                                selectedContact.setName(entity.getName());
                                selectedContact.setIcon(entity.getIcon());
                                // Picked users carry contact type 5, while groups below carry 14.
                                selectedContact.setType(5);
                                selectedIds.add(entity.getId());
                                if (selectedContacts != null) {
                                    selectedContacts.add(selectedContact);
                                }
                            }
                            // The adapter redraws the checkmarks; the return skips the
                            // startActivity at the end.
                            resultAdapter.setSelectedIds(selectedIds);
                            resultAdapter.notifyDataSetChanged();
                            return;
                        }
                        // Outside a picker, targets are tried in order: a shared uri, one
                        // forwarded message, a message list, a file path, then single-select or
                        // the detail screen. The false argument marks a person, not a group.
                        final Uri uri = getIntent().getParcelableExtra("uri");
                        if (uri != null) {
                            String dataType = getIntent().getStringExtra("type");
                            sendUriMessage(uri, dataType, entity.getId(), entity.getName(), entity.getIcon(), false);
                        } else if (forwardMessage != null) {
                            showForwardDialog(forwardMessage, entity.getId(), entity.getName(), entity.getIcon(), false, online);
                        } else if (messageList != null) {
                            showForwardDialog(messageList, entity.getId(), entity.getName(), entity.getIcon(), false);
                        } else if (!TextUtils.isEmpty(filePath)) {
                            showShareDialog(filePath, entity.getId(), entity.getName(), entity.getIcon(), false);
                        } else {
                            if (singleSelect) {
                                Intent data = new Intent();
                                // Mode 5 single-select returns only the chat id; other modes
                                // return a contact built from the entity.
                                if (mode == 5) {
                                    data.putExtra("chatId", entity.getId());
                                    setResult(RESULT_OK, data);
                                } else {
                                    QDContact selectedContact = new QDContact();
                                    selectedContact.setId(entity.getId());
                                    selectedContact.setName(entity.getName());
                                    selectedContact.setIcon(entity.getIcon());
                                    data.putExtra("contact", selectedContact);
                                }
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                // In mode 5 an ordinary member (role 0) cannot open user details
                                // when the feature flag is off or bit 4 of the group flags is set.
                                // Example: groupFlag 6 gives 6 & 4 = 4, so the tap does nothing.
                                if (mode == 5 && memberRole == 0
                                        && (!FileUtils.hasFeatureFlag(QDAceConfig.MSG_ACE_BAN_MEMBER_CHAT) || (groupFlag & 4) != 0)) {
                                    return;
                                }
                                intent = new Intent(context, QDUserDetailActivity.class);
                                intent.putExtra("userId", entity.getId());
                            }
                        }
                        break;
                    case 2:
                        // Group picking follows the same toggle and limit rules as users, without
                        // the permission or mobile checks.
                        if (selectedIds != null) {
                            if (selectedIds.contains(entity.getId())) {
                                int index = selectedIds.indexOf(entity.getId());
                                selectedIds.remove(index);
                                if (selectedContacts != null) {
                                    selectedContacts.remove(index);
                                }
                            } else {
                                if (selectedIds.size() >= limit && limit != -1) {
                                    QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(limit)));
                                    return;
                                }
                                QDContact selectedContact = new QDContact();
                                selectedContact.setId(entity.getId());
                                selectedContact.setName(entity.getName());
                                selectedContact.setIcon(entity.getIcon());
                                selectedContact.setType(14);
                                selectedIds.add(entity.getId());
                                if (selectedContacts != null) {
                                    selectedContacts.add(selectedContact);
                                }
                            }
                            resultAdapter.setSelectedIds(selectedIds);
                            resultAdapter.notifyDataSetChanged();
                            return;
                        } else if (forwardMessage != null) {
                            showForwardDialog(forwardMessage, entity.getId(), entity.getName(), entity.getIcon(), true, online);
                        } else if (messageList != null) {
                            showForwardDialog(messageList, entity.getId(), entity.getName(), entity.getIcon(), true);
                        } else {
                            intent = new Intent(context, QDGroupChatActivity.class);
                            intent.putExtra("chatId", entity.getId());
                            intent.putExtra("chatName", entity.getName());
                            intent.putExtra("chatAvatar", entity.getIcon());
                        }
                        break;
                    case 10:
                        FileUtils.openUrl(context, entity.getUrl());
                        break;
                    case 12:
                        intent = new Intent(context, QDScheduleNewDetailActivity.class);
                        intent.putExtra("scheduleId", entity.getId());
                        break;
                    case 4:
                        // A count above 1 reopens this screen in mode 2, scoped to that chat with
                        // the same text; otherwise the chat opens at the hit's message time.
                        if (entity.getCount() > 1) {
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", searchInput.getText().toString());
                            intent.putExtra("mode", 2);
                            intent.putExtra("chatId", entity.getId());
                        } else {
                            intent = new Intent(context, QDGroupChatActivity.class);
                            intent.putExtra("chatId", entity.getId());
                            intent.putExtra("chatName", entity.getName());
                            intent.putExtra("chatAvatar", entity.getIcon());
                            intent.putExtra("messageTime", entity.getTime());
                        }
                        break;
                    case 5:
                        // Same as type 4 for private chats, using mode 4 for the scoped search.
                        if (entity.getCount() > 1) {
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", searchInput.getText().toString());
                            intent.putExtra("mode", 4);
                            intent.putExtra("chatId", entity.getId());
                        } else {
                            intent = new Intent(context, QDPersonChatActivity.class);
                            intent.putExtra("chatId", entity.getId());
                            intent.putExtra("chatName", entity.getName());
                            intent.putExtra("chatAvatar", entity.getIcon());
                            intent.putExtra("messageTime", entity.getTime());
                        }
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate, so a destroyed screen no longer
        // receives "finish".
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("finish")) {
            hideSoftInput();
            onBackPressed();
        }
    }

    /**
     * Must run before any field below it is used; onCreate calls it right after setContentView.
     */
    public final void initView() {
        searchInput = findViewById(R.id.et_search);
        cancelView = findViewById(R.id.tv_cancel);
        clearButton = findViewById(R.id.iv_clear);
        infoView = findViewById(R.id.tv_info);
        resultList = findViewById(R.id.lv_list);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    /**
     * Fetches the department's path and opens the contact screen at that department. The reply is
     * an array of arrays of {gid,name} objects, flattened to "gid,name;" pairs. Example:
     * [[{1,A},{2,B}]] becomes "1,A;2,B" once deleteCharAt drops the final ';'. The waiting dialog
     * is dismissed on both outcomes.
     */
    public final void openDeptContacts(String gid,String name){
        getWaitingDialog().show();
        QDClient.getInstance().getSelfManager().getDeptPath(gid, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                getWaitingDialog().dismiss();
                JsonArray pathList = QDGson.getGson().fromJson(data,JsonArray.class);
                StringBuilder pathBuilder = new StringBuilder();
                for (JsonElement pathItem : pathList) {
                    for (JsonElement detail : pathItem.getAsJsonArray()) {
                        pathBuilder.append(detail.getAsJsonObject().get("gid").getAsString())
                                .append(",").append(detail.getAsJsonObject().get("name").getAsString())
                                .append(";");
                    }
                }
                Intent intent = new Intent(context, QDContactActivity.class);
                intent.putExtra("contactId", gid);
                intent.putExtra("contactName", name);
                intent.putExtra("contactType", 2);
                intent.putExtra("contactPath", pathBuilder.deleteCharAt(pathBuilder.length() - 1)
                        .toString());
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Mode 11: each reply element goes through SearchEntityFactory.fromDept. On error the adapter
     * gets null in place of a list.
     */
    public final void searchDepts(String keyword){
        QDClient.getInstance().getSelfManager().searchDept(keyword, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                List<QDSearchEntity> searchResultList = new ArrayList<>();
                JsonArray deptsResultList=QDGson.getGson().fromJson(data,JsonArray.class);
                for (JsonElement jsonElement:deptsResultList){
                    searchResultList.add(SearchEntityFactory.fromDept(jsonElement.getAsJsonObject()));
                }
                resultAdapter.replaceEntities(searchResultList);
            }

            @Override
            public void onError(String error) {
                resultAdapter.replaceEntities(null);
            }
        });
    }

    /**
     * Modes 0 and 7: remote group search, dropping any group whose "gid" is in banIds before
     * building entities.
     */
    public final void searchGroups(String keyword) {
        QDClient.getInstance().getGroupManager().searchGroupInner(keyword, -1,
                new QDResultCallBack<String>() {
                    @Override
                    public void onSuccess(String data) {
                        List<QDSearchEntity> searchResultList = new ArrayList<>();
                        JsonArray groupResultList = QDGson.getGson().fromJson(data, JsonArray.class);
                        for (JsonElement jsonElement : groupResultList) {
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            if (banIds != null && banIds.contains(jsonObject.get("gid").getAsString())) {
                                continue;
                            }
                            QDSearchEntity entity = SearchEntityFactory.fromGroup(jsonObject);
                            searchResultList.add(entity);
                        }
                        resultAdapter.replaceEntities(searchResultList);
                    }

                    @Override
                    public void onError(String error) {
                        resultAdapter.replaceEntities(null);
                    }
                });
    }

    /**
     * Mode 10: the schedule search uses the first key of the calendar map in its iteration order,
     * or "" when the map is empty.
     */
    public final void searchSchedules(String keyword) {
        List<String> keys = new ArrayList<>(FileUtils.getCalendarMap().keySet());
        String calendarId = keys.isEmpty() ? "" : keys.get(0);
        QDClient.getInstance().getWorkManager().searchSchedule(keyword, calendarId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                List<QDSearchEntity> searchResultList = new ArrayList<>();
                JsonArray groupResultList = QDGson.getGson().fromJson(data, JsonArray.class);
                for (JsonElement jsonElement : groupResultList) {
                    searchResultList.add(SearchEntityFactory.fromSchedule(jsonElement.getAsJsonObject()));
                }
                resultAdapter.replaceEntities(searchResultList);
            }

            @Override
            public void onError(String error) {
                resultAdapter.replaceEntities(null);
            }
        });
    }

    /**
     * Fills the adapter for the current mode using the trimmed keyword. Mode 6 falls back to the
     * local ofUsers list when contacts are hidden or the user type is above 5. Otherwise mode 6
     * and unknown modes do nothing here, since remote user search runs from the keyboard action.
     */
    public final void performSearch() {
        String keyword = searchInput.getText().toString().trim();
        resultAdapter.setKeyword(keyword);
        if (mode == 6 && (FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT)
                || QDLoginInfo.getInstance().getUserType() > 5)) {
            List<QDSearchEntity> contacts = SearchEntityFactory.ofUsers(keyword, banIds);
            resultAdapter.replaceEntities(contacts);
            return;
        }
        List<QDSearchEntity> searchResultList;
        switch (mode) {
            case 0:
            case 7:
                searchGroups(keyword);
                break;
            case 1:
                searchResultList = SearchEntityFactory.ofAllUsers(keyword);
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 2:
                searchResultList = SearchEntityFactory.ofChatMembers(chatId, keyword);
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 3:
                searchResultList = SearchEntityFactory.ofContacts(keyword);
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 4:
                searchResultList = SearchEntityFactory.ofChatContacts(chatId, keyword);
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 5:
                searchResultList = SearchEntityFactory.ofChatMembersExcluding(chatId, keyword, banIds);
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 8:
                searchResultList = SearchEntityFactory.ofUsers(keyword, banIds);
                resultAdapter.replaceEntities(searchResultList);
                break;
            // The name match is case-sensitive; a null app list gives an empty result, not an
            // error.
            case 9://mode=9的应用过滤
                searchResultList = new ArrayList<>();
                if (selfApps != null) {
                    for (QDSelfApp selfApp : selfApps) {
                        if (selfApp.getName().contains(keyword)) {
                            searchResultList.add(SearchEntityFactory.fromApp(selfApp));
                        }
                    }
                }
                resultAdapter.replaceEntities(searchResultList);
                break;
            case 10:
                searchSchedules(keyword);
                break;
            case 11:
                searchDepts(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh remote user search with the waiting dialog; callers reset page to 1 before
     * calling it.
     */
    public final void searchUsers(String keyword) {
        searchFriends(keyword, true);
    }

    /**
     * Requests the current page of remote users. isRefresh true replaces the list and uses the
     * waiting dialog; false appends and ends the load-more spinner.
     */
    public final void searchFriends(String keyword, boolean isRefresh) {
        if (isRefresh) {
            getWaitingDialog().show();
        }
        QDClient.getInstance().getFriendManager().searchInnerUser(keyword, page, new QDResultCallBack<List<QDFriend>>() {
            @Override
            public void onSuccess(List<QDFriend> qdFriends) {
                if (isRefresh) {
                    getWaitingDialog().dismiss();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // An empty page leaves load-more enabled; a new search with no match empties the
                // list, an empty load-more page leaves it unchanged.
                if (qdFriends == null || qdFriends.size() == 0) {
                    if (isRefresh) {
                        resultAdapter.clearEntities();
                    }
                    return;
                }
                // A page shorter than 20 is taken as the last page, so load-more is turned off; a
                // full page turns it on again.
                refreshLayout.setEnableLoadMore(qdFriends.size() >= 20);
                // banIds is applied after the size check, so a page of 20 with excluded users
                // still leaves load-more on.
                List<QDSearchEntity> searchResultList = new ArrayList<>();
                for (QDFriend friend : qdFriends) {
                    if (banIds != null && banIds.contains(friend.getAccount())) {
                        continue;
                    }
                    QDSearchEntity friendInfo = SearchEntityFactory.fromFriend(friend);
                    // Grade and orgId are copied onto the entity because the picker's
                    // chat-permission check reads them.
                    friendInfo.setGrade(friend.getGrade());
                    friendInfo.setOrgId(friend.getOrgId());
                    searchResultList.add(friendInfo);
                }
                if (isRefresh) {
                    resultAdapter.replaceEntities(searchResultList);
                } else {
                    resultAdapter.appendEntities(searchResultList);
                }
            }

            @Override
            public void onError(String error) {
                // A failed first page leaves the list as it was. A failed load-more lowers page,
                // e.g. page 3 fails and drops to 2, so the next pull asks for 3 again.
                if (isRefresh) {
                    getWaitingDialog().dismiss();
                } else {
                    refreshLayout.finishLoadMore();
                    page--;
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clearing the text empties the list. Other text first updates the adapter's highlight
     * keyword, untrimmed, and then returns on whitespace-only input. Mode 6 with visible contacts
     * waits for the keyboard action; every other case searches on each edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            resultAdapter.clearEntities();
        } else {
            resultAdapter.setKeyword(s.toString());
            if (s.toString().trim().isEmpty()) {
                return;
            }
            if (FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT)
                    || QDLoginInfo.getInstance().getUserType() > 5) {
                performSearch();
            } else if (mode != 6) {
                performSearch();
            }
        }
    }
}
