/*
 * Shows a group's members from the local member store, and the selectMode extra decides what the
 * screen does: view profiles, pick one member as a mute target or new owner, or pick several
 * members for a list or an @ mention. onCreate reads the extras and then builds the list in
 * loadMembers; in mode 4, loadImRobotConfig must run first so that robot entries can be appended.
 * A single list listener maps each tapped position to an adapter item, allowing for a header row,
 * and the chosen data leaves through setResult before finish. The search and add-member screens
 * answer through onActivityResult, and group callbacks, registered in onCreate and removed in
 * onDestroy, reload the list.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.callback.QDGroupCallBack;
import com.eldanix.base.callback.QDGroupCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDGroupMemberIconAdapter;
import com.qd.teamwork.entity.QDRobotEntity;
import com.qd.teamwork.view.QDSideBar;
import com.qd.teamwork.view.QDWarnDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.CollectionUtils;
import unnamed.FileUtils;
import unnamed.GroupMemberAdapter;
import unnamed.GroupUpdateEvent;
import com.google.gson.JsonObject;
import unnamed.MultiItemClickListener;

/**
 * 群成员列表
 */
public class QDGroupMemberListActivity extends QDBaseActivity implements View.OnClickListener, QDGroupCallBack {
    public ListView memberListView;
    public View searchView;
    public View countView;
    public TextView countText;
    public Button sureButton;
    public QDSideBar sideBar;

    /**
     * Group id from the launching intent. Every group callback below ignores events whose id
     * differs from it, comparing without regard to case.
     */
    public String groupId;
    public GroupMemberAdapter memberAdapter;
    /**
     * Members as loaded from the store and sorted; in mode 4 it may also hold robot entries. In
     * modes 2 and 3 its indexes match the adapter's, and the click handler relies on that.
     */
    public List<QDGroupMember> members;

    /**
     * 0-查看；1-多选；2-消息禁言选择；3-群主转让；4-@选择
     */
    public int selectMode;

    /**
     * Accounts that cannot be picked. It starts from the banIdList extra, or an empty list, and in
     * mode 4 it also holds the current user.
     */
    public List<String> banIds;

    //选中的id集合
    public List<String> selectedIds;

    public String hadSelectedFormat;
    public String warnSelectMemberFirst;

    /**
     * Role of the current user in this group, found while scanning members. 0 marks an ordinary
     * member, and the value also stays 0 if the user is not in the list.
     */
    public int role;

    public Dialog popupDialog;
    public TextView popupText;
    /**
     * Letter last shown in the side bar popup, kept so the popup is rebuilt only when the touched
     * letter changes.
     */
    public String currentLetter;

    public RecyclerView iconRecyclerView;
    public QDGroupMemberIconAdapter iconAdapter;
    public Button atSureButton;
    public int imRobotEnabled;//@机器人功能开启状态

