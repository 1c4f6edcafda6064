/*
 * Shows an organization tree one level at a time. What a tap does depends on the integer
 * selectMode from the launching Intent: it opens a user's detail page, picks a single contact to
 * forward, share or return, or collects several people and/or departments. Each level is read from
 * the local relation DAO first, and falls back to a client fetch whose callback builds the same
 * rows on the UI thread. A horizontal breadcrumb adapter holds the path: entering a department
 * pushes it, and back pops it and reloads the new last entry. Selection lives in two index-aligned
 * list pairs shared by row taps, department checkboxes, select-all, the selection dialog and the
 * returned result.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDRelation;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDUserInfoCallBack;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDRelationDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDContactAdapter;
import com.qd.teamwork.adapter.QDContactNavigationAdapter;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDSelectedDialogFragment;
import com.qd.teamwork.view.QDSyncEndDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ContactUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;

/**
 * 通讯录页面：按组织架构浏览，并支持选择人员或部门
 */
public class QDContactActivity extends QDBaseActivity implements QDContactAdapter.OnContactClickListener, QDUserInfoCallBack, QDSyncEndDialog.OnSyncEndListener {

    /**
     * Created only when syncMode is on, and handed to ContactUtils.syncContacts when the confirm
     * button is pressed; this activity receives its outcome through onSyncEnd.
     */
    public QDSyncEndDialog syncEndDialog;

    /**
     * 已选人员个数的格式化内容
     */
    public String selectedUserFormat;

    /**
     * 已选部门和人员个数的格式化内容
     */
    public String selectedUserDeptFormat;

    /**
     * 未选择任何人员或部门时的提示内容
     */
    public String warnSelectMessage;

    /**
     * 已选部门个数的格式化内容
     */
    public String selectedDeptFormat;

    /**
     * 初始化通讯录界面的根节点Id
     */
    public String contactId;

    /**
     * 初始化通讯录界面的根节点Name
     */
    public String contactName;

    /**
     * 初始化通讯录界面的根节点Type
     */
    public int contactType;

    /**
     * 需要订阅在线状态的用户Id
     */
    public List<String> subscribeIds;

    /**
     * 组织架构是否显示用户状态，1为显示
     */
    public int userStatusMode = 0;

    /**
     * 视图布局
     */
    public LinearLayout parentLayout;

    /**
     * Horizontal breadcrumb of the levels entered so far, fed by navigationAdapter; its last entry
     * is the level currently listed.
     */
    public RecyclerView navigationRecycler;

    /**
     * Rows of the current level, built by buildContacts; taps go to itemClickListener.
     */
    public ListView contactListView;

    // 底部确认栏
    public View countView;

    /**
     * Shows the selection counts produced by updateCountText; tapping it opens the dialog that
     * lists the current selection.
     */
    public TextView countText;

    /**
     * Confirms the selection; it does nothing but show warnSelectMessage while both selection
     * lists are empty.
     */
    public Button sureButton;

    /**
     * Holds the breadcrumb path; its item count decides whether back pops a level or leaves the
     * screen.
     */
    public QDContactNavigationAdapter navigationAdapter;

    /**
     * Receives the current rows plus the selected user ids, checked department ids and disabled
     * ids, and reports department checkbox taps to onContactClick.
     */
    public QDContactAdapter contactAdapter;

    /**
     * 选择模式：0为查看资料，1003为选择单人（转发、分享或返回结果），
     * 1000为选择部门和人员，1001、1004为选择人员，1002为选择部门
     */
    public int selectMode;

    /**
     * 转发消息时传给转发弹框的在线标识
     */
    public boolean isOnlineFlag = false;

    /**
     * 不可选的用户名单
     */
    public List<String> banIdList;

    /**
     * Ids of selected users, always index-aligned with selectedUsers: every add or remove touches
     * both lists at the same position, so removing by indexOf(id) drops the matching contact. It
     * is only created when selectMode is non-zero.
     */
    public List<String> selectedIdList;

    /**
     * Contact objects matching selectedIdList position by position; these are what the forward
     * dialog and phone-contact sync receive.
     */
    public List<QDContact> selectedUsers;

    /**
     * Ids of checked departments, index-aligned with selectedDepts in the same way; their count
     * adds to the user count when checking selectLimit.
     */
    public List<String> selectedDeptIds;

    /**
     * Department contacts matching selectedDeptIds position by position, returned to the caller in
     * finishWithResult.
     */
    public List<QDContact> selectedDepts;

    /*选择模式：待转发的消息*/
    public QDMessage forwardMessage;

