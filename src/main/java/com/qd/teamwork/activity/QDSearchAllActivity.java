/*
 * Runs a combined search over local chat messages and server-side departments, workbench apps,
 * groups and contacts, and shows the results either mixed in one list or one category per tab. A
 * search starts in startLocalSearch, which builds the message sections synchronously and then
 * walks a callback chain of searchDepts, searchAppsAndGroups, searchGroups and searchFriends. Each
 * step adds its section to allResults and calls the next step even when its own request fails. The
 * shared counter searchSeq is incremented for each new search and when the text is cleared, and
 * each callback drops its result when its captured value no longer matches. Tapping a row
 * dispatches on the entity's type to a chat, a profile, a deeper search screen, an app link or a
 * department view.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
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

import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSelfApp;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSearchAllAdapter;
import com.qd.teamwork.entity.QDSearchEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.SearchEntityFactory;
import unnamed.FileUtils;
import unnamed.MultiItemClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Implements TextWatcher only to reset every result list and the adapter when the search box
 * becomes empty; starting a search is wired separately in onCreate.
 */
public class QDSearchAllActivity extends QDBaseActivity implements TextWatcher {

    public QDSearchAllAdapter adapter;
    /**
     * Mixed list for tab 0, made of section blocks (divider, title, up to three items, optional
     * more row); each step inserts its block at the front, so the last step to finish appears
     * first.
     */
    public List<QDSearchEntity> allResults;
    /**
     * Full contact hits for tab 1, without header rows; only the first three of them reach
     * allResults.
     */
    public List<QDSearchEntity> friendResults;
    /**
     * Unlike the other category lists, this one also holds the divider, title and more rows,
     * because startLocalSearch builds it directly as a display block; tab 3 shows it with those
     * headers.
     */
    public List<QDSearchEntity> messageResults;
    public List<QDSearchEntity> groupResults;
    /**
     * Cache of workbench apps: it stays null until the first successful fetch and is then reused
     * by later searches, which filter it locally by name.
     */
    public List<QDSelfApp> appList;
    public List<QDSearchEntity> appResults;
    public List<QDSearchEntity> deptResults;
    /**
     * Read from the launching intent with default 0; here only the value 1 is acted on, by
     * scrolling the tab strip towards the workbench tab.
     */
    public int mode;
    public String[] tabTitles;
    public TabLayout tabLayout;
    public EditText et_search;
    public TextView find;
    public ImageView clear;
    public ListView lv_list;
    /**
     * Generation counter for searches: each asynchronous callback captures it and returns early
     * when a newer search or a cleared box has incremented it since.
     */
    private int searchSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initView();
        initEmptyView(R.mipmap.ic_empty_search, R.string.empty_search);
        mode = getIntent().getIntExtra("mode", 0);
        tabTitles = getResources().getStringArray(R.array.search_tabs);
        // Tab positions must match showTabResults and the title indexes used by the section
        // builders: 0 shows the mixed list, then 1 contacts, 2 groups, 3 messages, 4 departments
        // and 5 workbench.
        for (String tabTitle : tabTitles) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(tabTitle));
        }
        allResults = new ArrayList<>();
        groupResults = new ArrayList<>();
        messageResults = new ArrayList<>();
        appResults = new ArrayList<>();
        friendResults = new ArrayList<>();
        deptResults = new ArrayList<>();
        adapter = new QDSearchAllAdapter(context);
        lv_list.setAdapter(adapter);
        lv_list.setEmptyView(viewEmpty);
        et_search.addTextChangedListener(this);
        // The 500 ms delay lets layout finish first; before layout, tabLayout.getWidth() returns 0
        // and the scroll offset would also be 0.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInput(et_search);
                // 滚动到工作台标签
                if (mode == 1) {
                    int position = 5;
                    // Estimates a tab's width as the strip width divided by the tab count and
                    // scrolls five widths right. For example, a 1080 px strip with 8 tabs gives
                    // 135 px per tab and an offset of 675 px. This only scrolls; the selected tab
                    // does not change.
                    int width = tabLayout.getWidth() / tabLayout.getTabCount();
                    int disX = width * position;
                    tabLayout.scrollTo(disX, 0);
                }
            }
        }, 500);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Redisplays the selected category from the lists that are already filled; it does
                // not search again.
                showTabResults();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        this.find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged below, which cancels pending callbacks
                // and clears every list.
                et_search.setText("");
            }
        });
        // 专版 或 外部账号 输入时即搜索，否则点击搜索键时搜索
        if (FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT) || QDLoginInfo.getInstance().getUserType() > 5) {
            // Each edit starts a new full search, and its searchSeq increment makes the callbacks
            // of the previous search return early.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        // Only the adapter is emptied here; the lists themselves are cleared by
                        // afterTextChanged, which runs after this callback for the same edit.
                        adapter.clearEntities();
                    } else {
                        startLocalSearch(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // A search runs only on the keyboard's search action and uses the trimmed text; blank
            // text is ignored.
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String content = et_search.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {
                            startLocalSearch(content);
                        }
                    }
                    // This runs for every editor action, not only IME_ACTION_SEARCH. It sets the
                    // empty-view text to the start and end strings wrapped around the typed text,
                    // which is HTML-escaped before being placed in a blue font tag.
                    String searchHtml = "<font>" + getResources().getString(R.string.search_start) + "</font>" +
                            "<font color='#3087F8'>" + TextUtils.htmlEncode(et_search.getText().toString()) + "</font>" +
                            "<font>" + getResources().getString(R.string.search_end) + "</font>";
                    tvEmpty.setText(Html.fromHtml(searchHtml));
                    // Returning true marks every editor action as handled, so the default handling
                    // of the IME action does not run.
                    return true;
                }
            });
        }
        lv_list.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDSearchEntity entity = adapter.getItem(position);
                Intent intent = null;
                // Dispatches on the entity type; the values passed to createMore in the section
                // builders (6, 7, 8, 9, 11 and 15) all appear among these cases. Unmatched types
                // and cases 10 and 14 leave intent null, so nothing is started below.
                switch (entity.getType()) {
                    case 2:
                        intent = new Intent(context, QDGroupChatActivity.class);
                        intent.putExtra("chatId", entity.getId());
                        intent.putExtra("chatName", entity.getName());
                        intent.putExtra("chatAvatar", entity.getIcon());
                        break;
                    case 3:
                        intent = new Intent(context, QDUserDetailActivity.class);
                        intent.putExtra("userId", entity.getId());
                        break;
                    case 4:
                        // A row standing for several matches in one chat opens a search limited to
                        // that chat in mode 2; a single hit opens the group chat at the message
                        // time.
                        if (entity.getCount() > 1) {
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", et_search.getText().toString());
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
                        // Same split for one-to-one chats, using search mode 4 and the person chat
                        // screen.
                        if (entity.getCount() > 1) {
                            intent = new Intent(context, QDSearchActivity.class);
                            intent.putExtra("searchText", et_search.getText().toString());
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
                    case 6:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 0);
                        break;
                    case 7:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 6);
                        break;
                    case 8:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 1);
                        break;
                    case 9:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 3);
                        break;
                    case 10:
                        // 打开应用链接
                        FileUtils.openUrl(context, entity.getUrl());
                        break;
                    case 11:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 9);
                        // Passes the cached app list, serialized with the shared Gson instance,
                        // under the info extra.
                        intent.putExtra("info", QDGson.getGson().toJson(appList));
                        break;
                    case 12:
                        intent = new Intent(context, QDScheduleNewDetailActivity.class);
                        intent.putExtra("scheduleId", entity.getId());
                        break;
                    case 13:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 10);
                        break;
                    case 14:
                        // The department screen opens asynchronously after its path is fetched, so
                        // intent stays null here.
                        openDeptContact(entity.getId(), entity.getName());
                        break;
                    case 15:
                        intent = new Intent(context, QDSearchActivity.class);
                        intent.putExtra("searchText", et_search.getText().toString());
                        intent.putExtra("mode", 11);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 本地搜索
     */
    public final void startLocalSearch(String text) {
        // Passes the keyword to the adapter and clears only the mixed list and the messages here;
        // each later step clears its own category list when it runs.
        adapter.setKeyword(text);
        allResults.clear();
        messageResults.clear();
        // Both message queries run synchronously against the local database, so the message
        // sections are ready before any network step starts.
        List<QDMessage> groupMessages = QDMessageDao.getInstance().searchGroupMessage(text);
        List<QDMessage> singleMessages = QDMessageDao.getInstance().searchMessageBySelfAccount(text);
        boolean more = false;
        if (groupMessages.size() != 0) {
            messageResults.add(SearchEntityFactory.createDivider());
            messageResults.add(SearchEntityFactory.createTitle(getResources().getString(R.string.group_chat)));
            // Each message section keeps at most three rows plus a more row. For example, 5 group
            // hits give divider, title, 3 messages and more(8), which is six entries.
            if (groupMessages.size() > 3) {
                more = true;
                groupMessages = groupMessages.subList(0, 3);
            }
            for (QDMessage message : groupMessages) {
                QDSearchEntity entity = SearchEntityFactory.fromMessage(message);
                messageResults.add(entity);
            }
            if (more) {
                messageResults.add(SearchEntityFactory.createMore(8));
            }
        }

        // The flag is reset so that the person-chat section is judged on its own count.
        more = false;
        if (singleMessages.size() != 0) {
            messageResults.add(SearchEntityFactory.createDivider());
            messageResults.add(SearchEntityFactory.createTitle(getResources().getString(R.string.person_chat)));
            if (singleMessages.size() > 3) {
                more = true;
                singleMessages = singleMessages.subList(0, 3);
            }
            for (QDMessage message : singleMessages) {
                QDSearchEntity entity = SearchEntityFactory.fromMessage(message);
                messageResults.add(entity);
            }
            if (more) {
                messageResults.add(SearchEntityFactory.createMore(9));
            }
        }
        // Messages go to the end of allResults. Later steps insert at index 0, so the final mixed
        // order is contacts, groups, apps, departments, then messages.
        allResults.addAll(messageResults);
        // Incremented before any request is sent, so every callback of this search captures the
        // new value and callbacks of earlier searches are ignored.
        searchSeq++;
        // The dialog is hidden later in searchFriends, on either its success or error path, or
        // when the text is cleared.
        getWaitingDialog().showWaiting();
        // 依次搜索部门、工作台、群组和联系人
        searchDepts(text);
    }

    /**
     * 搜索通讯录联系人
     */
    public final void searchFriends(String text) {
        // Cleared before either branch runs, because addFriendSection appends to it.
        friendResults.clear();
        // 专版 或 外部账号 不查服务器名称
        if (FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT) || QDLoginInfo.getInstance().getUserType() > 5) {
            // The local contact search is synchronous, so no sequence check is needed and the
            // dialog is hidden at once.
            getWaitingDialog().hideWaiting();
            List<QDFriend> friendListLocal = QDFriendDao.getInstance().searchFriend(text);
            addFriendSection(friendListLocal);
            return;
        }

        final int seq = searchSeq;
        QDClient.getInstance().getFriendManager().searchInnerUser(text, 1, new QDResultCallBack<List<QDFriend>>() {

            @Override
            public void onSuccess(List<QDFriend> list) {
                if (seq != searchSeq) {
                    return;
                }
                getWaitingDialog().hideWaiting();
                addFriendSection(list);
            }

            @Override
            public void onError(String msg) {
                if (seq != searchSeq) {
                    return;
                }
                getWaitingDialog().hideWaiting();
                // On error the contact section is left out, but the sections already in allResults
                // are still shown.
                showTabResults();
            }
        });
    }

    /**
     * Last step of the chain: it puts the contact block at the front of allResults and refreshes
     * the visible tab. With 5 contacts, friendResults holds all 5 and the block is divider, title,
     * the first 3 and more(7). A null or empty list adds nothing, but the view is still refreshed.
     */
    public final void addFriendSection(List<QDFriend> friendList) {
        List<QDSearchEntity> tempFriendResults = new ArrayList<>();
        if (friendList != null && friendList.size() != 0) {
            tempFriendResults.add(SearchEntityFactory.createDivider());
            tempFriendResults.add(SearchEntityFactory.createTitle(tabTitles[1]));
            for (QDFriend friend : friendList) {
                QDSearchEntity entity = SearchEntityFactory.fromFriend(friend);
                friendResults.add(entity);
            }
            if (friendResults.size() > 3) {
                tempFriendResults.addAll(friendResults.subList(0, 3));
                tempFriendResults.add(SearchEntityFactory.createMore(7));
            } else {
                tempFriendResults.addAll(friendResults);
            }
        }
        allResults.addAll(0, tempFriendResults);
        showTabResults();
    }

    /**
     * 搜索工作台
     */
    public final void searchAppsAndGroups(final String text) {
        appResults.clear();
        Map<String, String> loginParams = FileUtils.getSelfAppGroupMap();
        // appKey is the first key of the map's key set; it stays empty when the map has no keys.
        List<String> keyList = new ArrayList<>(loginParams.keySet());
        String appKey = "";
        if (!keyList.isEmpty()) {
            appKey = keyList.get(0);
        }
        // The app list is fetched only once. Later searches filter the cached list synchronously
        // and go straight on to groups.
        if (appList != null) {
            addAppSection(text);
            searchGroups(text);
        } else {
            final int seq = searchSeq;
            QDClient.getInstance().getWorkManager().getAppList(appKey, new QDResultCallBack<List<QDSelfApp>>() {
                @Override
                public void onSuccess(List<QDSelfApp> list) {
                    // The list is cached before the sequence check, so a result that arrives for a
                    // superseded search is still reused by the next search.
                    appList = list;
                    if (seq != searchSeq) {
                        return;
                    }
                    addAppSection(text);
                    searchGroups(text);
                }
                @Override
                public void onError(String msg) {
                    if (seq != searchSeq) {
                        return;
                    }
                    // On failure appList stays null, so the next search fetches again; this search
                    // continues without an app section.
                    searchGroups(text);
                }
            });
        }
    }

    /**
     * Case-sensitive substring match on the app name. appResults is not cleared here; it relies on
     * searchAppsAndGroups having cleared it. Matches beyond three stay in tab 5, but the mixed
     * list shows more(11) in their place.
     */
    public final void addAppSection(String name) {
        for (QDSelfApp qdSelfApp : appList) {
            if (qdSelfApp.getName().contains(name)) {
                appResults.add(SearchEntityFactory.fromApp(qdSelfApp));
            }
        }
        if (!appResults.isEmpty()) {
            List<QDSearchEntity> tempAppResults = new ArrayList<>();
            tempAppResults.add(SearchEntityFactory.createDivider());
            tempAppResults.add(SearchEntityFactory.createTitle(tabTitles[5]));
            if (appResults.size() > 3) {
                tempAppResults.addAll(appResults.subList(0, 3));
                tempAppResults.add(SearchEntityFactory.createMore(11));
            } else {
                tempAppResults.addAll(appResults);
            }
            allResults.addAll(0, tempAppResults);
        }
    }

    /**
     * 搜索群组
     */
    public final void searchGroups(final String text) {
        groupResults.clear();
        final int seq = searchSeq;
        QDClient.getInstance().getGroupManager().searchGroupInner(text, -1, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                if (seq != searchSeq) {
                    return;
                }
                // The response string is parsed as a JSON array of group objects.
                JsonArray groupList = QDGson.getGson().fromJson(json, JsonArray.class);
                // Groups are added before contacts are searched, so the contact block ends up
                // above them in allResults.
                addGroupSection(groupList);
                searchFriends(text);
            }
            @Override
            public void onError(String msg) {
                if (seq != searchSeq) {
                    return;
                }
                searchFriends(text);
            }
        });
    }

    /**
     * Needs a non-null array; an empty one adds no block. All groups go to groupResults for tab 2,
     * while the mixed list gets only the first three plus more(6).
     */
    public final void addGroupSection(JsonArray groupList) {
        if (groupList.size() > 0) {
            List<QDSearchEntity> tempGroupResults = new ArrayList<>();
            tempGroupResults.add(SearchEntityFactory.createDivider());
            tempGroupResults.add(SearchEntityFactory.createTitle(tabTitles[2]));
            for (int index = 0; index < groupList.size(); index++) {
                JsonElement groupElement = groupList.get(index);
                JsonObject groupObject = groupElement.getAsJsonObject();
                QDSearchEntity entity = SearchEntityFactory.fromGroup(groupObject);
                groupResults.add(entity);
            }
            if (groupResults.size() > 3) {
                tempGroupResults.addAll(groupResults.subList(0, 3));
                tempGroupResults.add(SearchEntityFactory.createMore(6));
            } else {
                tempGroupResults.addAll(groupResults);
            }
            allResults.addAll(0, tempGroupResults);
        }
    }

    /**
     * First network step of the chain. On success or on error it continues to apps and groups, but
     * a stale callback from an older search stops the whole chain at this point.
     */
    public final void searchDepts(final String text) {
        deptResults.clear();
        final int seq = searchSeq;
        QDClient.getInstance().getSelfManager().searchDept(text, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                if (seq != searchSeq) {
                    return;
                }
                // Every element of the array is converted; addDeptSection then limits the mixed
                // list to three rows.
                JsonArray groupList = QDGson.getGson().fromJson(json, JsonArray.class);
                for (JsonElement groupElement : groupList) {
                    QDSearchEntity entity = SearchEntityFactory.fromDept(groupElement.getAsJsonObject());
                    deptResults.add(entity);
                }
                addDeptSection();
                searchAppsAndGroups(text);
            }
            @Override
            public void onError(String msg) {
                if (seq != searchSeq) {
                    return;
                }
                searchAppsAndGroups(text);
            }
        });
    }

    /**
     * Reads the deptResults filled by searchDepts. With 4 departments, the mixed list gets
     * divider, title, three rows and more(15), while tab 4 shows all four.
     */
    public final void addDeptSection() {
        if (!deptResults.isEmpty()) {
            List<QDSearchEntity> tempDeptResults = new ArrayList<>();
            tempDeptResults.add(SearchEntityFactory.createDivider());
            tempDeptResults.add(SearchEntityFactory.createTitle(tabTitles[4]));
            if (deptResults.size() > 3) {
                tempDeptResults.addAll(deptResults.subList(0, 3));
                tempDeptResults.add(SearchEntityFactory.createMore(15));
            } else {
                tempDeptResults.addAll(deptResults);
            }
            allResults.addAll(0, tempDeptResults);
        }
    }

    public final void showTabResults() {
        // Positions follow the tab title order. Any other position, including -1 when no tab is
        // selected, falls through to the app results.
        int position = this.tabLayout.getSelectedTabPosition();
        if (position == 0) {
            adapter.replaceEntities(allResults);
        } else if (position == 1) {
            adapter.replaceEntities(friendResults);
        } else if (position == 2) {
            adapter.replaceEntities(groupResults);
        } else if (position == 3) {
            adapter.replaceEntities(messageResults);
        } else if (position == 4) {
            adapter.replaceEntities(deptResults);
        } else {
            adapter.replaceEntities(appResults);
        }
    }

    public final void openDeptContact(String id, String name) {
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getSelfManager().getDeptPath(id, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                getWaitingDialog().hideWaiting();
                StringBuilder pathId = new StringBuilder();
                // The response is an array of arrays of objects with gid and name, joined as comma
                // pairs separated by semicolons. For example, entries (a, Sales) and (b, East)
                // give a,Sales;b,East once the trailing semicolon is removed.
                JsonArray jsonArray = QDGson.getGson().fromJson(json, JsonArray.class);
                for (JsonElement groupElement : jsonArray) {
                    for (JsonElement jsonElement : groupElement.getAsJsonArray()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        pathId.append(jsonObject.get("gid").getAsString()).append(",")
                          .append(jsonObject.get("name").getAsString()).append(";");
                    }
                }
                Intent intent = new Intent(context, QDContactActivity.class);
                intent.putExtra("contactId", id);
                intent.putExtra("contactName", name);
                intent.putExtra("contactType", 2);
                // At least one path entry is required: with none, deleteCharAt(-1) throws
                // StringIndexOutOfBoundsException.
                intent.putExtra("contactPath", pathId.deleteCharAt(pathId.length() - 1).toString());
                startActivity(intent);
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().hideWaiting();
                // On failure the server message is shown as a toast and no screen opens.
                QDUtil.showToast(context, msg);
            }
        });
    }

    /**
     * Must run after setContentView and before onCreate uses these view fields.
     */
    public final void initView() {
        this.et_search = this.findViewById(R.id.et_search);
        this.find = this.findViewById(R.id.tv_cancel);
        this.clear = this.findViewById(R.id.iv_clear);
        findViewById(R.id.tv_info);
        lv_list = findViewById(R.id.lv_list);
        tabLayout = findViewById(R.id.tab_layout);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty box is handled here. The increment makes every pending callback of the
        // current search return early, so no result appears after clearing.
        if (s.length() == 0) {
            searchSeq++;
            getWaitingDialog().hideWaiting();
            groupResults.clear();
            allResults.clear();
            messageResults.clear();
            friendResults.clear();
            appResults.clear();
            deptResults.clear();
            adapter.clearEntities();
            // Restores the plain empty-view text, replacing the HTML prompt that an editor action
            // may have set.
            tvEmpty.setText(R.string.empty_search);
        }
    }
}
