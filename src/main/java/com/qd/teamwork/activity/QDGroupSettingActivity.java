/*
 * Runs the settings screen for one group chat. onCreate loads the group, its members and its
 * conversation record from the local DAOs, and finds the current user's own member entry. Each
 * settings row is built through SettingItemHolder, and taps either open other activities or show a
 * shared bottom confirmation dialog. The user's role in selfMember and the group's owner decide
 * which rows, arrows and actions appear, and these checks run again when roles or ownership
 * change. Changes arrive as EventBus GroupUpdateEvents, group callbacks and message callbacks. All
 * three are registered at the end of onCreate and removed in onDestroy.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDGroupCallBack;
import com.eldanix.base.callback.QDGroupCallBackManager;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BottomMenuDialog;
import unnamed.BottomMenuDialog.ItemClickListener;
import unnamed.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileUtils;
import unnamed.GroupMemberGridAdapter;
import unnamed.GroupUpdateEvent;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;
import unnamed.SettingItemHolder;
import org.greenrobot.eventbus.Subscribe;

public class QDGroupSettingActivity extends QDBaseActivity implements View.OnClickListener, QDGroupCallBack, QDMessageCallBack {
    public TextView moreText;
    public GridView memberGrid;
    public View nameRow;
    public View scanRow;
    public ImageView qrArrow;
    public View descRow;
    public View nicknameRow;
    public View backgroundRow;
    public View managerRow;
    public ImageView nicknameArrow;
    public View disturbRow;
    public View topRow;
    public TextView nameValue;
    public TextView descValue;
    public TextView nicknameValue;
    public TextView clearHistoryView;
    public TextView exitView;
    /**
     * One dialog serves both clearing history and leaving the group. onClick sets its title and
     * its single item text before each show, and itemClickListener tells the two actions apart
     * only by that item text.
     */
    public BottomMenuDialog bottomDialog;
    public QDGroup group;
    /**
     * Found in onCreate by matching each member's account to the logged-in user id. If the user is
     * not in the list, onCreate builds a new member object from the login info, so the field is
     * null only while initView runs.
     */
    public QDGroupMember selfMember;
    /**
     * May be replaced by a subList of itself in refreshMemberGrid, so after a refresh it can hold
     * only the first 15 or 13 entries until it is reloaded from QDGroupMemberDao.
     */
    public List<QDGroupMember> members;
    public QDConversation conversation;
    public String groupId;
    public GroupMemberGridAdapter memberAdapter;
    /**
     * Loaded once in onCreate. clearConfirmText and sureText are both the dialog item labels and
     * the keys that itemClickListener matches, so the two strings must differ.
     */
    public String clearConfirmText;
    public String clearHistoryWarn;
    public String disbandWarn;
    public String exitWarn;
    public String sureText;
    public View historyRow;
    public View fileRow;
    public View noticeRow;
    public TextView noticeText;
    public View complaintRow;
    public ImageView noticeArrow;


    /**
     * Picks the action by comparing the tapped label, ignoring case, against clearConfirmText and
     * sureText. Any other label does nothing.
     */
    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(final String CustomerValue, int id) {
            if (CustomerValue.equalsIgnoreCase(clearConfirmText)) {
                // Clearing history is local only: it deletes the stored messages for the group and
                // blanks the session subject, and no server call is made.
                QDMessageDao.getInstance().deleteMessageByGroupId(groupId);
                QDSessionDao.getInstance().updateSessionSubject(groupId, "");
                GroupUpdateEvent groupUpdateEvent = new GroupUpdateEvent();
                groupUpdateEvent.setGroupId(groupId);
                // 5: history cleared
                groupUpdateEvent.setType(5);
                EventBus.getDefault().post(groupUpdateEvent);
            } else if (CustomerValue.equalsIgnoreCase(sureText)) {
                // One callback serves both the disband path and the leave path. On success it
                // removes the local session and messages, posts a type 6 event for other screens,
                // and closes this one.
                QDResultCallBack callBack = new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object O) {
                        getWaitingDialog().hideLoading();
                        // The success toast is shown only to non-owners, because for the owner
                        // this callback follows disbanding rather than leaving.
                        if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                            QDUtil.showToast(context, R.string.exit_success);
                        }
                        QDUtil.deleteGroupSessionAndMessage(groupId);
                        GroupUpdateEvent groupUpdateEvent = new GroupUpdateEvent();
                        groupUpdateEvent.setGroupId(groupId);
                        // 6: group left or disbanded
                        groupUpdateEvent.setType(6);
                        EventBus.getDefault().post(groupUpdateEvent);
                        finish();
                    }

                    @Override
                    public void onError(String des) {
                        getWaitingDialog().hideLoading();
                        QDUtil.showToast(context, des);
                    }
                };
                // The loading dialog opens before the request, and both callback branches hide it,
                // so it does not stay on screen after a failure.
                getWaitingDialog().showLoading();
                // The owner disbands the group through deleteGroup, and anyone else leaves through
                // exitGroup. The check reads group.getOwner() at tap time, so an ownerChange that
                // has already arrived affects which call is made.
                if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    QDClient.getInstance().getGroupManager().deleteGroup(groupId, callBack);
                } else {
                    QDClient.getInstance().getGroupManager().exitGroup(groupId, callBack);
                }

            }
        }
    };

    /**
     * Collects every account now in members as banIdList, so the contact picker can exclude people
     * already in the group. It starts the picker with selectMode 1001 and request code 109, which
     * onActivityResult maps to addMember.
     */
    public final void openMemberSelector() {
        ArrayList<String> banNames = new ArrayList<>();
        for (QDGroupMember member : members) {
            banNames.add(member.getAccount());
        }
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1001);
        intent.putStringArrayListExtra("banIdList", banNames);
        startActivityForResult(intent, 109);
    }

    /**
     * Parses the login config JSON, then parses its client_ext entry a second time, because that
     * entry holds a JSON string rather than an object. Only a group_limit_file value of 1 enables
     * the limit. For example, with the limit on and isWhite 0, the file row is removed and the
     * notice arrow is hidden. With the limit off, nothing is changed here.
     */
    public final void updateFileLimitVisibility() {
        boolean groupLimitFile = false;
        JsonObject loginConfig = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
        if (loginConfig.has("client_ext")) {
            JsonObject clientExt = QDGson.getGson()
                    .fromJson(loginConfig.get("client_ext").getAsString(), JsonObject.class);
            if (clientExt.has("group_limit_file")) {
                groupLimitFile = clientExt.get("group_limit_file").getAsInt() == 1;
            }
        }

        if (groupLimitFile) {
            if (group.getIsWhite() == 0) {
                fileRow.setVisibility(View.GONE);
                noticeArrow.setVisibility(View.INVISIBLE);
            } else {
                fileRow.setVisibility(View.VISIBLE);
                noticeArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void initBackgroundItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(backgroundRow);
        itemHolder.titleText.setText(R.string.set_chat_background);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
    }

    public final void initComplaintItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(complaintRow);
        itemHolder.titleText.setText(R.string.str_complaint);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.lineImage.setVisibility(View.INVISIBLE);
    }

    public final void initDescItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(descRow);
        itemHolder.titleText.setText(R.string.group_desc);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        // Keeps the value TextView so onCreate and onGroupEvent can write the description into it
        // later.
        descValue = itemHolder.valueText;
    }

    public final void initFileItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(fileRow);
        itemHolder.titleText.setText(R.string.group_file);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.lineImage.setVisibility(View.INVISIBLE);
    }

    public final void initHistoryItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(historyRow);
        itemHolder.titleText.setText(R.string.search_chat_history);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.lineImage.setVisibility(View.INVISIBLE);
    }

    public final void initManagerItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(managerRow);
        itemHolder.titleText.setText(R.string.group_manage);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.lineImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Limits how many members the grid shows: up to 15 for a normal member, or up to 13 for any
     * other role. For example, 20 members seen by a manager leaves the first 13 and shows the
     * "more" link.
     */
    public final void refreshMemberGrid() {
        // Hides the "more" link first, so it disappears again when a reloaded list is short
        // enough.
        moreText.setVisibility(View.GONE);
        int count = members.size();
        // role 0 is a normal member; others leave room for the add/remove cells
        if (selfMember == null || selfMember.getRole() == 0) {
            if (count > 15) {
                // The sublist is assigned back into members, so the grid click handler's
                // members.size() checks use the trimmed count and match the adapter's cells.
                members = members.subList(0, 15);
                moreText.setVisibility(View.VISIBLE);
            }
        } else {
            if (count > 13) {
                members = members.subList(0, 13);
                moreText.setVisibility(View.VISIBLE);
            }
        }
        memberAdapter.setMembers(members);
    }

    public final void initDisturbItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(disturbRow);
        itemHolder.titleText.setText(R.string.msg_disturb);
        itemHolder.switchButton.setVisibility(View.VISIBLE);
        itemHolder.lineImage.setVisibility(View.INVISIBLE);
        // Any nonzero style counts as "on" for the switch, while refreshDisturbTitle adds the
        // title icon only for style 1.
        if (conversation != null && conversation.getNoDisturbingStyle() != 0) {
            itemHolder.switchButton.setChecked(true);
        } else {
            itemHolder.switchButton.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so showing the stored state does
        // not send a save request to the server.
        itemHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Sends 1 or 0 through saveConversationSettings, which also updates the
                    // conversation field and the title icon once the server replies.
                    setNoDisturbingStyle(1);
                } else {
                    setNoDisturbingStyle(0);
                }
            }
        });
    }

    public final void initTopItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(topRow);
        itemHolder.titleText.setText(R.string.msg_top);
        itemHolder.switchButton.setVisibility(View.VISIBLE);
        // Same pattern as the disturb switch: the stored is_top value sets the initial state
        // before the listener is attached, and later toggles send 1 or 0.
        if (conversation != null && conversation.getIsTop() != 0) {
            itemHolder.switchButton.setChecked(true);
        } else {
            itemHolder.switchButton.setChecked(false);
        }
        itemHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTopStatus(1);
                } else {
                    setTopStatus(0);
                }
            }
        });
    }

    public final void initNameItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(nameRow);
        itemHolder.titleText.setText(R.string.group_name);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        nameValue = itemHolder.valueText;
        // initView runs before onCreate fills in a missing selfMember, so the null check is needed
        // here. A hidden arrow matches onClick, which opens renaming only for a role other than 0.
        if (selfMember == null || selfMember.getRole() == 0) {
            itemHolder.arrowView.setVisibility(View.GONE);
        }
    }

    public final void initNicknameItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(nicknameRow);
        itemHolder.titleText.setText(R.string.group_nickname);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        nicknameValue = itemHolder.valueText;
        // Keeps the row's lineImage, not its arrowView, so onCreate and the role-change handlers
        // can show or hide it.
        nicknameArrow = itemHolder.lineImage;
    }

    public final void initNoticeItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(noticeRow);
        itemHolder.titleText.setText(R.string.group_notice);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        noticeText = itemHolder.valueText;
        // Also the lineImage, which updateFileLimitVisibility toggles together with the file row.
        noticeArrow = itemHolder.lineImage;
        // Needs groupId, which onCreate sets before it calls initView.
        refreshNotice();
    }

    public final void initQrItem() {
        SettingItemHolder itemHolder = new SettingItemHolder(scanRow);
        itemHolder.titleText.setText(R.string.qr_code);
        itemHolder.arrowView.setVisibility(View.VISIBLE);
        itemHolder.iconView.setBackgroundResource(R.mipmap.ic_qr_code);
        // The lineImage is kept so that roles other than 0 can make it visible in onCreate,
        // managerChange and ownerChange.
        qrArrow = itemHolder.lineImage;
    }

    /**
     * Adds conversion_type 1 and the group id to the changed field, matching the type-1 lookup in
     * onCreate. It then sends the map to the server. On success, conversation is replaced by the
     * server's copy and the title icon is redrawn. Errors are ignored.
     */
    public final void saveConversationSettings(Map<String, Object> conversationMap) {
        conversationMap.put("conversion_type", 1);
        conversationMap.put("conversion_id", groupId);
        QDClient.getInstance().getSelfManager().setConversation(conversationMap, new QDResultCallBack<QDConversation>() {
            @Override
            public void onSuccess(QDConversation applets) {
                conversation = applets;
                refreshDisturbTitle();

            }

            @Override
            public void onError(String des) {

            }
        });
    }

    public final void refreshNotice() {
        // Reads the latest notice message stored locally for the group. When there is none, the
        // row shows empty text.
        QDMessage message = QDMessageDao.getInstance().getLastNoticeMessageByGroupId(groupId);
        if (message != null) {
            noticeText.setText(message.getText());
        } else {
            noticeText.setText("");
        }
    }

    public final void setNoDisturbingStyle(int style) {
        Map<String, Object> map = new HashMap<>();
        map.put("no_disturbing_style", style);
        saveConversationSettings(map);
    }

    public final void setTopStatus(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("is_top", status);
        saveConversationSettings(map);
    }

    /**
     * Shows the disturb icon after the back arrow only when the style is exactly 1. Otherwise it
     * draws just the back arrow.
     */
    public final void refreshDisturbTitle() {
        if (conversation != null && conversation.getNoDisturbingStyle() == 1) {
            tvTitleBack.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_title_white_back, 0, R.drawable.ic_disturb_white, 0);
        } else {
            tvTitleBack.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_title_white_back, 0, 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        initTitleView();
        groupId = getIntent().getStringExtra("groupId");
        // A missing local group ends the screen before any views, adapters or listeners are set
        // up. Every later method reads group without a null check.
        group = QDGroupDao.getInstance().getGroupById(groupId);
        if (group == null) {
            QDUtil.showToast(context, R.string.group_not_exist);
            finish();
            return;
        }
        members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
        CollectionUtils.sortGroupMembers(members);
        conversation = QDConversationDao.getInstance().getConversationByIdAndType(groupId, 1);
        clearConfirmText = context.getResources().getString(R.string.sure_clear);
        clearHistoryWarn = context.getResources().getString(R.string.clear_history_warn);
        disbandWarn = context.getResources().getString(R.string.disbanded_group_warn);
        exitWarn = context.getResources().getString(R.string.exit_group_warn);
        sureText = context.getResources().getString(R.string.str_sure);
        // Account matching here is case-sensitive, while the event handlers compare accounts
        // ignoring case.
        for (QDGroupMember member : members) {
            if (member.getAccount().equals(QDLoginInfo.getInstance().getUserId())) {
                selfMember = member;
                break;
            }
        }
        // Runs before the fallback member is created below, so the row setup methods must cope
        // with a null selfMember.
        initView();
        // Must come after initView, because it writes to fileRow and noticeArrow.
        updateFileLimitVisibility();

        if (selfMember == null) {
            selfMember = new QDGroupMember();
            selfMember.setAccount(QDLoginInfo.getInstance().getUserId());
            selfMember.setName(QDLoginInfo.getInstance().getUserName());
            selfMember.setIcon(QDLoginInfo.getInstance().getUserIcon());
            selfMember.setGroupId(groupId);
        }
        // For a normal member the nickname arrow follows the background row, which initView hides
        // when the watermark flag is on. Every other role always sees the nickname and QR arrows.
        if (selfMember.getRole() == 0) {
            managerRow.setVisibility(View.GONE);
            if (backgroundRow.getVisibility() == View.GONE) {
                nicknameArrow.setVisibility(View.INVISIBLE);
            } else {
                nicknameArrow.setVisibility(View.VISIBLE);
            }
        } else {
            nicknameArrow.setVisibility(View.VISIBLE);
            qrArrow.setVisibility(View.VISIBLE);
        }
        if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            exitView.setText(R.string.disbanded_group);
        } else {
            exitView.setText(R.string.exit_group);
        }
        // Groups of type 1 or type 3 show no leave or disband button.
        if (group.getType() == 3 || group.getType() == 1) {
            exitView.setVisibility(View.GONE);
        }

        refreshDisturbTitle();
        context.getResources().getString(R.string.people_count);
        // The title uses the full member count, read before refreshMemberGrid trims the list.
        tvTitleBack.setText(getResources()
                .getString(R.string.chat_group_title, String.valueOf(members.size())));
        // Created after the fallback above, so the adapter always receives a non-null selfMember.
        memberAdapter = new GroupMemberGridAdapter(context, selfMember, group);
        memberGrid.setAdapter(memberAdapter);
        refreshMemberGrid();
        nameValue.setText(group.getName());
        descValue.setText(group.getDescription());
        // An empty group nickname falls back to the member's plain name.
        if (TextUtils.isEmpty(selfMember.getNickName())) {
            nicknameValue.setText(selfMember.getName());
        } else {
            nicknameValue.setText(selfMember.getNickName());
        }
        // Listeners are registered last, so no event arrives while fields are still being set.
        EventBus.getDefault().register(this);
        QDGroupCallBackManager.getInstance().addCallBack(this);
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }


    /**
     * Only context, cancelability and the click listener are set here. onClick supplies the title
     * and the item each time before showing the dialog.
     */
    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setCancelable(true);


        builder.setItemClickListener(itemClickListener);
        bottomDialog = builder.create();
    }

    public final void initView() {
        moreText = findViewById(R.id.tv_more);
        memberGrid = findViewById(R.id.grid_view);
        nameRow = findViewById(R.id.view_name);
        scanRow = findViewById(R.id.view_scan);
        descRow = findViewById(R.id.view_desc);
        nicknameRow = findViewById(R.id.view_nickname);
        backgroundRow = findViewById(R.id.view_background);
        managerRow = findViewById(R.id.view_manager);
        disturbRow = findViewById(R.id.view_msg_disturb);
        topRow = findViewById(R.id.view_msg_top);
        historyRow = findViewById(R.id.view_history);
        noticeRow = findViewById(R.id.view_notice);
        fileRow = findViewById(R.id.view_file);
        complaintRow = findViewById(R.id.view_complaint);

        clearHistoryView = findViewById(R.id.tv_clear_history);
        exitView = findViewById(R.id.tv_exit);
        // Done before the row setup methods run, because onCreate reads this row's visibility to
        // decide the nickname arrow.
        if (FileUtils.isPatchEnabled(QDAceConfig.C_FLAG_OPEN_WATERMARK)) {
            backgroundRow.setVisibility(View.GONE);
        }
        initNameItem();
        initQrItem();
        initDescItem();
        initNicknameItem();
        initBackgroundItem();
        initManagerItem();
        initDisturbItem();
        initTopItem();
        initHistoryItem();
        initComplaintItem();
        // The dialog must exist before any click listener can reach onClick's clear or exit cases.
        initBottomDialog();
        initNoticeItem();
        initFileItem();
        managerRow.setOnClickListener(this);
        moreText.setOnClickListener(this);
        scanRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        descRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        backgroundRow.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        historyRow.setOnClickListener(this);
        fileRow.setOnClickListener(this);
        noticeRow.setOnClickListener(this);
        complaintRow.setOnClickListener(this);
        // Grid positions below members.size() are member cells.
        memberGrid.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                // the cell after the members adds, the next one removes
                if (position == members.size()) {
                    openMemberSelector();
                } else if (position == members.size() + 1) {
                    ArrayList<String> ids = new ArrayList<>();
                    // A non-owner may not remove managers, so their ids join the banned list. The
                    // current user is always banned, so the owner's list holds only themself.
                    if (!group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        ids.addAll(QDGroupMemberDao.getInstance()
                                .getManagerMemberIdsByGroupId(groupId));
                    }
                    ids.add(QDLoginInfo.getInstance().getUserId());
                    Intent intent = new Intent(context, QDGroupMemberListActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putStringArrayListExtra("banIdList", ids);
                    intent.putExtra("selectMode", 1);
                    // Request code 110 tells onActivityResult to call removeMember.
                    startActivityForResult(intent, 110);
                } else {
                    // A normal member cannot open a profile when the hide-contact control is off
                    // or group flag bit 4 is set. For example, flag 5 has bit 4 set, so the tap is
                    // ignored.
                    if (selfMember.getRole() == 0
                            && (!FileUtils.isPatchControlEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT)
                            || (group.getFlag() & 4) != 0)) {
                        return;
                    }
                    // The position is below the trimmed members size here, so it points at a
                    // member cell in the adapter.
                    QDGroupMember customer = memberAdapter.getItem(position);
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", customer.getAccount());

                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_more:
                intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", group.getId());
                startActivity(intent);
                break;
            case R.id.view_name:
                // Repeats the role check from initNameItem, so a normal member's tap on the name
                // row does nothing.
                if (selfMember != null && selfMember.getRole() != 0) {
                    intent = new Intent(context, QDGroupSetNameActivity.class);
                    intent.putExtra("groupId", group.getId());
                    intent.putExtra("groupName", group.getName());
                    intent.putExtra("groupIcon", group.getIcon());
                    startActivity(intent);
                }
                break;
            case R.id.view_scan:
                intent = new Intent(context, QDQrcodeActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
                break;
            case R.id.view_desc:
                intent = new Intent(context, QDGroupSetDescActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("groupDesc", group.getDescription());
                // The description editor receives the caller's role. Unlike renaming, the row
                // opens for every role.
                intent.putExtra("groupRole", selfMember.getRole());
                startActivity(intent);
                break;
            case R.id.view_nickname:
                intent = new Intent(context, QDGroupSetNicknameActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("groupNickname", nicknameValue.getText().toString());
                intent.putExtra("groupIcon", group.getIcon());
                startActivity(intent);
                break;
            case R.id.view_manager:
                intent = new Intent(context, QDGroupManagerActivity.class);
                intent.putExtra("groupId", group.getId());
                startActivity(intent);
                break;
            case R.id.view_history:
                intent = new Intent(context, QDGroupSearchActivity.class);
                intent.putExtra("chatId", group.getId());
                intent.putExtra("isGroup", true);
                startActivity(intent);
                break;
            case R.id.view_background:
                intent = new Intent(context, QDSetChatBackgroundActivity.class);
                intent.putExtra("chatId", groupId);
                intent.putExtra("isGroup", true);
                startActivity(intent);
                break;
            case R.id.view_notice:
                intent = new Intent(context, QDGroupNoticeActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("groupRole", selfMember.getRole());
                startActivity(intent);
                break;
            case R.id.view_file:
                intent = new Intent(context, QDGroupFileActivity.class);
                intent.putExtra("groupId", group.getId());
                intent.putExtra("groupRole", selfMember.getRole());
                startActivity(intent);
                break;
            case R.id.view_complaint:
                // The complaint web page receives the group as the target, by its id and its name.
                String url = FileUtils.getServerUrl() + "/connect/complaint/create?target_type=group&target_id=" + groupId
                        + "&target_name=" + group.getName() + "&token=[token]";
                FileUtils.openWebPage(context, url);
                break;
            case R.id.tv_clear_history:
                // Sets the title and the single item on each tap, because the same dialog also
                // serves the exit action.
                bottomDialog.setTitle(clearHistoryWarn);
                bottomDialog.setItems(clearConfirmText);
                bottomDialog.show();
                break;
            case R.id.tv_exit:
                // The owner sees the disband warning and everyone else sees the exit warning. Both
                // confirm with sureText, which itemClickListener then routes by ownership.
                if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    bottomDialog.setTitle(disbandWarn);
                } else {
                    bottomDialog.setTitle(exitWarn);
                }
                bottomDialog.setItems(sureText);
                bottomDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled. Cancelling returns without a network call.
        if (resultCode == RESULT_OK) {
            // The selected ids are sent as one JSON array string, for example ["a","b"].
            final ArrayList<String> ids = data.getStringArrayListExtra("selectedIdList");
            getWaitingDialog().showLoading();
            // Shared by add and remove. On success it reloads the members from the DAO, updates
            // the title count, posts a type 9 event, and trims the grid.
            final QDResultCallBack callBack = new QDResultCallBack() {
                @Override
                public void onSuccess(Object O) {
                    getWaitingDialog().hideLoading();
                    members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                    tvTitleBack.setText(getResources()
                            .getString(R.string.chat_group_title, String.valueOf(members.size())));
                    GroupUpdateEvent groupUpdateEvent = new GroupUpdateEvent();
                    groupUpdateEvent.setGroupId(groupId);
                    // 9: members updated
                    groupUpdateEvent.setType(9);
                    EventBus.getDefault().post(groupUpdateEvent);
                    refreshMemberGrid();
                }

                @Override
                public void onError(String des) {
                    getWaitingDialog().hideLoading();
                    QDUtil.showToast(context, des);
                }
            };
            // The request codes match openMemberSelector (109, add) and the grid's remove cell
            // (110).
            if (requestCode == 109) {
                QDClient.getInstance().getGroupManager().addMember(groupId,
                        QDGson.getGson().toJson(ids), callBack);
            } else if (requestCode == 110) {
                QDClient.getInstance().getGroupManager().removeMember(groupId,
                        QDGson.getGson().toJson(ids), callBack);
            }

        }
    }

    /**
     * Ignores events for other groups. Group ids are compared ignoring case.
     */
    @Subscribe
    public void onGroupEvent(GroupUpdateEvent event) {
        if (group.getId().equalsIgnoreCase(event.getGroupId())) {
            switch (event.getType()) {
                case 0:
                    // group name changed
                    group = event.getGroup();
                    nameValue.setText(group.getName());
                    // The count comes from the event's group userCount, not from members, which
                    // may be trimmed.
                    tvTitleBack.setText(getResources()
                            .getString(R.string.chat_group_title, String.valueOf(group.getUserCount())));
                    QDSessionDao.getInstance().updateSessionNameById(group.getId(), group.getName());
                    break;
                case 1:
                    // group description changed
                    group = event.getGroup();
                    descValue.setText(group.getDescription());
                    break;
                case 3:
                    // Only replaces the stored group; no view changes.
                    group = event.getGroup();
                    break;
                case 4:
                    // members added
                    members.addAll(event.getMembers());
                    refreshMemberGrid();
                    tvTitleBack.setText(getResources()
                            .getString(R.string.chat_group_title, String.valueOf(group.getUserCount() + event.getMembers().size())));
                    break;
                case 2:
                    // member nickname changed
                    QDGroupMember member = event.getMember();
                    // Only a change to the current user updates the nickname row. An empty
                    // nickname falls back to the plain name.
                    if (selfMember.getAccount().equalsIgnoreCase(member.getAccount())) {
                        selfMember.setNameSp(member.getNameSp());
                        selfMember.setNickName(member.getNickName());
                        if (TextUtils.isEmpty(member.getNickName())) {
                            nicknameValue.setText(selfMember.getName());
                        } else {
                            nicknameValue.setText(member.getNickName());
                        }
                    }
                    // Searches the adapter's own list by account, ignoring case, and updates only
                    // that cell. A member not currently shown is skipped.
                    int index = -1;
                    List<QDGroupMember> dataList = memberAdapter.getMembers();
                    for (int i = 0; i < dataList.size(); i++) {
                        QDGroupMember groupMember = dataList.get(i);
                        if (groupMember.getAccount().equalsIgnoreCase(member.getAccount())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        memberAdapter.updateNickName(index, member.getNickName(), member.getNameSp());
                    }

                    break;
                case 8:
                    // invite type changed
                    group.setInviteType(event.getInviteType());
                    // The adapter receives the updated group, since invite type is a field of the
                    // group it holds.
                    memberAdapter.setGroup(group);
                    break;
                case 7:
                    // ownership transferred away from the current user
                    group.setOwner(event.getOwner());
                    members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                    // Setting the role to 0 brings the adapter, manager row, nickname arrow and
                    // exit text into line with a normal member.
                    selfMember.setRole(0);
                    memberAdapter.setSelfMember(selfMember);
                    // Reloads the full list without refreshMemberGrid, so the trimming and the
                    // "more" link are not reapplied here.
                    memberAdapter.setMembers(members);
                    managerRow.setVisibility(View.GONE);
                    nicknameArrow.setVisibility(View.INVISIBLE);
                    exitView.setText(R.string.exit_group);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the same three listeners that onCreate registered, so this screen gets no
        // callbacks after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        QDGroupCallBackManager.getInstance().removeCallBack(this);
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void memberJoined(final String groupId, List<QDGroupMember> list) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            // Reloads the full list so the title shows the real count before the grid trims it.
            members = QDGroupMemberDao.getInstance()
                    .getMembersByGroupId(groupId);
            tvTitleBack.setText(getResources()
                    .getString(R.string.chat_group_title, String.valueOf(members.size())));
            refreshMemberGrid();
        }
    }

    @Override
    public void memberMuteChange(final String groupId, List<String> list, int i) {
    }

    @Override
    public void memberRemoved(final String groupId, final List<String> ids) {
        // Reloads members so the title count and the grid show the list after removal.
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            tvTitleBack.setText(getResources()
                    .getString(R.string.chat_group_title, String.valueOf(members.size())));
            refreshMemberGrid();

            // Closes the screen when the current user is among the removed ids.
            if (ids.contains(QDLoginInfo.getInstance().getUserId())) {
                finish();
            }
        }
    }

    /**
     * The int argument becomes the current user's role when the account is theirs. Role 0 hides
     * the manager row and nickname arrow, and any other role shows them along with the QR arrow.
     */
    @Override
    public void managerChange(String groupId, String account, int i) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            // Reloaded for every manager change, because another member's role also changes what
            // the grid shows.
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                selfMember.setRole(i);
                memberAdapter.setSelfMember(selfMember);
                if (selfMember.getRole() == 0) {
                    managerRow.setVisibility(View.GONE);
                    nicknameArrow.setVisibility(View.INVISIBLE);
                } else {
                    managerRow.setVisibility(View.VISIBLE);
                    nicknameArrow.setVisibility(View.VISIBLE);
                    qrArrow.setVisibility(View.VISIBLE);
                }
            }
            tvTitleBack.setText(getResources()
                    .getString(R.string.chat_group_title, String.valueOf(members.size())));
            refreshMemberGrid();
        }

    }

    @Override
    public void ownerChange(String groupId, String account) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())
                    || account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                if (group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    selfMember.setRole(0);

                } else {
                    selfMember.setRole(2);

                }
                memberAdapter.setSelfMember(selfMember);
                if (selfMember.getRole() == 0) {
                    managerRow.setVisibility(View.GONE);
                    nicknameArrow.setVisibility(View.INVISIBLE);
                } else {
                    managerRow.setVisibility(View.VISIBLE);
                    nicknameArrow.setVisibility(View.VISIBLE);
                    qrArrow.setVisibility(View.VISIBLE);
                }
            }
            // Trims the grid using the reloaded members and the updated role. The owner field
            // itself changes only on the next line.
            refreshMemberGrid();
            group.setOwner(account);
        }
    }

    @Override
    public void muteChange(String groupId, int mute) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            group.setIsMute(mute);
        }
    }

    @Override
    public void updateNickName(String groupId, String account, String nickName) {
        if (groupId.equalsIgnoreCase(group.getId())) {
            // The new nickname comes from the reloaded DAO list rather than from the callback
            // arguments.
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            refreshMemberGrid();
        }
    }

    /**
     * Replaces the whole group object and passes it to the adapter, but does not rewrite the name
     * or description rows.
     */
    @Override
    public void updateGroupInfo(final String groupId, final QDGroup group) {
        if (this.group.getId().equalsIgnoreCase(groupId)) {
            this.group = group;
            memberAdapter.setGroup(this.group);
        }
    }

    @Override
    public void robotChange(String groupId, final String jsonText) {
    }

    /**
     * Stores isWhite, then reruns the file-limit check so the file row and notice arrow follow the
     * new value.
     */
    @Override
    public void updateIsWhite(String groupId, int isWhite) {
        if (group.getId().equalsIgnoreCase(groupId)) {
            group.setIsWhite(isWhite);
            updateFileLimitVisibility();
        }


    }

    @Override
    public void onMessageRead(final String chatId, final long time) {
    }

    @Override
    public void onSecretMessageRead(final String chatId, final long time) {
    }

    @Override
    public void onCmdMessageRead(final String msgId, final String chatId) {

    }

    @Override
    public void onMessageConfirmed(final String msgId) {
    }

    @Override
    public void onMessageCanceled(final String chatId, final String msgId) {

    }

    /**
     * Only a message of type notify whose ext data is group_createnotice in this group refreshes
     * the notice row. Other messages are ignored.
     */
    @Override
    public void onReceiveMsg(List<QDMessage> list, final String chatId) {
        if (chatId.equalsIgnoreCase(groupId)) {
            for (QDMessage message : list) {
                if (message.getType().equalsIgnoreCase("notify")) {
                    if (message.getExtData().equalsIgnoreCase("group_createnotice")) {
                        refreshNotice();
                    }
                }
            }
        }
    }

    @Override
    public void onDeleteMessage(final String chatId, final String msgId) {
        if (chatId.equalsIgnoreCase(groupId)) {
            // "-1" marks deletion of all messages
            if (TextUtils.equals(msgId, "-1")) {
                refreshNotice();
            }
        }
    }

    @Override
    public void onMessageClear() {

    }

    @Override
    public void onMessageSetTopOrUnTop(String chatId) {

    }
}