    /**
     * Group record used for the robot check while loading and for the flag check before opening a
     * profile; updateGroupInfo replaces it.
     */
    public QDGroup group;
    //应答机器人列表
    public List<QDRobotEntity> robotEntities;
    //最大人数限制
    public int memberLimit;
    //选中的联系人
    public List<QDGroupMember> selectedMembers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);

        initTitleView();
        initView();
        initPopup();

        tvTitleBack.setText(R.string.group_member);
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        // Must exist before any tap or search result adds to it. confirmSelection casts it to
        // ArrayList, which holds because it is created as one here.
        selectedMembers = new ArrayList<>();

        groupId = getIntent().getStringExtra("groupId");
        selectMode = getIntent().getIntExtra("selectMode", 0);
        banIds = getIntent().getStringArrayListExtra("banIdList");
        robotEntities = getIntent().getParcelableArrayListExtra("robotList");
        // A limit of -1 means there is no cap from the caller; only the fixed cap of 50 in the
        // click handler then applies.
        memberLimit = getIntent().getIntExtra("limit",-1);
        group = QDGroupDao.getInstance().getGroupById(groupId);

        hadSelectedFormat = context.getResources().getString(R.string.had_selected_user);
        warnSelectMemberFirst = context.getResources().getString(R.string.warn_select_member_first);

        // The click handler calls contains on this list and mode 4 adds to it, so a missing extra
        // becomes an empty list.
        if (banIds == null) {
            banIds = new ArrayList<>();
        }
        selectedIds = new ArrayList<>();
        if (selectMode == 1) {
            countView.setVisibility(View.VISIBLE);
            ivTitleRight.setVisibility(View.GONE);
        }
        // In mode 4 the current user is banned so they cannot @ themselves. loadImRobotConfig runs
        // before loadMembers because loadMembers reads imRobotEnabled.
        if (selectMode == 4) {
            banIds.add(QDLoginInfo.getInstance().getUserId());
            initIconList();
            loadImRobotConfig();
        }
        // The add-member icon is hidden in all picking modes; mode 1 already hid it above.
        if (selectMode == 2 || selectMode == 3 || selectMode == 4) {
            ivTitleRight.setVisibility(View.GONE);
        }

        loadMembers();

        // Registers for group change callbacks; onDestroy removes it again.
        QDGroupCallBackManager.getInstance().addCallBack(this);
    }

    /**
     * 进入添加群成员界面
     */
    public final void addMembers() {
        // Every current account goes into banIdList so the contact picker cannot offer people
        // already in the group; the result comes back under request code 109.
        ArrayList<String> ids = new ArrayList<>();
        for (QDGroupMember member : members) {
            ids.add(member.getAccount());
        }
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        //选择模式
        intent.putExtra("selectMode", 1001);
        //不可选的ids
        intent.putStringArrayListExtra("banIdList", ids);
        startActivityForResult(intent, 109);
    }

    /**
     * 转让群主
     */
    public final void showOwnerTransferDialog(String id, String name) {
        // Asks for confirmation first. On success it posts a GroupUpdateEvent of type 7 with the
        // new owner and closes the screen; on error it shows the message and stays open.
        getWarnDialog().setContent(getString(R.string.is_change_owner, name));
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                getWaitingDialog().showLoading();
                QDClient.getInstance().getGroupManager().setOwner(groupId, id, new QDResultCallBack() {
                    @Override
                    public void onError(String message) {
                        getWaitingDialog().dismissLoading();
                        QDUtil.showToast(context, message);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        getWaitingDialog().dismissLoading();
                        GroupUpdateEvent event = new GroupUpdateEvent();
                        event.setType(7);
                        event.setOwner(id);
                        event.setGroupId(groupId);
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * 查询是否打开@机器人 开关
     */
    public final void loadImRobotConfig(){
        // The config is JSON whose client_ext value is itself a JSON-encoded string, so it is
        // parsed twice. A missing enable_imrobot gives 0. An empty config or client_ext leaves the
        // field at its default. For example, client_ext holding enable_imrobot 1 sets the field to
        // 1, and loadMembers then appends robots.
        String config = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(config)){
            JsonObject configJson = QDGson.getGson().fromJson(config, JsonObject.class);
            if (configJson.has("client_ext")){
                if (!TextUtils.isEmpty(configJson.get("client_ext").getAsString())) {
                    JsonObject extJson = QDGson.getGson().fromJson(configJson.get("client_ext").getAsString(), JsonObject.class);
                    imRobotEnabled =extJson.has("enable_imrobot")?extJson.get("enable_imrobot").getAsInt():0;
                }
            }
        }
    }

    /**
     * 初始化popup
     */
    public final void initPopup() {
        // The dialog is built once here; its text view is attached each time a new letter is shown
        // in the side bar listener.
        popupDialog = new Dialog(context, R.style.DialogStyle);
        popupText = new TextView(context);
        popupText.setGravity(Gravity.CENTER);
        popupText.setTextColor(Color.WHITE);
        popupText.setTextSize(FileUtils.sp2px(context, 16));
        popupText.setBackground(context.getResources().getDrawable(R.drawable.im_text_dialog, null));
    }

    /**
     * 加载群成员
     */
    public final void loadMembers() {
        //@机器人  开启且群是机器人群
        if (selectMode == 0 || selectMode == 4) {
            // Modes 0 and 4 load every member. Other modes use getMembersByGroupIdWithoutRole with
            // 3, which leaves out role 3, the role given to robot entries below.
            members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
            // Robots are added only when the mode is 4, the config flag is 1 and the group's
            // isRobot is 1. Each robot entity becomes a member whose account is the robot id and
            // whose role is 3.
            if (selectMode == 4 && imRobotEnabled ==1 && group.getIsRobot()==1) {
                if (robotEntities!=null){
                    for (QDRobotEntity robotEntity : robotEntities) {
                        QDGroupMember robot = new QDGroupMember();
                        robot.setAccount(robotEntity.getId());
                        robot.setRole(3);
                        robot.setName(robotEntity.getName());
                        robot.setIcon(robotEntity.getAvatar());
                        members.add(robot);
                    }
                }
            }
        } else {
            members = QDGroupMemberDao.getInstance().getMembersByGroupIdWithoutRole(groupId, 3);
        }
        // Sorting must come before the header pass, because a header is emitted only when the
        // first letter changes from the previous member.
        CollectionUtils.sortGroupMembers(members);
        if (selectMode == 4) {
            sideBar.setVisibility(View.VISIBLE);

        }
        //是否显示字母
        List<QDGroupMember> tempMembers = new ArrayList<>();
        String role = "";
        // Builds tempMembers for mode 4 and records the user's role. In other modes the loop stops
        // at the current user; that is harmless there because only mode 4 uses tempMembers.
        for (QDGroupMember member : members) {
            if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                this.role = member.getRole();
                if (this.role == 0) {
                    ivTitleRight.setVisibility(View.GONE);
                }
                if (selectMode != 4) {
                    break;
                }
            }
            // Letter header rows go only before role 0 members. A header is a member with just its
            // name set to the letter, and the local string role holds the last letter emitted.
            // Example: ordinary members Anna, Amir, Ben give A, Anna, Amir, B, Ben.
            if (member.getRole() == 0) {
                String letter = FileUtils.getFirstLetter(member.getNameSp());
                if (!TextUtils.equals(role, letter)) {
                    QDGroupMember groupMember = new QDGroupMember();
                    groupMember.setName(letter);
                    tempMembers.add(groupMember);
                    role = letter;
                }
            }
            tempMembers.add(member);
        }
        View titleView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
        TextView tvName = titleView.findViewById(R.id.tv_name);
        titleView.findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
        tvName.setText(R.string.personnel_list);
        // The header view takes list position 0, so the click and scroll code below offset
        // positions by one.
        memberListView.addHeaderView(titleView);

        //群成员全选展示
        if (selectMode == 4 && this.role != 0) {
            tempMembers.add(0, new QDGroupMember());
        }
        memberAdapter = new GroupMemberAdapter(context, false);
        memberAdapter.setSelectMode(selectMode);
        memberAdapter.setBanIds(banIds);
        memberListView.setAdapter(memberAdapter);
        //选择@
        if (selectMode == 4) {
            memberAdapter.setMembers(tempMembers);
        } else {
            memberAdapter.setMembers(members);
        }
    }

    /**
     * 初始化展示@人员
     */
    public final void initIconList() {
        // Sets up a horizontal strip of chosen avatars that updateSelectionCount fills. The button
        // label starts at 0 and later shows the count.
        iconRecyclerView = findViewById(R.id.recycler_view);
        atSureButton = findViewById(R.id.btn_at_sure);
        atSureButton.setText(getResources().getString(R.string.sure_of_at, "0"));
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(manager);
        iconAdapter = new QDGroupMemberIconAdapter(context);
        iconRecyclerView.setAdapter(iconAdapter);
        atSureButton.setOnClickListener(this);
    }

    /**
     * 选择联系人返回
     * @param isManage  为true时未选人也返回
     */
    public final void confirmSelection(boolean isManage) {
        // Returns full member objects under selectedList. isManage true lets the blank top row
        // finish the screen even with an empty selection.
        if (selectedIds.size() == 0 && !isManage) {
            QDUtil.showToast(context, warnSelectMemberFirst);
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedList", (ArrayList<? extends Parcelable>) selectedMembers);
        intent.putExtra("isWithoutSymbol", getIntent().getBooleanExtra("isWithoutSymbol", false));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 单选
     */
    public final void selectMember(QDGroupMember member) {
        // In mode 2, owner and admins (roles 1 and 2) are refused with a toast. Otherwise the
        // result carries the account, the nickname or else the name, the avatar, and the caller's
        // isWithoutSymbol flag passed back unchanged.
        if (selectMode == 2) {//禁言选择
            if (member.getRole() == 2 || member.getRole() == 1) {//管理员/群主
                QDUtil.showToast(context, R.string.group_mute_unable);
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("userId", member.getAccount());
        if (TextUtils.isEmpty(member.getNickName())) {
            intent.putExtra("userName", member.getName());
        } else {
            intent.putExtra("userName", member.getNickName());
        }
        intent.putExtra("userAvatar", member.getIcon());
        intent.putExtra("isWithoutSymbol", getIntent().getBooleanExtra("isWithoutSymbol", false));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 更新选中人数
     */
    @SuppressLint("StringFormatMatches")
    public final void updateSelectionCount() {
        // In mode 4 the bottom bar stays hidden while nothing is picked. Otherwise it shows the
        // avatars and the count; for example, 3 picked puts 3 into the sure_of_at label. Other
        // modes write the count into hadSelectedFormat.
        if (selectMode == 4) {
            if (selectedIds.size() == 0) {
                findViewById(R.id.layout_at_bottom).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_at_bottom).setVisibility(View.VISIBLE);
            }
            iconAdapter.setMembers(selectedMembers);
            atSureButton.setText(getResources().getString(R.string.sure_of_at, selectedIds.size()));
        } else {
            countText.setText(String.format(hadSelectedFormat, selectedIds.size()));
        }
    }

    public final void refreshMembers() {
        // Reloads with getMembersByGroupId in every mode and gives the adapter the plain list,
        // with no letter rows or robots. It toggles the add icon from the current user's role but
        // leaves the role field unchanged.
        members = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
        memberAdapter.setMembers(members);
        for (QDGroupMember member : members) {
            if (member.getAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                if (member.getRole() == 0){
                    ivTitleRight.setVisibility(View.GONE);
                }else {
                    ivTitleRight.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    public final void initView() {
        memberListView = findViewById(R.id.lv_list);
        searchView = findViewById(R.id.view_search);
        countView = findViewById(R.id.view_count);
        countText = countView.findViewById(R.id.tv_count);
        sureButton = countView.findViewById(R.id.btn_sure);
        sideBar = findViewById(R.id.side_bar);
        ivTitleRight.setOnClickListener(this);
        searchView.setOnClickListener(this);
        //列表点击
        memberListView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int i, long id) {
                // Position 0 is the header view. The item at list position i is adapter item i -
                // 1, so a tap on position 3 reads adapter item 2.
                if (i == 0) {
                    return;
                }
                if (selectMode == 1 || selectMode == 4) {
                    String userId = memberAdapter.getItem(i - 1).getAccount();
                    // A row without an account is a letter header or the blank top row. Only when
                    // the adapter reports view type 0 does the tap finish through
                    // confirmSelection(true); any other such row is ignored.
                    if (TextUtils.isEmpty(userId)) {
                        if ((memberAdapter.getItemViewType((int) (i - 1)) == 0)) {
                            confirmSelection(true);
                        }
                        return;
                    }
                    if (banIds.contains(userId)) {
                        return;
                    }
                    // The cap of 50 is checked only when adding. With 50 picked, tapping a 51st
                    // member shows a toast, while tapping a picked member still removes it.
                    if (!selectedIds.contains(userId) && selectedIds.size() >= 50) {
                        QDUtil.showToast(context, R.string.at_limit_warn);
                        return;
                    }
                    // Toggles the member, keeping selectedIds and selectedMembers in step. Removal
                    // matches the same object taken from the adapter at this position.
                    if (selectedIds.contains(userId)) {
                        selectedIds.remove(userId);
                        selectedMembers.remove(memberAdapter.getItem((int) (i - 1)));
                    } else {
                        // The caller's limit applies after the 50 cap. For example, with a limit
                        // of 5 and 5 picked, the toast shows over_person_limit with "5".
                        if (memberLimit!=-1 && selectedIds.size()>=memberLimit){
                            QDUtil.showToast(context, getString(R.string.over_person_limit,""+memberLimit));
                            return;
                        }
                        selectedIds.add(userId);
                        selectedMembers.add(memberAdapter.getItem((int) (i - 1)));
                    }
                    memberAdapter.setSelectedIds(selectedIds);
                    updateSelectionCount();
                } else if (selectMode == 2) {
                    // Modes 2 and 3 read from members directly; that works because these modes
                    // gave the adapter the members list itself.
                    QDGroupMember member = members.get(i - 1);
                    selectMember(member);
                } else if (selectMode == 3) {
                    String account = members.get(i - 1).getAccount();
                    if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        QDUtil.showToast(context, R.string.owner_can_not_trans_self);
                    } else {
                        showOwnerTransferDialog(account, TextUtils.isEmpty(members.get(i - 1).getNickName()) ? members.get(i - 1).getName() : members.get(i - 1).getNickName());
                    }
                } else {
                    // selectMode = 0;
                    if (role == 0) {//普通成员
                        if (!FileUtils.isFlagEnabled(QDAceConfig.MSG_ACE_BAN_MEMBER_CHAT)
                                || (group.getFlag() & 4) != 0) {
                            return;
                        }
                    }
                    Intent intent = new Intent(context, QDUserDetailActivity.class);
                    intent.putExtra("userId", members.get(i - 1).getAccount());
                    startActivity(intent);
                }
            }
        });
        //侧边栏滑动事件，展示字母
        sideBar.setOnSelectIndexItemListener(new QDSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(int index, String letter, int event) {
                // When the finger lifts, the popup closes. During a drag it shows a 200 by 200
                // popup, rebuilt only when the letter changes.
                if (event == MotionEvent.ACTION_UP) {
                    popupDialog.dismiss();
                } else {
                    if (!letter.equals(currentLetter)) {
                        currentLetter = letter;
                        popupText.setText(currentLetter.toUpperCase());
                        popupDialog.show();
                        popupDialog.getWindow().setContentView(popupText);
                        popupDialog.getWindow().setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams params = popupDialog.getWindow().getAttributes();
                        params.width = 200;
                        params.height = 200;
                        popupDialog.getWindow().setAttributes(params);
                    }
                }
                // Runs on every event, including finger up. Index 0 scrolls to the top. Any other
                // index scrolls to the first letter row (no account, name set) whose name equals
                // the letter, at i + 1 to skip the header view. Outside mode 4 there are no letter
                // rows, so nothing moves.
                if (index == 0) {
                    memberListView.smoothScrollToPosition(0);
                } else {
                    for (int i = 0; i < memberAdapter.getCount(); i++) {
                        QDGroupMember member = memberAdapter.getItem(i);
                        if (!TextUtils.isEmpty(member.getAccount()) || TextUtils.isEmpty(member.getName())) {
                            continue;
                        }
                        if (member.getName().equalsIgnoreCase(letter)) {
                            memberListView.smoothScrollToPositionFromTop(i + 1, 0, 200);
                            break;
                        }
                    }
                }
            }
        });
        sureButton.setOnClickListener(this);
    }

    @Override
    public void updateGroupInfo(String id, QDGroup group) {
        // Swaps in the new group record so later flag checks see current settings.
        if (id.equalsIgnoreCase(groupId)) {
            this.group  = group;
        }
    }

    @Override
    public void updateNickName(String id, String oldName, String newName) {

    }

    @Override
    public void updateIsWhite(String id, int isWhite) {

    }

    @Override
    public void memberJoined(String id, List<QDGroupMember> members) {
        // Joins, removals, owner changes and manager changes all reload the list; the other
        // callbacks do nothing.
        if (id.equalsIgnoreCase(groupId)) {
            refreshMembers();
        }
    }

    @Override
    public void memberRemoved(String id, List<String> members) {
        if (id.equalsIgnoreCase(groupId)) {
            refreshMembers();
        }
    }

    @Override
    public void ownerChange(String id, String newOwner) {
        if (id.equalsIgnoreCase(groupId)) {
            refreshMembers();
        }
    }

    @Override
    public void managerChange(String id, String account, int isManger) {
        if (id.equalsIgnoreCase(groupId)) {
            refreshMembers();
        }
    }

    @Override
    public void muteChange(String id, int groupIsMute) {

    }

    @Override
    public void memberMuteChange(String id, List<String> members, int mute) {
    }
    @Override
    public void robotChange(String id, String robotId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                addMembers();
                break;
            case R.id.view_search:
                // Opens search mode 5 within this group. Modes 2 and 3 ask for a single pick,
                // while modes 1 and 4 pass the current selection and banned ids. The result
                // returns under request code 100.
                Intent intent = new Intent(context, QDSearchActivity.class);
                intent.putExtra("mode", 5);
                intent.putExtra("chatId", groupId);
                if (selectMode == 3 || selectMode == 2) {
                    intent.putExtra("isSingle", true);
                } else if (selectMode == 1 || selectMode == 4) {
                    intent.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                    intent.putStringArrayListExtra("banIdList", (ArrayList<String>) banIds);
                    intent.putExtra("isSelectLeader", true);
                }
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_sure:
                // Mode 1 confirm returns only the ids, not member objects, and refuses an empty
                // selection.
                if (selectedIds.size() == 0) {
                    QDUtil.showToast(context, warnSelectMemberFirst);
                    return;
                }
                Intent intent2 = new Intent();
                intent2.putStringArrayListExtra("selectedIdList", (ArrayList<String>) selectedIds);
                setResult(Activity.RESULT_OK, intent2);
                finish();
                break;
            case R.id.btn_at_sure:
                confirmSelection(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing data is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 109) {//邀请成员返回
            // The picked ids are sent as a JSON array string. On success the new members are
            // appended to the list and adapter, and a GroupUpdateEvent of type 4 carrying them is
            // posted; the screen stays open.
            ArrayList<String> selectIdList = data.getStringArrayListExtra("selectedIdList");
            getWaitingDialog().showLoading();
            QDClient.getInstance().getGroupManager().addMember(groupId, QDGson.getGson().toJson(selectIdList), new QDResultCallBack<List<QDGroupMember>>() {
                @Override
                public void onError(String message) {
                    getWaitingDialog().dismissLoading();
                    QDUtil.showToast(context, message);
                }
                @Override
                public void onSuccess(List<QDGroupMember> members) {
                    getWaitingDialog().dismissLoading();
                    QDGroupMemberListActivity.this.members.addAll(members);
                    memberAdapter.setMembers(QDGroupMemberListActivity.this.members);
                    GroupUpdateEvent event = new GroupUpdateEvent();
                    event.setType(4);
                    event.setGroupId(groupId);
                    event.setMembers(members);
                    EventBus.getDefault().post(event);
                }
            });
        } else if (requestCode == 100) {
            // For modes 2 and 3, the member is looked up by the returned chatId. In mode 2 a found
            // member goes to selectMember; in mode 3 it goes to owner transfer unless it is the
            // current user.
            if (selectMode == 3||selectMode == 2) {
                String id = data.getStringExtra("chatId");
                QDGroupMember member = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(groupId, id);
                if(selectMode ==4 ||selectMode ==2){
                    if (member != null) {
                        selectMember(member);
                    }
                }else{
                    if (id.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        QDUtil.showToast(context, R.string.owner_can_not_trans_self);
                    } else {
                        showOwnerTransferDialog(id, TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName());
                    }
                }
            }else  if (selectMode ==1 || selectMode ==4){
                // For modes 1 and 4, the returned list replaces the selection, and selectedMembers
                // is rebuilt in members order from accounts found in it.
                selectedIds = data.getStringArrayListExtra("selectedIdList");
                selectedMembers.clear();
                for (QDGroupMember member : members) {
                    if (selectedIds.contains(member.getAccount())){
                        selectedMembers.add(member);
                    }
                }
                memberAdapter.setSelectedIds(selectedIds);
                updateSelectionCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDGroupCallBackManager.getInstance().removeCallBack(this);
    }
}