    /*选择模式：待转发的消息集合*/
    public List<QDMessage> forwardMessageList;

    /**
     * In single-pick mode a non-empty path makes a tapped contact open the share dialog, unless a
     * Uri or a forward message was supplied instead.
     */
    public String filePath;

    /*选择模式：获取最大可选人数，-1为不限*/
    public int selectLimit;

    /**
     * 选择模式：为true时选择人员不校验聊天权限
     */
    public boolean selectLeader;

    /**
     * 是否展示邮箱
     */
    public boolean showEmail = false;

    /**
     * 是否为手机通讯录同步
     */
    public boolean syncMode = false;

    /**
     * Receives relations fetched from the server when the local DAO had none. It hides the waiting
     * dialog first, then switches to the UI thread to sort, build and display the rows.
     */
    public QDResultCallBack deptInfoCallBack = new QDResultCallBack<List<QDRelation>>() {

        @Override
        public void onSuccess(final List<QDRelation> relationList) {
            getWaitingDialog().hideWaiting();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // buildContacts inserts a section header whenever the people/non-people
                    // grouping changes between neighbouring relations, so the order set here
                    // decides where the headers fall.
                    CollectionUtils.sortRelations(relationList);

                    List<QDContact> contacts = buildContacts(relationList);

                    // 如果组织列表需要显示状态 则需要按状态排序
                    if (userStatusMode == 1) {
                        CollectionUtils.sortContacts(contacts);
                    }
                    contactAdapter.setContacts(contacts);

                    // The select-all title is recomputed because the rows it scans have just been
                    // replaced.
                    updateSelectAllTitle(contacts);
                }
            });
        }

        @Override
        public void onError(String code) {
            getWaitingDialog().hideWaiting();
            // The error code arrives as a string and is converted to an int only to look up a
            // readable message.
            QDUtil.showToast(context, FileUtils.getErrorMessage(context, QDStringUtil.strToInt(code)));
        }
    };

    /**
     * A tap on a breadcrumb entry reloads the list for that entry's id and type through the same
     * local-then-remote path as every other level.
     */
    public QDContactNavigationAdapter.OnNavigationClickListener navigationClickListener = new QDContactNavigationAdapter.OnNavigationClickListener() {

        @Override
        public void onItemSelected(String id, int type) {
            loadContacts(id, type);
        }
    };

    /**
     * Dispatches row taps by row type: 7 is a department and 5 is a person, as set by
     * buildContacts. Rows of any other type do nothing here.
     */
    public MultiItemClickListener itemClickListener = new MultiItemClickListener() {

        @Override
        public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, int position, long id) {

            QDContact contact = contactAdapter.getItem(position);
            if (contact.getType() == 7) {
                // 导航条：添加部门并进入
                if ((selectMode == 1000
                        || selectMode == 1002
                ) && selectedDeptIds.contains(contact.getId())) {
                    return;
                }

                navigationAdapter.addContact(contact);
                // Keeps the newly pushed breadcrumb entry in view.
                navigationRecycler.scrollToPosition(navigationAdapter.getItemCount() - 1);

                // The close control is only useful once the path is deeper than its root entry.
                if (navigationAdapter.getItemCount() > 1) {
                    tvTitleClose.setVisibility(View.VISIBLE);
                }

                loadContacts(contact.getId(), contact.getType());
            } else if (contact.getType() == 5) {
                // 人员列表：发起选择
                if (selectMode == 1000
                        || selectMode == 1001
                        || selectMode == 1004) {

                    // Banned users cannot be toggled; only in sync mode does the user get a toast
                    // explaining why.
                    if (banIdList.contains(contact.getId())) {
                        if (syncMode) {
                            QDUtil.showToast(context, R.string.sync_contact_tip);
                        }
                        return;
                    }

                    // 如果是联系人同步，没有手机号的不允许选择
                    if (syncMode && TextUtils.isEmpty(contact.getMobile())) {
                        QDUtil.showToast(context, R.string.sync_contact_tip);
                        return;
                    }

                    // Tapping an already selected user deselects it from both lists at the same
                    // index. The title returns to "select all" because this level now has an
                    // unselected user.
                    if (selectedIdList.contains(contact.getId())) {
                        int index = selectedIdList.indexOf(contact.getId());
                        selectedIdList.remove(index);
                        selectedUsers.remove(index);

                        tvTitleRight.setText(R.string.all_selected);
                    } else {
                        // 人数限制
                        if (selectLimit != -1
                                && (selectedIdList.size() + selectedDeptIds.size()) >= selectLimit
                        ) {
                            QDUtil.showToast(context, getString(R.string.over_person_limit, String.valueOf(selectLimit)));
                            return;
                        }

                        // 聊天权限
                        if ((selectLeader || FileUtils.hasChatPermission(contact.getId(), contact.getSecLevelInfo(),
                                contact.getDeptInfo()))) {
                            if (showEmail && TextUtils.isEmpty(contact.getEmail())) {
                                QDUtil.showToast(context, R.string.user_no_have_email);
                                return;
                            }
                            if (showEmail && !FileUtils.isValidEmail(contact.getEmail())) {
                                QDUtil.showToast(context, R.string.user_no_match_email);
                                return;
                            }
                        } else {
                            QDUtil.showToast(context, R.string.user_select_no_permission_chat);
                            return;
                        }

                        selectedIdList.add(contact.getId());
                        selectedUsers.add(contact);

                        // 全选标识
                        updateSelectAllTitle(contactAdapter.getContacts());
                    }
                    // The adapter receives the updated ids in both the add and the remove branch.
                    contactAdapter.setSelectedIds(selectedIdList);
                    updateCountText();
                } else if (selectMode == 1003) {

                    // 聊天权限
                    if (!FileUtils.hasChatPermission(contact.getId(), contact.getSecLevelInfo(),
                            contact.getDeptInfo())) {
                        // Contacts without chat permission are ignored silently in this mode, with
                        // no toast.
                        return;
                    }

                    // Precedence is a shared Uri first, then the forward message list, then a
                    // single forward message, then a file path. Only when none is present is the
                    // contact returned as this activity's result.
                    Intent dataIntent = getIntent();
                    Uri uri = dataIntent.getParcelableExtra("uri");
                    if (uri != null) {
                        sendUriMessage(uri, dataIntent.getStringExtra("type"), contact.getId(), contact.getName(), contact.getIcon(), false);
                        return;
                    }

                    if (forwardMessageList != null) {
                        showForwardDialog(forwardMessageList, contact.getId(), contact.getName(), contact.getIcon(), false);
                        return;
                    }

                    if (forwardMessage != null) {
                        showForwardDialog(forwardMessage, contact.getId(), contact.getName(), contact.getIcon(), false, isOnlineFlag);
                    } else if (!TextUtils.isEmpty(filePath)) {
                        showShareDialog(filePath, contact.getId(), contact.getName(), contact.getIcon(), false);
                    } else {
                        // The ban list is only consulted when the contact would be returned
                        // directly, not when forwarding or sharing.
                        if (banIdList.contains(contact.getId())) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("contact", contact);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                } else {
                    // Any other mode, in practice view mode 0, opens the tapped user's details.
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", contact.getId());
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initTitleView();
        initView();

        // selectMode, the selection lists and userStatusMode must all be set before
        // setupContactList runs, because it passes them to the adapter and performs the first
        // load.
        selectMode = getIntent().getIntExtra("selectMode", 0);

        // 文件转发传入的消息
        forwardMessage = getIntent().getParcelableExtra("message");
        // 文件转发传入的消息集合，与上面的消息为并列  如果集合不为空，就以集合为准
        forwardMessageList = getIntent().getParcelableArrayListExtra("messageList");
        filePath = getIntent().getStringExtra("filePath");
        showEmail = getIntent().getBooleanExtra("isShowEmail", false);


        // The status display setting is read only in view mode; in every pick mode userStatusMode
        // stays 0, so there is no status sorting, no subscription and no callback registration.
        if (selectMode == 0) {
            // 初始化配置 userstatus设置
            loadUserStatusConfig();
        }

        subscribeIds = new ArrayList<>();

        // Multi-select modes get the count bar and the select-all title; single pick (1003) uses
        // neither because the first tap finishes the choice.
        if (selectMode != 0) {
            if (selectMode != 1003) {
                countView.setVisibility(View.VISIBLE);
                tvTitleRight.setVisibility(View.VISIBLE);
                tvTitleRight.setText(R.string.all_selected);
            }

            banIdList = getIntent().getStringArrayListExtra("banIdList");
            selectedIdList = getIntent().getStringArrayListExtra("selectedIdList");
            selectedUsers = getIntent().getParcelableArrayListExtra("selectedUserList");
            selectedDeptIds = getIntent().getStringArrayListExtra("selectedDeptIdList");
            selectedDepts = getIntent().getParcelableArrayListExtra("selectedDeptList");
            selectLimit = getIntent().getIntExtra("limit", -1);
            selectLeader = getIntent().getBooleanExtra("isSelectLeader", false);
            isOnlineFlag = getIntent().getBooleanExtra("isOnline", false);
            syncMode = getIntent().getBooleanExtra("isSync", false);

            // Missing extras become empty lists, so the later contains, size, add and remove calls
            // need no null checks.
            if (banIdList == null) {
                banIdList = new ArrayList<>();
            }
            if (selectedIdList == null) {
                selectedIdList = new ArrayList<>();
            }
            if (selectedUsers == null) {
                selectedUsers = new ArrayList<>();
            }
            if (selectedDeptIds == null) {
                selectedDeptIds = new ArrayList<>();
            }
            if (selectedDepts == null) {
                selectedDepts = new ArrayList<>();
            }

            // These are format patterns: updateCountText passes one count, or for mode 1000 the
            // department count and then the user count.
            selectedUserFormat = context.getResources().getString(R.string.had_selected_user);
            selectedUserDeptFormat = context.getResources().getString(R.string.had_selected_dept_and_user);
            warnSelectMessage = context.getResources().getString(R.string.warn_select_user_or_dept_first);
            selectedDeptFormat = getResources().getString(R.string.had_selected_dept);

            updateCountText();
        }

        // 需要同步的显示手机通讯录同步结果弹框
        if (syncMode) {
            // syncMode can only be true here if it was read in the pick-mode branch above; in view
            // mode it stays false.
            syncEndDialog = new QDSyncEndDialog(context, this);
        }

        tvTitleBack.setVisibility(View.VISIBLE);
        tvTitleBack.setText(R.string.main_tab_contact);
        // 通讯录列表呈现
        setupContactList();
        // 导航条呈现
        setupNavigation();

        if (FileUtils.isFeatureEnabled(QDAceConfig.C_FLAG_OPEN_WATERMARK)) {
            // The background drawable is applied only when the watermark feature flag is enabled.
            parentLayout.setBackground(FileUtils.getBackgroundDrawable(context, -1));
        }

        if (userStatusMode == 1) {
            // Status callbacks are registered only when status display is on; onDestroy removes
            // the callback regardless.
            QDUserInfoCallBackManager.getInstance().addCallBack(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDUserInfoCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In single-pick mode a successful result for request code 100 is passed straight back to
        // this screen's caller, and the screen closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100 && selectMode == 1003) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Shows the waiting dialog, which deptInfoCallBack hides on both success and error. Types 0
     * and 8 are fetched as a company, every other type as a department.
     */
    public final void fetchContactInfo(String id, int type) {
        getWaitingDialog().showWaiting();

        if (type == 0 || type == 8) {
            QDClient.getInstance().getCompanyInfo(id, deptInfoCallBack);
        } else {
            QDClient.getInstance().getDeptInfo(id, deptInfoCallBack);
        }
    }

    /**
     * Uses the same company/department split against the local DAO; a null relation list from the
     * DAO yields an empty row list.
     */
    public final List<QDContact> queryRelations(String id, int type) {
        List<QDRelation> relationList;
        if (type == 0 || type == 8) {
            relationList = QDRelationDao.getInstance().getRelationByCompanyId(id);
        } else {
            relationList = QDRelationDao.getInstance().getRelationByDeptId(id);
        }

        return buildContacts(relationList);
    }

    /**
     * subscribeIds is cleared first so that buildContacts collects only this level's people. An
     * empty local result triggers a network fetch, and the rows then appear asynchronously through
     * deptInfoCallBack.
     */
    public final void loadContacts(String id, int type) {

        subscribeIds.clear();

        List<QDContact> contactList = queryRelations(id, type);
        if (contactList.size() == 0) {
            fetchContactInfo(id, type);
        } else {

            // 如果组织列表需要显示状态 则需要排序
            if (userStatusMode == 1) {
                CollectionUtils.sortContacts(contactList);
            }

            contactAdapter.setContacts(contactList);
            updateSelectAllTitle(contactList);
        }
    }

    /**
     * The root level comes from the Intent, with contactType defaulting to 0, which is treated as
     * a company. The adapter gets its mode and selection state before the first load so the
     * initial rows render with the right checks.
     */
    public final void setupContactList() {
        contactId = getIntent().getStringExtra("contactId");
        contactName = getIntent().getStringExtra("contactName");
        contactType = getIntent().getIntExtra("contactType", 0);

        contactAdapter = new QDContactAdapter(context, syncMode);
        contactAdapter.setViewMode(userStatusMode);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.setSelectMode(selectMode);

        if (banIdList != null) {
            contactAdapter.setDisabledIds(banIdList);
        }

        // banIdList is non-null exactly in pick modes, where selectedDeptIds is also created, so
        // this guard also covers the department list.
        if (banIdList != null) {   // 部门选中状态
            contactAdapter.setGroupCheckedIds(selectedDeptIds);
        }

        if (selectedIdList != null) {
            contactAdapter.setSelectedIds(selectedIdList);
        }

        contactAdapter.setListener(this);

        loadContacts(contactId, contactType);

        contactListView.setOnItemClickListener(itemClickListener);

        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A company root (type 0 or 8) seeds one breadcrumb entry. Type 2 rebuilds the whole path from
     * the contactPath extra, and any other type leaves the breadcrumb empty.
     */
    public final void setupNavigation() {
        navigationAdapter = new QDContactNavigationAdapter(context);
        navigationAdapter.setListener(navigationClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        navigationRecycler.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler.setAdapter(navigationAdapter);

        if (contactType == 0 || contactType == 8) {
            QDContact contact = new QDContact();
            contact.setId(contactId);
            contact.setName(contactName);
            contact.setType(contactType);

            navigationAdapter.addContact(contact);
        } else if (contactType == 2) {
            // 导航路径格式：id,name;id,name;...
            String contactPath = getIntent().getStringExtra("contactPath");

            if (!TextUtils.isEmpty(contactPath)) {
                // Each segment must hold an id and a name separated by a comma. For example,
                // "c1,Root;d1,Sales;d2,East" gives entries of type 0, 7 and 7, and the close
                // control is shown because there are 3 entries.
                String[] path = contactPath.split(";");
                List<QDContact> contactList = new ArrayList<>();
                int len = path.length;
                for (int i = 0; i < len; i++) {
                    String contactStr = path[i];
                    QDContact contact = new QDContact();
                    if (i == 0) {
                        contact.setType(0);
                    } else {
                        contact.setType(7);
                    }
                    contact.setId(contactStr.split(",")[0]);
                    contact.setName(contactStr.split(",")[1]);

                    contactList.add(contact);
                }

                if (contactList.size() > 1) {
                    tvTitleClose.setVisibility(View.VISIBLE);
                }

                navigationAdapter.addContacts(contactList);
                navigationRecycler.scrollToPosition(navigationAdapter.getItemCount() - 1);

            }
        }
    }

    /**
     * Looks for the first selectable row that is not yet selected. If there is none the title
     * offers "unselect all", otherwise "select all". In modes 1001 and 1004 a level with no
     * selectable person clears the title text entirely.
     */
    public final void updateSelectAllTitle(List<QDContact> contacts) {
        boolean isChecked = true;
        // 列表中没有可选的人员时隐藏全选按钮
        boolean noSelectableUser = true;
        for (QDContact contact : contacts) {
            int type = contact.getType();
            String id = contact.getId();
            if (selectMode == 1000) {
                // Mode 1000: a department counts as unselected when its id is not checked,
                // non-person rows are skipped, and a person counts as unselected when its id is
                // not in selectedIdList.
                if (type == 7 ? selectedDeptIds.contains(id) : type != 5 || selectedIdList.contains(id)) {
                    continue;
                }
            } else if (selectMode == 1001
                    || selectMode == 1004
            ) {
                // Modes 1001 and 1004 consider only people who are not banned and, when syncing,
                // have a mobile number. For example, rows [header, department, banned user A,
                // selected user B] leave only B, who is already selected, so the title becomes
                // "unselect all".
                if (banIdList.contains(id)
                        || (syncMode && TextUtils.isEmpty(contact.getMobile())) // 同步通讯录禁用没有手机号的用户
                        || type != 5) {
                    continue;
                }

                noSelectableUser = false;

                if (selectedIdList.contains(id)) {
                    continue;
                }
            } else if (selectMode != 1002 || type != 7 || selectedDeptIds.contains(id)) {
                continue;
            }

            isChecked = false;
            break;
        }

        if (isChecked) {
            tvTitleRight.setText(R.string.all_unselected);
        } else {
            tvTitleRight.setText(R.string.all_selected);
        }

        if ((selectMode == 1001
                || selectMode == 1004
        ) && noSelectableUser) {
            tvTitleRight.setText("");
        }
    }

    /**
     * Turns relations into display rows: relation types 0 and 1 become departments (type 7) with a
     * child count, and 2 and 3 become people (type 5). In mode 1002 people are dropped entirely.
     */
    public final List<QDContact> buildContacts(List<QDRelation> relationList) {

        List<QDContact> contactList = new ArrayList<>();
        if (relationList == null) {
            return contactList;
        }

        int len = relationList.size();
        for (int i = 0; i < len; i++) {
            QDRelation relation = relationList.get(i);
            int type = relation.getType();

            // 只选部门时不显示人员
            if (selectMode == 1002
                    && (type == 2 || type == 3)) {
                continue;
            }

            // Section headers: the first row gets a department or people header, and later a
            // people header is added wherever the people/non-people grouping differs from the
            // previous relation. For example, types [1, 1, 2, 3] give: department header, D, D,
            // people header, P, P.
            if (i == 0) {
                if (type == 0 || type == 1) {

                    contactList.add(ContactUtils.createSectionHeaderContact(context.getResources().getString(R.string.str_dept)));

                } else if (type == 2 || type == 3) {

                    contactList.add(ContactUtils.createSectionHeaderContact(context.getResources().getString(R.string.str_people)));
                }
            } else {
                int previous = relationList.get(i - 1).getType();
                if ((type == 2 || type == 3) != (previous == 2 || previous == 3)) {
                    contactList.add(ContactUtils.createSectionHeaderContact(context.getResources().getString(R.string.str_people)));
                }
            }
            QDContact contact = new QDContact();
            contact.setId(relation.getChildId());
            contact.setName(relation.getChildName());
            contact.setIcon(relation.getChildIcon());
            contact.setDeptInfo(relation.getChildDeptInfo());
            contact.setSecLevelInfo(relation.getChildSecLevelInfo());
            contact.setNameSp(relation.getChildSp());

            contact.setSort(relation.getChildSort());
            contact.setMobile(relation.getChildMobile());
            // An email is kept only when emails are shown and the address contains "@"; otherwise
            // the contact's email stays unset, which the tap handler then rejects.
            if (showEmail && !TextUtils.isEmpty(relation.getChildEmail()) && relation.getChildEmail().contains("@")) {
                contact.setEmail(relation.getChildEmail());
            }

            type = relation.getType();
            if (type == 2 || type == 3) {

                // When status display is on, each person's id is collected so that their online
                // status can be subscribed to below.
                if (userStatusMode == 1) {
                    // 人员加入 subscribeIds
                    subscribeIds.add(relation.getChildId());
                }
                contact.setType(5);
            } else if (type == 0 || type == 1) {
                contact.setType(7);
                contact.setCount(relation.getChildCount());
            }


            contactList.add(contact);
        }

        //加入需要订阅的
        if (subscribeIds.size() > 0) {
            // One subscription call covers every person of this level; subscribeIds was cleared in
            // loadContacts beforehand.
            QDClient.getInstance().subscribeStatus(subscribeIds);
        }

        return contactList;
    }

    /**
     * On confirm (isBack false), pending forward messages are sent through the forward dialog to
     * the selected users instead of returning a result. Otherwise all four selection lists go back
     * with RESULT_OK, including on back, so the caller keeps the changes.
     */
    public final void finishWithResult(boolean isBack) {
        if (forwardMessageList != null && !isBack) {
            showForwardDialog(forwardMessageList, this.selectedUsers);
            return;
        }

        if (forwardMessage != null && !isBack) {
            showForwardDialog(forwardMessage, this.selectedUsers);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("isBack", isBack);
        // The raw casts hold because every selection list is an ArrayList, either read with the
        // ArrayList extra getters or created in onCreate.
        intent.putStringArrayListExtra("selectedIdList", (ArrayList) this.selectedIdList);
        intent.putParcelableArrayListExtra("selectedUserList", (ArrayList) this.selectedUsers);
        intent.putStringArrayListExtra("selectedDeptIdList", (ArrayList) this.selectedDeptIds);
        intent.putParcelableArrayListExtra("selectedDeptList", (ArrayList) this.selectedDepts);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 全选or反选
     *
     * @param flag true为全选
     */
    public final void selectAllContacts(boolean flag) {
        // isEnough turns false once selectLimit stops the loop. Rows added before that point stay
        // selected, and the title keeps offering "select all".
        boolean isEnough = true;

        for (QDContact contact : contactAdapter.getContacts()) {
            int type = contact.getType();
            String id = contact.getId();

            // The limit is checked before every row while selecting. For example, with a limit of
            // 3, 1 already selected and 4 selectable users, two are added and the third check, 3
            // >= 3, stops the loop.
            if (selectLimit != -1 && flag &&
                    (selectedIdList.size() + selectedDeptIds.size()) >= selectLimit) {
                isEnough = false;
                break;
            }

            // Mode 1000 toggles both departments and non-banned people; deselecting removes each
            // id from both lists of its pair at the same index.
            if (selectMode == 1000) {
                if (type == 7) {
                    if (flag && !selectedDeptIds.contains(id)) {
                        selectedDeptIds.add(id);
                        selectedDepts.add(contact);
                    } else if (!flag && selectedDeptIds.contains(id)) {
                        int index = selectedDeptIds.indexOf(id);
                        selectedDeptIds.remove(index);
                        selectedDepts.remove(index);
                    }
                } else if (type == 5) {
                    if (banIdList.contains(id)) {
                        continue;
                    }

                    if (flag && !selectedIdList.contains(id)) {
                        selectedIdList.add(id);
                        selectedUsers.add(contact);
                    } else if (!flag && selectedIdList.contains(id)) {
                        int index = selectedIdList.indexOf(id);
                        selectedIdList.remove(index);
                        selectedUsers.remove(index);
                    }
                }
            } else if (selectMode == 1002) {
                if (type == 7) {
                    if (flag && !selectedDeptIds.contains(id)) {
                        selectedDeptIds.add(id);
                        selectedDepts.add(contact);
                    } else if (!flag && selectedDeptIds.contains(id)) {
                        int index = selectedDeptIds.indexOf(id);
                        selectedDeptIds.remove(index);
                        selectedDepts.remove(index);
                    }
                }
            } else if (selectMode == 1001
                    || selectMode == 1004
            ) {
                // Modes 1001 and 1004 skip banned people and, when syncing, people without a
                // mobile number. When emails are shown, people without an email are not added;
                // unlike a single tap, their email format is not validated here.
                if (type == 5) {

                    if (banIdList.contains(id)) {
                        continue;
                    }

                    // 如果是联系人同步，没有手机号的不允许选择
                    if (syncMode && TextUtils.isEmpty(contact.getMobile())) {
                        continue;
                    }

                    if (flag && !selectedIdList.contains(id)) {
                        // 选择
                        if (!(showEmail && TextUtils.isEmpty(contact.getEmail()))) {
                            selectedIdList.add(id);
                            selectedUsers.add(contact);
                        }
                    } else if (!flag && selectedIdList.contains(id)) {
                        int index = selectedIdList.indexOf(id);
                        selectedIdList.remove(index);
                        selectedUsers.remove(index);
                    }
                }
            }
        }

        if (flag) {
            if (isEnough) {
                tvTitleRight.setText(R.string.all_unselected);
            } else {
                tvTitleRight.setText(R.string.all_selected);
            }
        } else {
            tvTitleRight.setText(R.string.all_selected);
        }

        // The adapter and the count are refreshed once after the loop rather than per row.
        contactAdapter.setGroupCheckedIds(selectedDeptIds);
        contactAdapter.setSelectedIds(selectedIdList);
        updateCountText();
    }

    /**
     * The login config is JSON whose "client_ext" member is itself a JSON string, so it is parsed
     * a second time. enable_orguserstatus set to 1 turns status display on; if it is absent,
     * userStatusMode stays 0.
     */
    public final void loadUserStatusConfig() {
        JsonObject jsonObject = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
        if (jsonObject.has("client_ext")) {
            JsonObject clientExtObject = QDGson.getGson().fromJson(jsonObject.get("client_ext").getAsString(), JsonObject.class);
            if (clientExtObject.has("enable_orguserstatus")) {
                userStatusMode = clientExtObject.get("enable_orguserstatus").getAsInt();
            }
        }
    }

    // 更新底部选择数目显示文字
    public final void updateCountText() {
        // Modes 0 and 1003 match no branch and leave the count text untouched.
        if (selectMode == 1001
                || selectMode == 1004
        ) {
            countText.setText(String.format(selectedUserFormat, selectedIdList.size()));
        } else if (selectMode == 1002) {
            countText.setText(String.format(selectedDeptFormat, selectedDeptIds.size()));
        } else if (selectMode == 1000) {
            countText.setText(String.format(selectedUserDeptFormat,
                    selectedDeptIds.size(), selectedIdList.size()));
        }
    }


    /**
     * Looks up the views and wires the count bar and the title control. Their handlers read the
     * selection lists, which exist only in pick modes.
     */
    public final void initView() {
        parentLayout = findViewById(R.id.view_parent);
        navigationRecycler = findViewById(R.id.recycler_view);
        contactListView = findViewById(R.id.lv_list);

        countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        sureButton = countView.findViewById(R.id.btn_sure);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a warning is shown instead of confirming.
                if (selectedIdList.size() + selectedDeptIds.size() == 0) {
                    QDUtil.showToast(context, warnSelectMessage);
                    return;
                }

                if (syncMode) {
                    // In sync mode the selected users are handed to the phone-contact sync
                    // together with the sync end dialog; otherwise the selection is returned or
                    // forwarded.
                    ContactUtils.syncContacts(context, getWarnDialog(), syncEndDialog, selectedUsers);
                } else {
                    finishWithResult(false);
                }

            }
        });

        countText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The selection dialog opens only when something is selected. On dismiss, the
                // count, the adapter checks and the title are recomputed from this activity's
                // lists.
                if (selectedIdList.size() + selectedDeptIds.size() != 0) {
                    QDSelectedDialogFragment fragment = QDSelectedDialogFragment.newInstance(selectedUsers,
                            selectedIdList, selectedDepts, selectedDeptIds);
                    fragment.setListener(new QDSelectedDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            updateCountText();
                            contactAdapter.setGroupCheckedIds(selectedDeptIds);
                            contactAdapter.setSelectedIds(selectedIdList);
                            updateSelectAllTitle(contactAdapter.getContacts());
                        }
                    });
                    fragment.showNow(getSupportFragmentManager(), "QDSelectedDialogFragment");
                }
            }
        });

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The title text doubles as state: if it reads "select all" the level is selected,
                // and any other text, including the empty title, deselects.
                if (tvTitleRight.getText().toString().equals(getResources().getString(R.string.all_selected))) {
                    selectAllContacts(true);
                } else {
                    selectAllContacts(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // At the root entry, view and single-pick modes simply leave the screen, while
        // multi-select modes return the selection with isBack true.
        if (navigationAdapter.getItemCount() == 1) {
            if (selectMode == 0
                    || selectMode == 1003) {
                super.onBackPressed();
            } else {
                finishWithResult(true);
            }
        } else {
            // Deeper levels pop one breadcrumb entry and reload the entry that is now last; the
            // close control is hidden once only the root remains.
            navigationAdapter.removeLastContact();
            QDContact contact = navigationAdapter.getLastContact();
            loadContacts(contact.getId(), contact.getType());

            if (navigationAdapter.getItemCount() <= 1) {
                tvTitleClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the adapter for a department checkbox. It toggles the department in both
     * department lists at the same index, and at the selection limit it returns silently without a
     * toast.
     */
    @Override
    public void onContactClick(int position, QDContact contact) {
        // group checked
        if (selectedDeptIds.contains(contact.getId())) {
            int index = selectedDeptIds.indexOf(contact.getId());
            selectedDeptIds.remove(index);
            selectedDepts.remove(index);

            tvTitleRight.setText(R.string.all_selected);
        } else {
            if (selectLimit != -1 && this.selectedIdList.size() + this.selectedDeptIds.size() >= selectLimit) {
                return;
            }

            selectedDepts.add(contact);
            selectedDeptIds.add(contact.getId());

            // 全选标识
            updateSelectAllTitle(contactAdapter.getContacts());
        }

        contactAdapter.setGroupCheckedIds(selectedDeptIds);
        // The adapter is redrawn explicitly so that the checkbox reflects the new state.
        contactAdapter.notifyDataSetChanged();
        updateCountText();
    }

    @Override
    public void onUserInfoChange(String userId) {

    }

    @Override
    public void onUserStatusChange(String userIds, int userStatus) {
        // 判断是否是订阅的联系人
        if (subscribeIds.contains(userIds)) {
            QDContactAdapter adapter = contactAdapter;
            List<QDContact> contactList = adapter.getContacts();

            CollectionUtils.sortContacts(contactList);
            adapter.setContacts(contactList);
        }
    }

    @Override
    public void onGetUserInfo(QDUser user) {

    }

    @Override
    public void onSyncEnd(boolean syncAgain) {
        // Finishing without syncing again posts the "finishSync" event on the default EventBus and
        // closes the screen.
        if (!syncAgain) {
            EventBus.getDefault().post("finishSync");
            finish();
        } else {
            // Syncing again reloads the phone contacts and clears only the user selection;
            // selected departments are kept. The title and count are then reset to match.
            ContactUtils.loadRawContacts(context);
            selectedIdList.clear();
            selectedUsers.clear();
            tvTitleRight.setText(R.string.all_selected);
            contactAdapter.setSelectedIds(selectedIdList);
            updateCountText();

        }
    }
}
